package com.obrobex.config.model;

/**
 * The Facebook Audience Network banner placement id of an ad placement; empty when the placement has none.
 */
public class FanBannerId {

    private final String id;

    public FanBannerId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
