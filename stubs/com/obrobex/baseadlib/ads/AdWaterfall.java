/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib, no registry serves it): an ad
 * waterfall, the entries to try in order and the listener that hears the outcome.
 */
package com.obrobex.baseadlib.ads;

import java.util.ArrayList;

public class AdWaterfall extends ArrayList<AdItem> {

    public final AdListener listener;

    public AdWaterfall(AdListener listener) {
        this.listener = listener;
    }
}
