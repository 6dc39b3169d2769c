package musicplayer.musicapps.music.mp3player.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** Null-safe: two nulls are equal, a null and a string are not. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
