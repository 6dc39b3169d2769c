package musicplayer.musicapps.music.mp3player;

/**
 * The version of MusicService's binder interface, reported through IMusicService.
 */
public class BuildInfo {
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 0;

    public static int getMajorVersion() {
        return MAJOR_VERSION;
    }

    public static int getMinorVersion() {
        return MINOR_VERSION;
    }
}
