package com.obrobex.config.model;

/**
 * The VK interstitial placement id of an ad placement; empty when the placement has none.
 */
public class VkInterstitialId {

    private final String id;

    public VkInterstitialId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
