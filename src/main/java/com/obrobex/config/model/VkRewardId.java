package com.obrobex.config.model;

/**
 * The VK rewarded-video placement id of an ad placement; empty when the placement has none.
 */
public class VkRewardId {

    private final String id;

    public VkRewardId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
