/*
 * Orders two longs: -1 when first is smaller, 0 when equal, else 1.
 */
package musicplayer.musicapps.music.mp3player.utils;

public class LongComparator {

    public static int compare(long first, long second) {
        return first < second ? -1 : (first == second ? 0 : 1);
    }
}
