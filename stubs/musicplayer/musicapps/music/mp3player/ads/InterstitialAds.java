/*
 * Host stand-in (ads): the holder of the interstitial ad shown between screens. Ads never fill, so
 * nothing is held and there is nothing to release; destroy is release's other name.
 */
package musicplayer.musicapps.music.mp3player.ads;

import android.content.Context;

public class InterstitialAds {

    private static final InterstitialAds instance = new InterstitialAds();

    public static InterstitialAds getInstance() {
        return instance;
    }

    public void release(Context context) {
    }

    public void destroy(Context context) {
        release(context);
    }
}
