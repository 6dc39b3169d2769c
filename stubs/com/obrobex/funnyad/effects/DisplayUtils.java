/*
 * Stand-in for the maker's ad library (com.obrobex.funnyad.effects, no registry serves it):
 * DisplayUtils, dp to pixels and the screen size.
 */
package com.obrobex.funnyad.effects;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
