package musicplayer.musicapps.music.mp3player.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** FormatUtils.equalsNullable under the name the service uses. */
    public static boolean equals(String a, String b) {
        return FormatUtils.equalsNullable(a, b);
    }
}
