/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib, no registry serves it; its callers
 * use the short name d): an ad waterfall, the entries to try in order and the listener that
 * hears the outcome.
 */
package com.obrobex.baseadlib.a;

import com.obrobex.baseadlib.ads.AdItem;

import java.util.ArrayList;

public class d_2 extends ArrayList<AdItem> {

    public final com.obrobex.baseadlib.a.b.a_2 listener;

    public d_2(com.obrobex.baseadlib.a.b.a_2 listener) {
        this.listener = listener;
    }
}
