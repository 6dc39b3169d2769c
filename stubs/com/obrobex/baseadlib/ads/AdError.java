/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib, no registry serves it): why an ad
 * did not load.
 */
package com.obrobex.baseadlib.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
