package com.obrobex.config.model;

/**
 * The AdMob unit ids of a rewarded-video placement, in the shape of
 * {@link PrimaryAdIds}.
 */
public class RewardAdIds extends PrimaryAdIds {

    public RewardAdIds(String defaultId, String hkId, String sgId) {
        super(defaultId, hkId, sgId);
    }
}
