/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib, no registry serves it; its callers
 * use the short name a): the listener of an ad load: a(context, view) when an ad is loaded,
 * a(context, error) when none could be, c(context) when the ad is clicked.
 */
package com.obrobex.baseadlib.a.b;

import android.content.Context;
import android.view.View;

import com.obrobex.baseadlib.a.b_2;

public abstract class a_2 {

    public abstract void a(Context context, View view);

    public abstract void a(Context context, b_2 adError);

    public abstract void c(Context context);
}
