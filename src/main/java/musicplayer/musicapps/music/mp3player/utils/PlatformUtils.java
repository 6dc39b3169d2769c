package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;

public class PlatformUtils {

    /**
     * Where a queue entry was started from; code is the number stored with the saved queue.
     */
    public enum PlaySource {
        NA(0), Album(1);

        public final int code;

        PlaySource(int code) {
            this.code = code;
        }

        /**
         * An unknown code gives NA.
         */
        public static PlaySource fromCode(int code) {
            for (PlaySource source : values()) {
                if (source.code == code) {
                    return source;
                }
            }
            return NA;
        }

        public static PlaySource fromValue(int code) {
            return fromCode(code);
        }
    }

    /**
     * The other name callers use for PlaySource; its constants are PlaySource's own.
     */
    public static final class SourceType {
        public static final PlaySource NA = PlaySource.NA;
    }

    public static boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * From Lollipop on, the player's notification is not marked ongoing, so it can be swiped away
     * once the service leaves the foreground.
     */
    public static boolean shouldClearNotificationFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * seconds as "m:ss", or "h:mm:ss" from an hour on (FormatUtils.formatDuration).
     */
    public static String formatDuration(Context context, long seconds) {
        return FormatUtils.formatDuration(context, seconds);
    }

    /**
     * The installed versionCode, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * A plural of res with count as its one argument, e.g. "3 songs".
     */
    public static String getQuantityString(Context context, int res, int count) {
        return context.getResources().getQuantityString(res, count, count);
    }

    /**
     * A time in seconds as FormatUtils writes durations, e.g. "3:05".
     */
    public static String formatTime(Context context, long seconds) {
        return FormatUtils.formatDuration(context, seconds);
    }

    /**
     * Tells how many songs went into a playlist.
     */
    public static void showAddedToPlaylist(Context context, int count) {
        MessageHelper.makeText(context, getQuantityString(context, R.plurals.NNNtracksToPlaylist, count),
                Toast.LENGTH_SHORT).show();
    }
}
