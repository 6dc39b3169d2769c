package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

/**
 * Declares an empty model type with no fields or methods.
 */
public class ScrobbleInfo {
}
