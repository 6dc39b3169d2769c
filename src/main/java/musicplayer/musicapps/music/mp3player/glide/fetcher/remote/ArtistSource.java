/*
 * Describes an artist by name, with a Retrofit call that fetches its info.
 */
package musicplayer.musicapps.music.mp3player.glide.fetcher.remote;

import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.ArtistInfo;

public interface ArtistSource {

    String getArtistName();
    retrofit2.Call<? extends ArtistInfo> getArtistInfo();
}
