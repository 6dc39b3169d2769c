/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib, no registry serves it): the loader
 * of an ad waterfall. Ads are a host here and never fill: none of the entries loads, and the
 * listener hears so on the main thread. destroy(activity) releases the loader.
 */
package com.obrobex.baseadlib.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdLoader(final Activity activity, final AdWaterfall ads) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ads.listener.onAdLoadFailed(activity, new AdError("no fill: " + ads));
            }
        });
    }

    public void destroy(Activity activity) {
        handler.removeCallbacksAndMessages(null);
    }
}
