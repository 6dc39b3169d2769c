/*
 * Stand-in for Play Billing's SkuDetailsResponseListener (com.android.billingclient, served by
 * Google's own repository only): the answer to a product-details query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
