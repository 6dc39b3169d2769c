/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib, no registry serves it; its callers
 * use the short name a): the loader of an ad waterfall. Ads are a host here and never fill: none
 * of the entries loads, and the listener hears so on the main thread. a(activity) releases the
 * loader.
 */
package com.obrobex.baseadlib.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obrobex.baseadlib.a.b_2;
import com.obrobex.baseadlib.a.d_2;

public class a_2 {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public a_2(final Activity activity, final d_2 ads) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ads.listener.a(activity, new b_2("no fill: " + ads));
            }
        });
    }

    public void a(Activity activity) {
        handler.removeCallbacksAndMessages(null);
    }
}
