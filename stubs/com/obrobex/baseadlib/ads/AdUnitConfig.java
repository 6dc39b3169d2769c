/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib.ads, no registry serves it): an ad
 * unit id with the extras (layout ids, icon size, regional ids) that go with it.
 */
package com.obrobex.baseadlib.ads;

import android.os.Bundle;

public class AdUnitConfig {

    private final String id;
    private final Bundle bundle = new Bundle();

    public AdUnitConfig(String id) {
        this.id = id;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return id + " " + bundle;
    }
}
