/*
 * Host stand-in (ads): the holder of the card ad that lists show in their ad row. Ads never fill,
 * so no ad is ever loaded and there is nothing to release; destroy is release's other name.
 */
package musicplayer.musicapps.music.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class AdsEventBus {

    private static final AdsEventBus instance = new AdsEventBus();

    public static AdsEventBus getInstance() {
        return instance;
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Returns whether an ad was put in the container. */
    public boolean showAd(Activity activity, ViewGroup container) {
        return false;
    }

    public void release(Context context) {
    }

    public void destroy(Context context) {
        release(context);
    }
}
