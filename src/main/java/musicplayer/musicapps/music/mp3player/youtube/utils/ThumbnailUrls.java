/*
 * Builds image and watch addresses for a video id. The thumbnail host comes from a string
 * resource, and the thumbnail file is picked by the screen density of the app context.
 */
package musicplayer.musicapps.music.mp3player.youtube.utils;

import android.net.Uri;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.utils.AppContext;

public class ThumbnailUrls {
    private static String getThumbnailFileName() {
        float density = AppContext.getInstance().getContext().getResources().getDisplayMetrics().density;
        String size;
        // Density thresholds pick the file-name prefix. For example, a density of 2.0 passes every
        // check and gives "sddefault.jpg", while 1.5 stops at "hq" and gives "hqdefault.jpg".
        if (density <= 0.75) {
            size = "";
        } else if (density <= 1.0) {
            size = "mq";
        } else if (density <= 1.5) {
            size = "hq";
        } else {
            size = "sd";
        }

        return size + "default.jpg";
    }

    /** The thumbnail server (i.ytimg.com) is a setting: string youtube_image_host. */
    private static String getImageHost() {
        return AppContext.getInstance().getContext().getString(R.string.youtube_image_host);
    }

    /**
     * Unlike getThumbnailUrl, this always asks for default.jpg, whatever the screen density.
     */
    public static String getDefaultThumbnailUrl(String videoId) {
        return getImageHost() + "/vi/" + videoId + "/default.jpg";
    }

    public static String getThumbnailUrl(String videoId) {
        return getImageHost() + "/vi/"
                + videoId
                + "/" + getThumbnailFileName();
    }

    public static Uri getWatchUri(String videoId) {
        return Uri.parse("https://m.youtube.com/watch?v=" + videoId);
    }
}
