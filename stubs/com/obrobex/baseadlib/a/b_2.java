/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib, no registry serves it; its callers
 * use the short name b): why an ad did not load.
 */
package com.obrobex.baseadlib.a;

public class b_2 {

    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
