/*
 * Stand-in for the private billing wrapper com.commons.inappbilling (no registry serves it):
 * BillingManager, which checks on creation whether one product is owned and tells its listener,
 * on the main thread. Billing is a host here: no Play Store, so every product answers unpaid.
 * Only a test's own call to setPaidForTest makes a product paid.
 */
package com.commons.inappbilling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingManager {

    private static final Set<String> owned = new HashSet<>();

    public interface Listener {
        void onPurchased();

        void onNotPurchased();

        void onPurchaseSuccess();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingManager(Activity activity, final String sku, String skuType, final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isOwned(sku)) {
                    listener.onPurchased();
                } else {
                    listener.onNotPurchased();
                }
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * For tests only: the Play account has paid for the product (or not). A paid product is found
     * by the owned checks, and a purchase of it completes.
     */
    public static synchronized void setPaidForTest(String sku, boolean paid) {
        if (paid) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }

    static synchronized boolean isOwned(String sku) {
        return owned.contains(sku);
    }
}
