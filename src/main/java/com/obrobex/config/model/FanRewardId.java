package com.obrobex.config.model;

/**
 * The Facebook Audience Network rewarded-video placement id of an ad placement; empty when the placement has none.
 */
public class FanRewardId {

    private final String id;

    public FanRewardId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
