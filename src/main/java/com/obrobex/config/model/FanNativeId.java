package com.obrobex.config.model;

/**
 * The Facebook Audience Network native placement id of an ad placement; empty when the placement has none.
 */
public class FanNativeId {

    private final String id;

    public FanNativeId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
