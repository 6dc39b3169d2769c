// Stand-in for App Theme Engine's ATE class (com.afollestad:app-theme-engine, the app's modified
// fork, served by no registry): not the library. Own code, with the values of Config.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;
import com.afollestad.appthemeengine.util.TintHelper;

public final class ATE {

    private ATE() {
    }

    /** The fragment's controls (progress bars, check boxes, edit texts) get the accent colour. */
    public static void apply(Fragment fragment, String key) {
        View view = fragment.getView();
        if (view != null) {
            tintControls(view, Config.accentColor(view.getContext(), key));
        }
    }

    private static void tintControls(View view, int color) {
        if (view instanceof ProgressBar || view instanceof CompoundButton || view instanceof EditText) {
            TintHelper.setTintAuto(view, color, false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintControls(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Themes the activity's status bar (its status bar customizer first, else the key's values) and
     * has its options menu rebuilt, so the menu item customizer tints it again.
     */
    public static void themeStatusBarAndMenu(Activity activity, String key) {
        int color;
        int lightMode;
        if (activity instanceof ATEStatusBarCustomizer) {
            color = ((ATEStatusBarCustomizer) activity).getStatusBarColor();
            lightMode = ((ATEStatusBarCustomizer) activity).getLightStatusBarMode();
        } else {
            color = Config.statusBarColor(activity, key);
            lightMode = Config.lightStatusBarMode(activity, key);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean light = lightMode == Config.LIGHT_STATUS_BAR_ON
                    || (lightMode == Config.LIGHT_STATUS_BAR_AUTO && ColorUtils.calculateLuminance(color) > 0.5);
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        activity.invalidateOptionsMenu();
    }

    /** The key's values changed; themed activities made before are recreated on resume. */
    public static void markChanged(Context context, String key) {
        Config.prefs(context, key).edit().putInt(Config.KEY_VALUES_VERSION, Config.version(context, key) + 1).apply();
    }
}
