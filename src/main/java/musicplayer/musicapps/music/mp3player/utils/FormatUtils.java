/*
 * Formats durations through one static Formatter that writes into a static StringBuilder, turns
 * ints into uppercase hex strings, and compares two strings where either may be null.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;

import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Pattern;

import musicplayer.musicapps.music.mp3player.R;

public class FormatUtils {

    private static StringBuilder builder = new StringBuilder();
    private static Formatter formatter = new Formatter(builder, Locale.getDefault());

    private static Pattern timePattern =
            Pattern.compile("^(?i)\\s*(?:the |an |a )|(?:, the|, an|, a)\\s*$|[\\[\\]()!?.,']");

    public static String formatDuration(Context context, long duration) {
        // The formatter appends into builder, so clearing it first keeps earlier results out of
        // this one. It has to happen before either branch runs.
        builder.setLength(0);
        // Values below one hour take the short pattern and the rest take the long one: 3599 is
        // short, 3600 is long.
        if (duration < 3600) {
            return formatShortDuration(context, duration);
        } else {
            return formatLongDuration(context, duration);
        }
    }

    private static String formatLongDuration(Context context, long duration) {
        return formatWithPattern(context.getString(R.string.durationformatlong), duration);
    }

    private static String formatShortDuration(Context context, long duration) {
        return formatWithPattern(context.getString(R.string.durationformatshort), duration);
    }

    private static String formatWithPattern(String pattern, long duration) {
        // The pattern picks from five positional arguments: hours, total minutes, minutes within
        // the hour, the raw value, and seconds within the minute. For 3725 these are 1, 62, 2,
        // 3725 and 5.
        return formatter.format(pattern, duration / 3600, duration / 60, (duration / 60) % 60, duration, duration % 60)
                .toString();
    }

    public static String toHex(int value) {
        // Negative values come out in two's complement, for example -1 gives "FFFFFFFF", while 255
        // gives "FF".
        return Integer.toHexString(value).toUpperCase();
    }

    public static boolean equalsNullable(String a, String b) {
        if (a == null && b == null) {
            return true;
        } else if (a != null) {
            return a.equals(b);
        } else {
            return false;
        }
    }
}
