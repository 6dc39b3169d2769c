/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib.ads, no registry serves it): one
 * entry of an ad waterfall: the provider's ad kind, its tag ("h", "r", or "n" for either) and
 * its unit config.
 */
package com.obrobex.baseadlib.ads;

public class AdItem {

    private final String providerName;
    private final String type;
    private final AdUnitConfig config;

    public AdItem(String providerName, String type, AdUnitConfig config) {
        this.providerName = providerName;
        this.type = type;
        this.config = config;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return providerName + "/" + type + " " + config;
    }
}
