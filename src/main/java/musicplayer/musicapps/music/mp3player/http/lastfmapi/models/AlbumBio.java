/*
 * Declares an empty model type with no fields or methods.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

public class AlbumBio {
}
