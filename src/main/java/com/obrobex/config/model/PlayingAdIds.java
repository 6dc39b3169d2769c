package com.obrobex.config.model;

/**
 * The AdMob unit ids of the playing-screen interstitial, in the shape of
 * {@link PrimaryAdIds}.
 */
public class PlayingAdIds extends PrimaryAdIds {

    public PlayingAdIds(String defaultId, String hkId, String sgId) {
        super(defaultId, hkId, sgId);
    }
}
