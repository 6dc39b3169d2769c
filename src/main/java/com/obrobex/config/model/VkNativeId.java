package com.obrobex.config.model;

/**
 * The VK native placement id of an ad placement; empty when the placement has none.
 */
public class VkNativeId {

    private final String id;

    public VkNativeId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
