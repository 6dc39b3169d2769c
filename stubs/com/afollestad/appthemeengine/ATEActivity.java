// Stand-in for App Theme Engine's ATEActivity (com.afollestad:app-theme-engine, the app's modified
// fork, served by no registry): not the library. Own code: takes its theme from the activity theme
// customizer, themes the status bar (ATE.themeStatusBarAndMenu), tints the menu items its menu
// item customizer names, and is recreated on resume when its key's values changed
// (ATE.markChanged) after it was themed.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEMenuItemCustomizer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zjs.glidetransform.BlurTransformation;
import com.zjs.glidetransform.ColorFilterTransformation;

import java.io.File;

public class ATEActivity extends AppCompatActivity {

    private int themedVersion;

    /** The theme key of this activity; null uses the default values. */
    public String getATEKey() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this instanceof ATEActivityThemeCustomizer) {
            setTheme(((ATEActivityThemeCustomizer) this).getActivityTheme());
        }
        super.onCreate(savedInstanceState);
        themedVersion = Config.version(this, getATEKey());
        ATE.themeStatusBarAndMenu(this, getATEKey());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.version(this, getATEKey()) != themedVersion) {
            recreate();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this instanceof ATEMenuItemCustomizer) {
            ATEMenuItemCustomizer customizer = (ATEMenuItemCustomizer) this;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getIcon() != null && customizer.isMenuItemTinted(item.getItemId())) {
                    item.getIcon().mutate().setColorFilter(customizer.getMenuItemColor(item.getItemId()),
                            PorterDuff.Mode.SRC_IN);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Custom theme: the window background becomes the key's background picture, blurred and
     * covered as stored (as the theme screen previews it). Nothing changes without a picture.
     */
    public static void applyCustomBackground(Activity activity) {
        String key = activity instanceof ATEActivity ? ((ATEActivity) activity).getATEKey() : null;
        String path = Config.backgroundPath(activity, key);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        int blur = Config.blurRadius(activity, key);
        Window window = activity.getWindow();
        Glide.with(activity.getApplicationContext())
                .load(new File(path))
                .bitmapTransform(new BlurTransformation(activity, blur, Math.max(1, blur / 4)),
                        new ColorFilterTransformation(activity, Color.argb(Config.coverAlpha(activity, key), 0, 0, 0)))
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> animation) {
                        window.setBackgroundDrawable(resource);
                    }
                });
    }
}
