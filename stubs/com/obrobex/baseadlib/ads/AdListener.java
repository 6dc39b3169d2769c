/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib, no registry serves it): the
 * listener of an ad load: onAdLoaded(context, view) when an ad is loaded, onAdLoadFailed(context,
 * error) when none could be; c(context) is never called here.
 */
package com.obrobex.baseadlib.ads;

import android.content.Context;
import android.view.View;

public abstract class AdListener {

    public abstract void onAdLoaded(Context context, View view);

    public abstract void onAdLoadFailed(Context context, AdError adError);

    public abstract void c(Context context);
}
