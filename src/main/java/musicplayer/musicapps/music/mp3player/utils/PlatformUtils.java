package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.content.pm.PackageManager;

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
}
