// Stand-in for App Theme Engine's TintHelper (com.afollestad:app-theme-engine fork), under the
// shortened name its callers use: not the library. Own code over the framework's and the support
// library's tinting.
package com.afollestad.appthemeengine.c;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public final class b_2 {

    private b_2() {
    }

    public static void a(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void a(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * setTintAuto(View, color, background): tints the background when asked, else the part that
     * shows the state: a progress bar's progress, a check box's button, an image's picture, an edit
     * text's underline (its background).
     */
    public static void a(View view, int color, boolean background) {
        ColorStateList tint = ColorStateList.valueOf(color);
        if (!background && view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            if (Build.VERSION.SDK_INT >= 21) {
                progressBar.setProgressTintList(tint);
                progressBar.setIndeterminateTintList(tint);
                if (view instanceof SeekBar) {
                    ((SeekBar) view).setThumbTintList(tint);
                }
            } else {
                a(progressBar.getIndeterminateDrawable(), color);
            }
        } else if (!background && view instanceof CompoundButton) {
            CompoundButtonCompat.setButtonTintList((CompoundButton) view, tint);
        } else if (!background && view instanceof ImageView) {
            a((ImageView) view, color);
        } else {
            ViewCompat.setBackgroundTintList(view, tint);
        }
    }
}
