package com.obrobex.config.model;

/**
 * The Facebook Audience Network interstitial placement id of an ad placement; empty when the placement has none.
 */
public class FanInterstitialId {

    private final String id;

    public FanInterstitialId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
