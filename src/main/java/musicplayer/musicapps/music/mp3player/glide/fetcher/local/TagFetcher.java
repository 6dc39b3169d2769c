/*
 * Local fetcher that returns the source's embedded tag art unchanged, including null, and adds
 * "TagFetcher" to its id.
 */
package musicplayer.musicapps.music.mp3player.glide.fetcher.local;

import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.ArtSource;

public class TagFetcher extends LocalFetcherBase {
    String name = "TagFetcher";
    public TagFetcher(ArtSource source)
    {
        super(source);
    }
    @Override
    protected String getFetcherName() {
        return name;
    }

    @Override
    protected InputStream openStream() {
        return source.getTagArt();
    }
}
