/*
 * Stand-in for the maker's ad library (com.obrobex.admob, no registry serves it): AdmobHelper,
 * which starts the AdMob SDK. Ads are a host here and never fill, so there is no SDK to start.
 */
package com.obrobex.admob;

import android.app.Activity;

public class AdmobHelper {

    public static void init(Activity activity) {
    }
}
