package musicplayer.musicapps.music.mp3player.ads;

/**
 * The banner slots whose ad became ready, announced on PlayerEvents.adReadySubject.
 */
public enum AdPlacement {
    HOME_BANNER, YOUTUBE_BANNER
}
