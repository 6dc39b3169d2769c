/*
 * Stand-in for the private billing wrapper com.commons.inappbilling (no registry serves it):
 * BillingHelper, the paywall's access to one product: its price, the owned check and the
 * purchase flow, each answered on the main thread. Billing is a host here: no Play Store, so the
 * price query answers BILLING_UNAVAILABLE (3) and every product answers unpaid. Only a test's own
 * call to BillingManager.setPaidForTest makes a product paid.
 */
package com.commons.inappbilling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class BillingHelper {

    public interface PurchaseListener {
        void onPurchaseFound();

        void onNotPurchased();

        void onPurchaseSuccess();
    }

    private static final int BILLING_UNAVAILABLE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sku;
    private final PurchaseListener listener;

    public BillingHelper(Activity activity, String sku, String skuType, PurchaseListener listener) {
        this.sku = sku;
        this.listener = listener;
    }

    public void querySkuDetails(String skuType, List<String> skus, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BILLING_UNAVAILABLE, null);
            }
        });
    }

    public void queryPurchases() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BillingManager.isOwned(sku)) {
                    listener.onPurchaseFound();
                } else {
                    listener.onNotPurchased();
                }
            }
        });
    }

    public void purchase() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BillingManager.isOwned(sku)) {
                    listener.onPurchaseSuccess();
                } else {
                    listener.onNotPurchased();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
