/*
 * Callback reporting either a loaded LastfmArtist or a failure through onError.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi.callbacks;

import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.LastfmArtist;

public interface ArtistInfoCallback {

    void onArtistLoaded(LastfmArtist artist);

    void onError();
}
