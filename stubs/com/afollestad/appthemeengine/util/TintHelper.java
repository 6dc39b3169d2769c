// Stand-in for App Theme Engine's TintHelper (com.afollestad:app-theme-engine fork): not the
// library. Own code over the framework's and the support library's tinting.
package com.afollestad.appthemeengine.util;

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

public final class TintHelper {

    private TintHelper() {
    }

    public static void setTint(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setTint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Tints the background when asked, else the part that shows the state: a progress bar's
     * progress, a check box's button, an image's picture, an edit text's underline (its
     * background).
     */
    public static void setTintAuto(View view, int color, boolean background) {
        ColorStateList tint = ColorStateList.valueOf(color);
        if (!background && view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setProgressTintList(tint);
                progressBar.setIndeterminateTintList(tint);
                if (view instanceof SeekBar) {
                    ((SeekBar) view).setThumbTintList(tint);
                }
            } else {
                setTint(progressBar.getIndeterminateDrawable(), color);
            }
        } else if (!background && view instanceof CompoundButton) {
            CompoundButtonCompat.setButtonTintList((CompoundButton) view, tint);
        } else if (!background && view instanceof ImageView) {
            setTint((ImageView) view, color);
        } else {
            ViewCompat.setBackgroundTintList(view, tint);
        }
    }
}
