/*
 * Glide data fetcher that tries several local fetchers over one ArtSource and returns the first
 * non-null stream. loadData hands off to loadStream, which builds each fetcher in turn through
 * tryLoad. tryLoad turns a failure into null, so one failed source does not stop the next.
 */
package musicplayer.musicapps.music.mp3player.glide.fetcher.local;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.Priority;

import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.ArtSource;

public class CompositeFetcher implements DataFetcher{

    /**
     * Replaced on each attempt, so it always holds the most recent fetcher.
     */
    private DataFetcher<InputStream> current;
    private boolean tagFirst = false;

    private ArtSource source;

    @Override
    public Object loadData(Priority priority)
            throws Exception {
        return loadStream(priority);
    }

    public CompositeFetcher(ArtSource source,boolean tagFirst) {
        this.source = source;
        this.tagFirst = tagFirst;
    }

    /**
     * A fetcher that throws is cleaned up right away so any partly opened stream is closed, and
     * null tells the caller to move on.
     */
    private InputStream tryLoad(DataFetcher<InputStream> fetcher, Priority priority)
    {
        InputStream stream;
        try {
            stream = fetcher.loadData(priority);
        } catch (Exception e) {
            if( fetcher !=null)
                fetcher.cleanup();
            stream = null;
        }
        return stream;
    }


    /**
     * Tries album art, then embedded tag art, and returns null if both give nothing. current
     * points at the last fetcher tried, so cleanup() and cancel() reach that one only.
     */
    public InputStream loadStream(Priority priority) throws Exception {
        InputStream tag;
        InputStream album;
        current = new MediaStoreFetcher(source);
        album = tryLoad(current, priority);
        if (album != null) {
            return album;
        }
        current = new TagFetcher(source);
        tag = tryLoad(current, priority);
        if (tag != null) {
            return tag;
        }
        return tag;
    }

    @Override
    public void cleanup() {
        if( current !=null)
            current.cleanup();
    }

    @Override
    public void cancel() {
        if( current !=null)
            current.cancel();
    }

    @Override
    public String getId() {
        // The id is only the source key, without a fetcher name, so the cache entry stays the same
        // whichever fetcher supplied the image.
        return source.getKey();
    }
}
