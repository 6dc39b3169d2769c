package musicplayer.musicapps.music.mp3player.utils;

/**
 * Debug mode for this process: off at start, switched on by the hidden tap sequence on the
 * theme screen.
 */
public final class DebugFlags {

    public static boolean enabled = false;

    private DebugFlags() {
    }
}
