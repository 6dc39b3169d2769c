/*
 * Host stand-in (ads): the holder of the ad preloaded for the theme screen. Ads never fill, so nothing is
 * held and there is nothing to release.
 */
package musicplayer.musicapps.music.mp3player.ads;

import android.content.Context;

public class AdPreloader {

    private static final AdPreloader instance = new AdPreloader();

    public static AdPreloader getInstance() {
        return instance;
    }

    public void release(Context context) {
    }
}
