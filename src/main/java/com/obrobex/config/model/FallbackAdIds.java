package com.obrobex.config.model;

/**
 * The AdMob unit ids of a placement's fallback banner, in the shape of
 * {@link PrimaryAdIds}.
 */
public class FallbackAdIds extends PrimaryAdIds {

    public FallbackAdIds(String defaultId, String hkId, String sgId) {
        super(defaultId, hkId, sgId);
    }
}
