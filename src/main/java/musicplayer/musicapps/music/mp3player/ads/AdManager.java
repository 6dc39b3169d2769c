/*
 * Manages one shared banner ad slot as a pair of loaders: a current one whose view is displayed
 * and a preloaded next one that can replace it. loadFirstAd starts the first load once, unless the
 * load gate blocks it or the user is ad-free; loadSecondAd preloads a replacement at most once per
 * 30 s after the last load; showAd moves the current view into a container and switches to the
 * preloaded view once the current one has been displayed for over 30 s. Each loaded view is
 * announced through PlayerEvents.adReadySubject, and release destroys both loaders and drops the
 * singleton.
 */
package musicplayer.musicapps.music.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrobex.baseadlib.ads.AdWaterfall;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;

public class AdManager {

    private static AdManager instance;
    private com.obrobex.baseadlib.ads.AdLoader currentAdLoader;
    private com.obrobex.baseadlib.ads.AdLoader nextAdLoader;
    private View currentAdView;
    private View nextAdView;
    /**
     * Time the most recent loader was created; loadSecondAd waits 30 s from it.
     */
    private long lastLoadTime;
    /**
     * False until the first successful showAd, which starts the display clock in lastSwapTime.
     */
    private boolean adShown;
    private long lastSwapTime;

    /**
     * Lazily creates the shared instance; after release sets it to null, the next call builds a
     * fresh one with empty state.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public synchronized void loadFirstAd(final Activity activity) {
        // An existing current loader makes this a no-op, so the first load happens once until
        // release clears it.
        if (activity == null || currentAdLoader != null) {
            return;
        }

        if (AdLoadGate.getInstance().isBlocked(activity)) {
            return;
        }

        if (AppPreferences.getInstance(activity).isAdFreeOrVip()) {
            return;
        }

        AdWaterfall waterfall = new AdWaterfall(new com.obrobex.baseadlib.ads.AdListener() {

            @Override
            public void onAdLoaded(Context context, View view) {
                if (view != null) {
                    // The loaded view becomes the current ad and listeners are told one is ready;
                    // a null view changes nothing.
                    currentAdView = view;
                    PlayerEvents.adReadySubject.onNext(AdPlacement.YOUTUBE_BANNER);
                }
            }

            @Override
            public void onAdLoadFailed(Context context, com.obrobex.baseadlib.ads.AdError adError) {

            }

            @Override
            public void c(Context context) {

            }
        });
        waterfall.addAll(com.obrobex.config.AdConfig.getYoutubeBannerAds(activity, 0, 0, "", 1, -1));
        // The view arrives later through onAdLoaded; until then hasAd stays false.
        currentAdLoader = new com.obrobex.baseadlib.ads.AdLoader(activity, waterfall);
        lastLoadTime = System.currentTimeMillis();
    }

    public synchronized void loadSecondAd(final Activity activity) {
        if (activity == null) {
            return;
        }

        // A replacement is only preloaded after a first load has been started.
        if (currentAdLoader == null) {
            return;
        }

        if (AppPreferences.getInstance(activity).isAdFreeOrVip()) {
            return;
        }

        // A preloaded view that has not been shown yet is kept instead of being loaded again.
        if (nextAdView != null) {
            return;
        }

        // Example: with the last load at t = 0, a call at t = 20 s returns here and a call at t =
        // 31 s starts the preload.
        if (System.currentTimeMillis() - lastLoadTime < 30000) {
            return;
        }

        AdWaterfall waterfall = new AdWaterfall(new com.obrobex.baseadlib.ads.AdListener() {

            @Override
            public void onAdLoaded(Context context, View view) {
                if (view != null) {
                    nextAdView = view;
                    PlayerEvents.adReadySubject.onNext(AdPlacement.YOUTUBE_BANNER);
                }
            }

            @Override
            public void onAdLoadFailed(Context context, com.obrobex.baseadlib.ads.AdError adError) {

            }

            @Override
            public void c(Context context) {

            }
        });
        waterfall.addAll(com.obrobex.config.AdConfig.getYoutubeBannerAds(activity, 0, 0, "", 1, -1));
        if (nextAdLoader != null) {
            // A previous next loader that never delivered a view is destroyed before it is
            // replaced.
            nextAdLoader.destroy(activity);
        }
        nextAdLoader = new com.obrobex.baseadlib.ads.AdLoader(activity, waterfall);
        lastLoadTime = System.currentTimeMillis();
    }

    public boolean showAd(Activity activity, ViewGroup viewGroup) {
        try {
            if (currentAdView != null) {
                // A view can have only one parent, so the ad is detached by clearing whatever
                // container currently holds it before it is added elsewhere.
                ViewGroup parent = (ViewGroup) currentAdView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
            // once the current ad has been shown for 30 s, switch to the preloaded one
            if (System.currentTimeMillis() - lastSwapTime > 30000) {
                if (nextAdView != null) {
                    // The old loader gets destroy(activity) before its reference is replaced by the
                    // preloaded one.
                    if (currentAdLoader != null) {
                        currentAdLoader.destroy(activity);
                        currentAdLoader = null;
                    }
                    currentAdLoader = nextAdLoader;
                    nextAdLoader = null;
                    currentAdView = nextAdView;
                    nextAdView = null;
                    lastSwapTime = System.currentTimeMillis();
                }
            }

            if (currentAdView != null) {
                // Only the first display starts the clock; later calls with the same view do not
                // restart it.
                if (!adShown) {
                    lastSwapTime = System.currentTimeMillis();
                }
                adShown = true;

                viewGroup.removeAllViews();
                // The ad's sign icon is tinted with the theme icon color of the ad view's context
                // before the view is attached.
                com.afollestad.appthemeengine.util.TintHelper.setTint((ImageView) currentAdView.findViewById(R.id.ad_sign), ThemeUtils.getIconColor(currentAdView.getContext()));
                viewGroup.addView(currentAdView);
                if (!viewGroup.isShown()) {
                    viewGroup.setVisibility(View.VISIBLE);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false when there is no view to show yet or the attach threw.
        return false;
    }

    public boolean hasAd() {
        return currentAdView != null;
    }

    /**
     * Detaches both views from their containers and drops them; the loaders stay alive, so
     * loadFirstAd still returns early after this.
     */
    public void clearViews() {
        if (currentAdView != null) {
            ViewGroup parent = (ViewGroup) currentAdView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            currentAdView = null;
        }

        if (nextAdView != null) {
            ViewGroup parent = (ViewGroup) nextAdView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            nextAdView = null;
        }
    }

    /**
     * Destroys both loaders with the given activity and clears the singleton, so a later
     * getInstance starts from scratch.
     */
    public void release(Activity activity) {
        clearViews();
        if (currentAdLoader != null) {
            currentAdLoader.destroy(activity);
            currentAdLoader = null;
        }
        if (nextAdLoader != null) {
            nextAdLoader.destroy(activity);
            nextAdLoader = null;
        }
        instance = null;
    }
}
