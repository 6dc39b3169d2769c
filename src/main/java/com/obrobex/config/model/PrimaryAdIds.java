package com.obrobex.config.model;

/**
 * The AdMob unit ids of a placement's first entries: the default id, and the ids used for the
 * hk and sg regions.
 */
public class PrimaryAdIds {

    private final String defaultId;
    private final String hkId;
    private final String sgId;

    public PrimaryAdIds(String defaultId, String hkId, String sgId) {
        this.defaultId = defaultId;
        this.hkId = hkId;
        this.sgId = sgId;
    }

    public String getDefaultId() {
        return defaultId;
    }

    public String getHkId() {
        return hkId;
    }

    public String getSgId() {
        return sgId;
    }
}
