/*
 * Local fetcher that returns the source's album art unchanged, including null, and adds
 * "MediaStoreFetcher" to its id.
 */
package musicplayer.musicapps.music.mp3player.glide.fetcher.local;

import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.ArtSource;

public class MediaStoreFetcher extends LocalFetcherBase {
    String name = "MediaStoreFetcher";
    public MediaStoreFetcher(ArtSource source)
    {
        super(source);
    }
    @Override
    protected String getFetcherName() {
        return name;
    }

    @Override
    protected InputStream openStream() {
        return source.getAlbumArt();
    }
}
