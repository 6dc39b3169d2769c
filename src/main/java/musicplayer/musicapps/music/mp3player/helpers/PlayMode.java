package musicplayer.musicapps.music.mp3player.helpers;

/**
 * The play modes in the order MusicService.cyclePlayMode steps through them; MAX only marks the
 * end.
 */
public enum PlayMode {
    LOOP_NONE,
    LOOP_ONE,
    LOOP_ALL,
    SHUFFLE_ALL,
    MAX
}
