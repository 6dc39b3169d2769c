/*
 * Lets the user choose an app skin from a horizontal list and shows it live in a mock screen, or
 * builds a custom skin from a picked and cropped image with adjustable blur, dark cover and
 * primary color. The list is built off the main thread, and adapter callbacks route selections
 * into applyTheme. applyTheme repaints two lazily created LayerDrawables and updates the premium
 * purchase bar. Picking an image runs ACTION_PICK, then UCrop, then onCropFinished, which opens
 * the background settings panel; while that panel is shown, the save item blurs the image, takes a
 * palette swatch and persists the custom theme, and back or up discards unsaved edits through
 * canLeave. The fields selectedThemeColor, customPrimaryColor, blurRadius, coverAlpha and
 * backgroundPath are shared by all these paths; they are loaded from Config for the current key
 * and written back through ThemeUtils.
 */
package musicplayer.musicapps.music.mp3player.activities;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.yalantis.ucrop.UCrop;
import com.zjs.glidetransform.BlurTransformation;
import com.zjs.glidetransform.ColorFilterTransformation;
import com.zjs.glidetransform.CropTransformation;
import com.zjs.glidetransform.RoundedCornersTransformation;
import com.zjs.palette.PaletteListener;
import com.obrobex.baseadlib.config.MemoryPolicy;
import com.obrobex.funnyad.effects.DisplayUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.ads.AdPreloader;
import musicplayer.musicapps.music.mp3player.ads.AdsEventBus;
import musicplayer.musicapps.music.mp3player.ads.InterstitialAds;
import musicplayer.musicapps.music.mp3player.ads.SubscriptionEventBus;
import musicplayer.musicapps.music.mp3player.adapters.PrimaryColorsAdapter;
import musicplayer.musicapps.music.mp3player.adapters.ThemeColorListAdapter;
import musicplayer.musicapps.music.mp3player.files.StoragePaths;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.WrapLinearLayoutManager;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.DebugFlags;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.FormatUtils;
import musicplayer.musicapps.music.mp3player.utils.UriUtils;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.utils.LocaleWrapper;

/**
 * Acts as the ThemeColorListAdapter callback, so taps in the theme list arrive here as selection,
 * custom-image and default-theme events.
 */
public class ThemeColorChooserActivity extends AppCompatActivity
        implements ThemeColorListAdapter.Callback {

    @BindView(R.id.seekbar_blur)
    SeekBar blurSeekBar;

    @BindView(R.id.seekbar_alpha)
    SeekBar alphaSeekBar;

    /**
     * Custom background editor with the blur and alpha seek bars and the primary color list;
     * whether it is shown acts as the mode flag checked by the menu, back and up handling, and
     * onResume.
     */
    @BindView(R.id.background_setting_layout)
    View backgroundSettingLayout;

    ActionBar actionBar;

    @BindView(R.id.rl_bottom_area)
    View mBottomLayout;

    @BindView(R.id.theme_type_layout)
    View themeTypeLayout;

    @BindView(R.id.rv_color_list)
    RecyclerView recyclerView;

    @BindView(R.id.primary_color_list)
    RecyclerView primaryColorList;

    @BindView(R.id.preview_container)
    View previewContainer;

    @BindView(R.id.iv_preview_content)
    ImageView mPreviewContent;

    @BindView(R.id.iv_preview_header)
    ImageView mPreviewHeader;

    /**
     * Bar holding the subscribe and reward-video buttons, shown for premium skins the user has not
     * unlocked.
     */
    @BindView(R.id.purchase_layout)
    View purchaseLayout;

    @BindView(R.id.button_subscribe)
    View subscribeButton;

    @BindView(R.id.watch_reward_video)
    View rewardButton;

    @BindView(R.id.premium_icon)
    ImageView premiumIcon;

    /**
     * Theme id of the current selection: 0 is the custom image theme, 1 to 7 are bundled
     * background themes, and any other value is handled by the plain color branch of applyTheme.
     */
    private int selectedThemeColor;

    /**
     * Color applied with SRC_IN to the cover layer of the preview content for the custom theme;
     * set from the primary color list and persisted only on save.
     */
    private int customPrimaryColor;

    /**
     * Blur radius for the custom background, limited to 0..40 by the blur seek bar's max.
     */
    private int blurRadius;

    /**
     * Alpha from 0 to 255 of the black shade layer drawn over the custom background.
     */
    private int coverAlpha;

    /**
     * Path of the cropped image used as the custom background; replaced after each crop and reset
     * from Config when edits are discarded.
     */
    private String backgroundPath;

    private MenuItem saveMenuItem;

    ThemeColorListAdapter themeAdapter;

    private MenuItem loaderMenuItem;

    /**
     * Last UCrop output; createCropOutputUri keeps this file when it purges old crops.
     */
    private Uri cropResultUri;

    /**
     * Created once by getPreviewBackground and reused, so later layer swaps and alpha changes
     * reach the drawable that previewContainer displays.
     */
    private LayerDrawable previewBackgroundDrawable;

    private Unbinder unbinder;

    /**
     * Created once by getPreviewContent and reused as the background of mPreviewContent, so layer
     * swaps and tints show up in the preview.
     */
    private LayerDrawable previewContentDrawable;

    /**
     * Holds the theme list load and the seek bar subscriptions so they can be dropped together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        // Disposes the pending list load and seek bar streams so none of their callbacks touch
        // views after the activity is gone.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Calls lockSkin for bundled themes 4 to 7 except the selected one; selectedThemeColor must
     * already be final, which is why onCreate calls this last.
     */
    private void resetOtherThemes() {
        for (int i = 4; i < 8; i++) {
            if (selectedThemeColor != i) {
                AppPreferences.getInstance(this).lockSkin(i);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Keys must match those read in restoreState; backgroundPath is not saved, so after recreation
     * it comes from Config through loadThemeSettings.
     */
    private void saveState(Bundle outState) {
        outState.putInt("blur", blurRadius);
        outState.putInt("coverAlpha", coverAlpha);
        outState.putInt("selectedCustomPrimaryColor", customPrimaryColor);
        outState.putInt("selectedThemeColor", selectedThemeColor);
        outState.putInt("selectPosition", selectPosition);
        outState.putInt("oldPosition", oldPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Missing keys fall back to 0. Runs after loadThemeSettings in onCreate, so in-progress values
     * from the bundle override the stored Config values.
     */
    private void restoreState(Bundle savedInstanceState) {
        blurRadius = savedInstanceState.getInt("blur", 0);
        coverAlpha = savedInstanceState.getInt("coverAlpha", 0);
        customPrimaryColor = savedInstanceState.getInt("selectedCustomPrimaryColor", 0);
        selectedThemeColor = savedInstanceState.getInt("selectedThemeColor", 0);

        selectPosition = savedInstanceState.getInt("selectPosition", 0);
        oldPosition = savedInstanceState.getInt("oldPosition", 0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super
                .attachBaseContext(LocaleWrapper.wrap(newBase, AppPreferences.getInstance(newBase).getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_color_chooser);
        unbinder = ButterKnife.bind(this);

        // Settings must be loaded and restored before setupPreview, because getPreviewBackground
        // reads coverAlpha when it first builds the shade layer.
        loadThemeSettings();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        setupPreview();
        setupViews();
        applyTheme(selectedThemeColor);

        resetOtherThemes();
    }

    private void setupPreview() {
        getWindow().setBackgroundDrawable(null);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // Installs the shared LayerDrawables as view backgrounds; later code only changes their
        // layers, relying on these being the drawables on screen.
        previewContainer.setBackground(getPreviewBackground());
        mPreviewContent.setBackground(getPreviewContent());
    }

    /**
     * Reads every custom theme value stored for the key from ThemeKeys.getCurrentKey into the
     * shared fields.
     */
    private void loadThemeSettings() {
        String key = ThemeKeys.getCurrentKey(this);
        selectedThemeColor = Config.theme(this, key);
        customPrimaryColor = Config.customPrimaryColor(this, key);
        blurRadius = Config.blurRadius(this, key);
        coverAlpha = Config.coverAlpha(this, key);
        backgroundPath = Config.backgroundPath(this, key);
    }

    @OnClick(R.id.button_subscribe)
    public void onClickSubscribe() {
        Analytics.logEvent(this, "付费订阅", "入口/皮肤主题");
        Intent intent = new Intent(this, SubscriptionActivity.class);
        // The extra_from value 1 tells SubscriptionActivity which entry point opened it.
        intent.putExtra("extra_from", 1);
        startActivity(intent);
    }

    @OnClick(R.id.watch_reward_video)
    public void onClickWatchRewardVideo() {
        // Records the theme id of the selected list item for the reward ad flow; selectPosition
        // must index the adapter's list, so the list must have loaded.
        PlayerEvents.playerTypeChanges =
                themeAdapter.getItems().get(selectPosition).first;

        Intent intent = new Intent(this, RewardAdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logScreen(this, "皮肤主题选择页面");
    }

    private void setupViews() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.theme);
        }

        recyclerView.setItemAnimator(null);
        loadThemeList();

        if ("online".equals("adTest")) {
            mPreviewHeader.setOnClickListener(view -> openDebugAds());
        }

        // Tints both seek bars' track and thumb with the alert yellow; SRC_ATOP keeps each
        // drawable's own shape and alpha.
        int themeColor = getResources().getColor(R.color.alert_theme_yellow);
        blurSeekBar.getProgressDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        blurSeekBar.getThumb().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        alphaSeekBar.getProgressDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        alphaSeekBar.getThumb().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Index in the adapter's list of the current selection; set by loadThemeList, onThemeSelected
     * and onDefaultThemeSelected.
     */
    private int selectPosition = 0;

    /**
     * Index of the previous selection, read by onThemeSelected to judge the theme just left.
     */
    private int oldPosition = 0;

    /**
     * Builds the items on an io thread, which the blocking Glide get in buildThemeItems requires,
     * and sets the adapter on the main thread. selectPosition ends at the last index whose id
     * equals selectedThemeColor and keeps its old value if none match. Called again after a save
     * changes the background path, which replaces the adapter.
     */
    private void loadThemeList() {
        disposables
                .add(Single.fromCallable(() -> {
                    List<Pair<Integer, Drawable>> itemList = buildThemeItems();
                    for (int i = 0; i < itemList.size(); i++) {
                        if (selectedThemeColor == itemList.get(i).first) {
                            selectPosition = i;
                        }
                    }
                    return itemList;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(itemList -> {
                            // A fresh layout manager and adapter are created on every load, so a
                            // reload after saving fully rebuilds the list.
                            recyclerView.setLayoutManager(
                                    new WrapLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                                            false));
                            themeAdapter = new ThemeColorListAdapter(this, itemList, this,
                                    selectPosition);
                            recyclerView.setAdapter(themeAdapter);
                        }, e -> {
                            e.printStackTrace();
                        }));
    }

    /**
     * Order is fixed: entry -2 with the custom icon, then entry 0 only if a background path is
     * saved, then bundled themes 1 to 7, then colors from theme_colors starting at array index 7.
     * With a saved background, bundled theme 1 sits at index 2; without one it sits at index 1.
     */
    private List<Pair<Integer, Drawable>> buildThemeItems() {
        final List<Pair<Integer, Drawable>> list = new ArrayList<>();
        TypedArray themeColors = getResources().obtainTypedArray(R.array.theme_colors);

        list.add(Pair.create(-2, android.support.v7.content.res.AppCompatResources.getDrawable(this,
                R.drawable.icon_custom_background)));

        String currentBackgroundPath = Config.backgroundPath(this,
                ThemeKeys.getCurrentKey(this));
        if (!TextUtils.isEmpty(currentBackgroundPath)) {
            // Thumbnail is 48dp square with corners a quarter of its size; at 3x density that is
            // 144px with 36px corners.
            int imgSize = DisplayUtils.dpToPx(this, 48.0F);
            try {
                list.add(Pair.create(0, Glide.with(this)
                        .load(currentBackgroundPath)
                        .bitmapTransform(new CropTransformation(this, imgSize),
                                new RoundedCornersTransformation(this, imgSize / 4, 0))
                        .into(imgSize, imgSize)
                        .get()));
            } catch (Throwable e) {
                list.add(Pair.create(0, android.support.v7.content.res.AppCompatResources.getDrawable(this,
                        R.drawable.icon_custom_background)));
                e.printStackTrace();
            }
        }

        list.add(Pair.create(1,
                android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.theme_bg_0_preview)));
        list.add(Pair.create(2,
                android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.theme_bg_1_preview)));
        list.add(Pair.create(3,
                android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.theme_bg_2_preview)));
        list.add(Pair.create(4,
                android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.theme_bg_3_preview)));
        list.add(Pair.create(5,
                android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.theme_bg_4_preview)));
        list.add(Pair.create(6,
                android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.theme_bg_5_preview)));
        list.add(Pair.create(7,
                android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.theme_bg_6_preview)));

        Drawable baseColor =
                android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.round_theme_color);

        // Starts at array index 7; earlier entries of theme_colors are not read here.
        for (int i = 7; i < themeColors.length(); i++) {
            int color = themeColors.getColor(i, 0);

            // Gives each color entry its own drawable instance so every entry can carry its own
            // color filter.
            Drawable drawable = baseColor.mutate().getConstantState().newDrawable(getResources());
            drawable.setColorFilter(color, PorterDuff.Mode.SRC);

            list.add(Pair.create(color, drawable));
        }
        // Releases the TypedArray; it must come after the last getColor call.
        themeColors.recycle();
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the purchase bar whenever the screen resumes, for example after the
        // subscription or reward screens started from here. Unlike updatePurchaseState it shows
        // the bar without animation, keeps it hidden while the background panel is open, and
        // leaves it alone for non-premium selections.
        if (ThemeUtils.isPremiumTheme(selectedThemeColor)) {
            if (AppPreferences.getInstance(this).isAdFreeOrVip()) {
                purchaseLayout.setVisibility(View.GONE);
            } else if (AppPreferences.getInstance(this).isSkinPremium(selectedThemeColor)) {
                purchaseLayout.setVisibility(View.GONE);
            } else {
                if (backgroundSettingLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                purchaseLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openDebugAds() {
        // Once DebugFlags.enabled is set, every call opens the debug screen; before that it opens
        // only when checkDebugTap reports a completed tap run.
        if (DebugFlags.enabled || checkDebugTap()) {
            if (!DebugFlags.enabled) {
                DebugFlags.enabled = true;
                Toast.makeText(this, "DEBUG ON", Toast.LENGTH_SHORT).show();
            }
            try {
                Intent intent = new Intent();
                // Launches by class name; if no such activity exists the exception is caught and
                // nothing happens.
                intent.setClassName(getPackageName(), getPackageName() + ".adtest.DebugAdActivity");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Time of the last counted tap, or 0 when no run is in progress.
     */
    long lastTapTime = 0;

    /**
     * Quick taps counted in the current run; reset to 0 only when a run completes.
     */
    int tapCount = 0;

    // True after ten quick taps in a row, each within 700 ms of the last
    private boolean checkDebugTap() {
        long currentTime = SystemClock.elapsedRealtime();
        // The first tap only records the time, so tapCount reaches 10 on the eleventh quick tap.
        if (lastTapTime == 0) {
            lastTapTime = currentTime;
        } else {
            if (currentTime - lastTapTime < 700) {
                tapCount += 1;
                lastTapTime = currentTime;
                if (tapCount >= 10) {
                    tapCount = 0;
                    return true;
                }
            } else {
                // A slow tap clears only the time, so the next tap starts timing again while
                // tapCount keeps its value.
                lastTapTime = 0;
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflates the menu and refreshes the saveMenuItem and loaderMenuItem references that the
        // save, back and panel code use.
        getMenuInflater().inflate(R.menu.song_edit_menu, menu);
        saveMenuItem = menu.findItem(R.id.menu_save);
        loaderMenuItem = menu.findItem(R.id.menu_loader);

        try {
            saveMenuItem.getIcon().setColorFilter(getResources()
                    .getColor(R.color.alert_theme_yellow), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Drawable loaderDrawable = null;
        try {
            loaderDrawable = loaderMenuItem.getIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loaderDrawable != null) {
            try {
                // Mutating first keeps the yellow tint from spreading to other users of the same
                // drawable resource.
                loaderDrawable.mutate();
                loaderDrawable.setColorFilter(
                        getResources().getColor(R.color.alert_theme_yellow),
                        PorterDuff.Mode.SRC_ATOP);
                loaderMenuItem.setIcon(loaderDrawable);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            ((Animatable) loaderMenuItem.getIcon()).start();
        }

        // The save item is made visible here only while the background panel is on screen.
        if (backgroundSettingLayout != null && backgroundSettingLayout.isShown()) {
            saveMenuItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_save:
                // Save does anything only while the background panel is shown; it swaps the save
                // item for the loader, which also blocks back and up until the palette callback
                // hides it.
                if (backgroundSettingLayout.isShown()) {
                    saveMenuItem.setVisible(false);
                    loaderMenuItem.setVisible(true);

                    String key = ThemeKeys.getCurrentKey(this);
                    // PlayerEvents.currentTitle serves as both the image path to load and the key
                    // passed to PaletteListener.
                    PlayerEvents.currentTitle = backgroundPath;
                    // Applies the same blur as the preview plus a black cover at coverAlpha, so
                    // the swatch comes from the image as it will look. The target ignores the
                    // bitmap; the request exists for its palette listener. Sampling is max(1,
                    // r/4): r=40 gives 10, r=3 gives 1 instead of 0.
                    Glide.with(this)
                            .load(PlayerEvents.currentTitle)
                            .bitmapTransform(
                                    new BlurTransformation(
                                            this, blurRadius,
                                            Math.max(1, blurRadius / 4)),
                                    new ColorFilterTransformation(this,
                                            Color.argb(coverAlpha, 0, 0, 0)))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .listener(PaletteListener.with(PlayerEvents.currentTitle)
                                    .withCallback(palette -> {
                                        // Take the first swatch that differs from the fallback color
                                        int swatchColor = -14669251;
                                        swatchColor = palette.getDarkVibrantColor(swatchColor);
                                        if (swatchColor == -14669251) {
                                            swatchColor = palette.getVibrantColor(swatchColor);
                                        }
                                        if (swatchColor == -14669251) {
                                            swatchColor = palette.getDarkMutedColor(swatchColor);
                                        }
                                        if (swatchColor == -14669251) {
                                            swatchColor = palette.getMutedColor(swatchColor);
                                        }
                                        // prePath and preColor are read before saveCustomTheme, so
                                        // they hold the old stored values for the comparison
                                        // below.
                                        loaderMenuItem.setVisible(false);
                                        final String prePath = Config.backgroundPath(this, key);
                                        final int preColor =
                                                Config.theme(this, key);
                                        ThemeUtils.saveCustomTheme(this,
                                                customPrimaryColor, backgroundPath, coverAlpha,
                                                blurRadius, swatchColor);
                                        // Marks the key as changed in the theme engine so screens
                                        // using it pick up the new values.
                                        com.afollestad.appthemeengine.ATE.markChanged(this, key);
                                        hideBackgroundSettings();
                                        // A new background path changes the thumbnail of entry 0,
                                        // so the whole list is rebuilt; if only the theme id
                                        // changed, a refresh of the adapter is enough.
                                        if (!prePath.equals(backgroundPath)) {
                                            loadThemeList();
                                        } else if (preColor != Config.theme(this, key)) {
                                            themeAdapter.refresh();
                                        }
                                    }))
                            .into(new SimpleTarget() {
                                @Override
                                public void onResourceReady(
                                        Object resource,
                                        com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                }
                            });
                }

                break;
            case android.R.id.home:
                // While the loader shows, a save is running, so up is ignored until the palette
                // callback finishes.
                if (loaderMenuItem.isVisible()) {
                    return true;
                }

                // With the background panel open, canLeave closes the panel and returns false, so
                // only a second press finishes the screen.
                if (canLeave()) {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (loaderMenuItem.isVisible()) {
            return;
        }
        if (canLeave()) {
            super.onBackPressed();
        }
    }

    /**
     * With the panel shown, drops unsaved edits by reloading Config values. For stored theme 0 it
     * restores the cover color, reloads the blurred image only if the path or blur changed, and
     * resets the shade alpha; for any other stored theme it reapplies that theme and refreshes the
     * list. Example: blur dragged from 10 to 30 then back pressed resets blurRadius to 10 and
     * reloads the image. With the panel hidden it logs the stored theme and allows leaving.
     */
    private boolean canLeave() {
        if (backgroundSettingLayout.isShown()) {
            String key = ThemeKeys.getCurrentKey(this);
            final int preColor = Config.theme(this, key);
            customPrimaryColor = Config.customPrimaryColor(this, key);
            if (preColor == 0) {
                getPreviewContent().findDrawableByLayerId(R.id.preview_layer_cover)
                        .setColorFilter(customPrimaryColor, PorterDuff.Mode.SRC_IN);
                getPreviewContent().invalidateSelf();
                String background = Config.backgroundPath(this, key);
                int blur = Config.blurRadius(this, key);
                if (!background.equals(backgroundPath) || blurRadius != blur) {
                    backgroundPath = Config.backgroundPath(this, key);
                    blurRadius = blur;
                    loadBlurredBackground();
                }

                int alpha = Config.coverAlpha(this, key);
                if (coverAlpha != alpha) {
                    coverAlpha = alpha;
                    getPreviewBackground()
                            .findDrawableByLayerId(
                                    R.id.preview_layer_alpha)
                            .setAlpha(coverAlpha);
                    getPreviewBackground().invalidateSelf();
                }
            } else {
                applyTheme(preColor);
                themeAdapter.refresh();
            }

            hideBackgroundSettings();
            return false;
        } else {
            Analytics.logEvent(this, "皮肤主题", "类型#" +
                    FormatUtils.toHex(Config.theme(this, ThemeKeys.getCurrentKey(this))));
            return true;
        }
    }

    /**
     * Returns to list mode: swaps the close icon back to the arrow, hides save, and restores the
     * 41dp bottom margin that showBackgroundSettings set to 0.
     */
    private void hideBackgroundSettings() {
        backgroundSettingLayout.setVisibility(View.GONE);
        themeTypeLayout.setVisibility(View.VISIBLE);
        Drawable close = android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_24);
        actionBar.setHomeAsUpIndicator(close);
        actionBar.setTitle(R.string.theme);

        saveMenuItem.setVisible(false);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        layoutParams.bottomMargin = DisplayUtils.dpToPx(this, 41.0F);
        previewContainer.setLayoutParams(layoutParams);
    }

    private void setPreviewBackground(int resId) {
        // Clears any header tint left by the plain color branch of applyTheme.
        mPreviewHeader.setColorFilter(null);
        previewContainer.setBackgroundResource(resId);
    }

    private void selectThemeAt(int position) {
        int color = themeAdapter.getItems().get(position).first;
        applyTheme(color);
    }

    private void applyTheme(int selectedColor) {
        // Opaque ARGB colors have alpha 0xFF and so are negative ints, which keeps them outside
        // the 0..7 id range tested below. Such a color that differs from the primary color gets
        // the white header; ids 0 to 7, or a color equal to the primary, get the other header.
        int primaryColor = ThemeUtils.getPrimaryColor(this);
        if (selectedColor != primaryColor && (selectedColor < 0 || selectedColor > 7)) {
            mPreviewHeader.setImageResource(R.drawable.preview_header_for_white);
        } else {
            mPreviewHeader.setImageResource(R.drawable.preview_header_others);
        }

        // Ids 1 to 7 use a bundled background and the bitmap content with the primary tint; 0
        // takes the custom image path; anything else drops the background, shows white content and
        // tints the header with the chosen color through DST_ATOP.
        switch (selectedColor) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                setPreviewBackground(ThemeUtils.getBackgroundRes(selectedColor));

                getPreviewContent()
                        .setDrawableByLayerId(
                                R.id.preview_layer_content,
                                getResources().getDrawable(R.drawable.preview_content_bmp));
                getPreviewContent()
                        .findDrawableByLayerId(R.id.preview_layer_cover)
                        .setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                getPreviewContent().invalidateSelf();
                break;
            case 0:
                applyCustomTheme();
                break;
            default:
                previewContainer.setBackground(null);

                getPreviewContent()
                        .setDrawableByLayerId(
                                R.id.preview_layer_content,
                                getResources().getDrawable(R.drawable.preview_content_white));
                getPreviewContent()
                        .findDrawableByLayerId(R.id.preview_layer_cover)
                        .setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                mPreviewHeader.setColorFilter(selectedColor, PorterDuff.Mode.DST_ATOP);
                getPreviewContent().invalidateSelf();

                break;
        }
        // Runs for every branch, so the premium icon and purchase bar always follow the newest
        // selection.
        updatePurchaseState(selectedColor);
    }

    /**
     * Premium themes show the icon; the bar hides for ad-free or VIP users and for unlocked skins,
     * and otherwise animates in, returning early when it is already visible so the animation does
     * not replay. Non-premium themes hide both.
     */
    private void updatePurchaseState(int selectedColor) {
        if (ThemeUtils.isPremiumTheme(selectedColor)) {
            premiumIcon.setVisibility(View.VISIBLE);
            if (AppPreferences.getInstance(this).isAdFreeOrVip()) {
                purchaseLayout.setVisibility(View.GONE);
            } else if (AppPreferences.getInstance(this).isSkinPremium(selectedColor)) {
                purchaseLayout.setVisibility(View.GONE);
            } else {
                if (purchaseLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                showPurchaseLayout();
            }
        } else {
            purchaseLayout.setVisibility(View.GONE);
            premiumIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces both content layers with fresh drawables so earlier tints are dropped before
     * customPrimaryColor is applied, then starts the asynchronous blurred image load into the
     * background layer.
     */
    private void applyCustomTheme() {
        LayerDrawable background = getPreviewBackground();
        LayerDrawable content = getPreviewContent();

        previewContainer.setBackground(background);
        content.setDrawableByLayerId(
                R.id.preview_layer_content,
                getResources().getDrawable(R.drawable.preview_content_bmp));
        content.setDrawableByLayerId(
                R.id.preview_layer_cover,
                getResources().getDrawable(R.drawable.preview_content_cover));
        content.findDrawableByLayerId(R.id.preview_layer_cover)
                .setColorFilter(customPrimaryColor, PorterDuff.Mode.SRC_IN);
        content.invalidateSelf();

        // use default header
        mPreviewHeader.setColorFilter(null);

        loadBlurredBackground();
    }

    private void showPurchaseLayout() {
        AnimatorSet animatorSet = new AnimatorSet();
        float translationY = DisplayUtils.dpToPx(this, 40.0F);
        // The bar grows in width from 0 while rising from 40dp below its place, over 250 ms.
        animatorSet.play(ObjectAnimator.ofFloat(purchaseLayout, "scaleX", 0f, 1f))
                .with(ObjectAnimator.ofFloat(purchaseLayout, "translationY",
                        translationY, 0f));
        animatorSet.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
        animatorSet.setDuration(250L);
        animatorSet.start();
        purchaseLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onThemeSelected(int position) {
        // Repaints the preview from the tapped position before the position fields are updated.
        selectThemeAt(position);

        oldPosition = selectPosition;
        selectPosition = position;
        selectedThemeColor = themeAdapter.getItems().get(selectPosition).first;

        AppPreferences appPreferences = AppPreferences.getInstance(this);
        int lastSelect = themeAdapter.getItems().get(oldPosition).first;
        // The theme being left is stored as the last non-premium theme if it is free or its skin
        // is unlocked.
        if (!ThemeUtils.isPremiumTheme(lastSelect) ||
                appPreferences.isSkinPremium(lastSelect)) {
            appPreferences.setLastNotPremiumTheme(lastSelect);
        }

        // The ad and subscription singletons below are released only when the new item is not
        // premium or the user is ad-free or VIP.
        if (ThemeUtils.isPremiumTheme(themeAdapter.getItems().get(selectPosition).first) && !appPreferences
                .isAdFreeOrVip()) {
            return;
        }
        AdsEventBus.getInstance().release(this);
        SubscriptionEventBus.getInstance().release(this);
        AdPreloader.getInstance().release(this);
    }

    @Override
    public void onCustomImageRequested() {
        pickImage();
    }

    @Override
    public void onDefaultThemeSelected() {
        // Switches to custom theme 0 at index 1, the slot the saved background entry takes right
        // after entry -2 in buildThemeItems; persists right away using the stored swatch color.
        selectedThemeColor = 0;
        selectPosition = 1;

        applyCustomTheme();
        ThemeUtils.saveCustomTheme(this, customPrimaryColor, backgroundPath,
                coverAlpha, blurRadius, Config.swatchColor(this, ThemeKeys.getCurrentKey(this)));
        updatePurchaseState(0);
    }

    @OnClick(R.id.change_background)
    public void onChangeBackgroundClicked() {
        pickImage();
    }

    /**
     * Request code 902 is shared with the fallback; when no app handles ACTION_PICK or starting it
     * throws, the GET_CONTENT chooser is tried instead.
     */
    private void pickImage() {
        try {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            if (pickIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(pickIntent, 902);
            } else {
                pickImageFallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickImageFallback();
        }
    }

    private void pickImageFallback() {
        try {
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("image/*");
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(getContentIntent, null),
                    902);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 902 starts cropping the picked image; a crop result stores the new path and opens
        // the editor. Other non-OK results, such as a cancel, do nothing.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            switch (requestCode) {
                case 902:
                    final Uri selectedUri = data.getData();
                    if (selectedUri != null) {
                        startCrop(selectedUri);
                    } else {
                        // A pick result without a URI ends here with no crop.
                        return;
                    }

                    break;
                case UCrop.REQUEST_CROP:
                    cropResultUri = UCrop.getOutput(data);
                    backgroundPath = UriUtils.getPath(this, cropResultUri);
                    onCropFinished();
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // On a crop error, the error carried by the result is shown when present, otherwise a
            // generic failure message.
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e("ThemeActivity", "handleCropError: ", cropError);
                Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void startCrop(Uri uri) {
        // When MemoryPolicy asks for it, Glide's memory is trimmed and the ad and subscription
        // singletons are released before the cropper opens.
        if (MemoryPolicy.getInstance().shouldReleaseMemory(this)) {
            Glide.with(this).onLowMemory();

            SubscriptionEventBus.getInstance().release(this);
            AdsEventBus.getInstance().release(this);
            InterstitialAds.getInstance().release(this);
        }
        int width = DisplayUtils.getScreenWidth(this);
        int height = DisplayUtils.getScreenHeight(this);

        // The crop uses the screen's aspect ratio and caps output at 800 by 1440, saved as JPEG.
        UCrop uCrop = UCrop.of(uri, createCropOutputUri())
                .withAspectRatio(width, height)
                .withMaxResultSize(800, 1440);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setShowCropFrame(true);

        uCrop.withOptions(options).start(this);
    }

    /**
     * Creates the artwork directory if absent; otherwise deletes every file in it except the saved
     * background and the last crop. Example: with saved a.artwork, last crop b.artwork and stray
     * c.artwork, only c is deleted. Returns a new empty file named by the current millis with the
     * .artwork suffix.
     */
    private Uri createCropOutputUri() {
        String coversDir = StoragePaths.getArtworkDir(this);
        File coversDirFile = new File(coversDir);
        if (!coversDirFile.exists()) {
            coversDirFile.mkdirs();
        } else if (coversDirFile.isDirectory()) {
            File[] covers = coversDirFile.listFiles();
            if (covers != null) {
                String reserved = Config.backgroundPath(this, ThemeKeys.getCurrentKey(this));

                // Delete old crops, keeping the saved background and the current crop result
                for (File file : covers) {
                    if (!reserved.equals(file.getAbsolutePath()) &&
                            !(cropResultUri != null &&
                                    file.getAbsolutePath().equals(cropResultUri.getPath()))) {
                        file.delete();
                    }
                }
            }
        }

        File coverFile = new File(coversDirFile, System.currentTimeMillis() + ".artwork");
        if (!coverFile.exists()) {
            try {
                coverFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(coverFile);
    }

    /**
     * Two layers: a transparent placeholder that loadBlurredBackground replaces with the blurred
     * image, and a black shade. coverAlpha is read only when the drawable is first built; later
     * changes go through setAlpha on the shade layer, so 128 gives roughly 50% black.
     */
    private LayerDrawable getPreviewBackground() {
        if (previewBackgroundDrawable == null) {
            ColorDrawable transparentDrawable =
                    new ColorDrawable(Color.argb(0, 0, 0, 0));
            ColorDrawable shadeDrawable =
                    new ColorDrawable(Color.argb(255, 0, 0, 0));

            shadeDrawable.setAlpha(coverAlpha);

            LayerDrawable layerDrawable =
                    new LayerDrawable(
                            new Drawable[]{transparentDrawable,
                                    shadeDrawable});
            layerDrawable.setId(0, R.id.preview_layer_background);
            layerDrawable.setId(1, R.id.preview_layer_alpha);

            previewBackgroundDrawable = layerDrawable;
        }
        return previewBackgroundDrawable;
    }

    /**
     * The content bitmap lies under the cover layer, which the theme code tints with SRC_IN so
     * only the cover's own pixels take the color.
     */
    private LayerDrawable getPreviewContent() {
        if (previewContentDrawable == null) {
            LayerDrawable layerDrawable =
                    new LayerDrawable(
                            new Drawable[]{
                                    getResources()
                                            .getDrawable(R.drawable.preview_content_bmp),
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.preview_content_cover)});
            layerDrawable.setId(0, R.id.preview_layer_content);
            layerDrawable.setId(1, R.id.preview_layer_cover);

            previewContentDrawable = layerDrawable;
        }
        return previewContentDrawable;
    }

    /**
     * Loads through the application context, so the request is not tied to this activity's
     * lifecycle. Each call starts a new request whose result replaces the background layer;
     * sampling is max(1, r/4), as in the save path.
     */
    private void loadBlurredBackground() {
        Glide
                .with(this.getApplicationContext())
                .load(backgroundPath)
                .bitmapTransform(
                        new BlurTransformation(this, blurRadius,
                                Math.max(1, blurRadius / 4)))
                .into(
                        new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public void onResourceReady(
                                    com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable>
                                            glideAnimation) {
                                getPreviewBackground()
                                        .setDrawableByLayerId(R.id.preview_layer_background,
                                                resource);

                                getPreviewBackground().invalidateSelf();
                            }
                        });
    }

    private void onCropFinished() {
        // applyCustomTheme runs first so the preview uses the new backgroundPath before the panel
        // opens; purchase state then follows theme id 0.
        applyCustomTheme();
        showBackgroundSettings();
        updatePurchaseState(0);
    }

    /**
     * Each call adds two more seek bar subscriptions to disposables. The seek bars are set to the
     * current values before subscribing; RxBinding's change stream starts with an event for the
     * current state, so the blurred image reloads once right away.
     */
    public void showBackgroundSettings() {

        actionBar.setTitle("");
        Drawable close = android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_close_24);
        actionBar.setHomeAsUpIndicator(close);

        backgroundSettingLayout.setVisibility(View.VISIBLE);
        themeTypeLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        layoutParams.bottomMargin = 0;
        previewContainer.setLayoutParams(layoutParams);

        // The blur range of 0..40 is set here, before the saved radius is applied as progress.
        blurSeekBar.setMax(40);
        ThemeKeys.getCurrentKey(this);

        blurSeekBar.setProgress(blurRadius);
        alphaSeekBar.setProgress(coverAlpha);

        disposables.add(
                RxSeekBar.changeEvents(blurSeekBar)
                        .toFlowable(BackpressureStrategy.LATEST)
                        .distinctUntilChanged()
                        .ofType(SeekBarChangeEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(event -> {
                            // Reads progress from the seek bar itself and starts a new blurred
                            // load on every change.
                            blurRadius = blurSeekBar.getProgress();
                            loadBlurredBackground();
                        }));

        // The alpha range of 0..255 matches the shade layer's setAlpha range.
        alphaSeekBar.setMax(255);
        disposables.add(
                RxSeekBar.changeEvents(alphaSeekBar)
                        .toFlowable(BackpressureStrategy.LATEST)
                        .distinctUntilChanged()
                        .ofType(SeekBarChangeEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(event -> {
                            coverAlpha = alphaSeekBar.getProgress();

                            getPreviewBackground()
                                    .findDrawableByLayerId(R.id.preview_layer_alpha)
                                    .setAlpha(coverAlpha);
                            getPreviewBackground().invalidateSelf();
                        }));

        if (saveMenuItem != null) {
            saveMenuItem.setVisible(true);
        }


        // The color list is created only on the first panel opening and reused afterwards.
        if (primaryColorList.getAdapter() == null) {
            primaryColorList.setLayoutManager(
                    new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            PrimaryColorsAdapter adapter =
                    new PrimaryColorsAdapter(ThemeUtils.getPrimaryColors(), color -> {
                        // Only the preview changes here; the color is persisted when save runs, or
                        // reset from Config by canLeave.
                        customPrimaryColor = color;

                        getPreviewContent()
                                .findDrawableByLayerId(R.id.preview_layer_cover)
                                .setColorFilter(customPrimaryColor, PorterDuff.Mode.SRC_IN);
                        getPreviewContent().invalidateSelf();
                    });

            primaryColorList.setAdapter(adapter);
        }
    }
}
