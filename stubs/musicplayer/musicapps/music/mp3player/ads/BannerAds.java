/*
 * Host stand-in (ads): the holder of the main screen's banner ad. Ads never fill, so nothing is
 * held and there is nothing to release.
 */
package musicplayer.musicapps.music.mp3player.ads;

import android.content.Context;

public class BannerAds {

    private static final BannerAds instance = new BannerAds();

    public static BannerAds getInstance() {
        return instance;
    }

    public void release(Context context) {
    }
}
