/*
 * Stand-in for Play Billing's SkuDetails (com.android.billingclient, served by Google's own
 * repository only): a product's price. Its callers use the short names a() for the currency code
 * and b() for the price.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private final String price;
    private final String priceCurrencyCode;

    public SkuDetails(String price, String priceCurrencyCode) {
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String a() {
        return priceCurrencyCode;
    }

    public String b() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + price + " " + priceCurrencyCode;
    }
}
