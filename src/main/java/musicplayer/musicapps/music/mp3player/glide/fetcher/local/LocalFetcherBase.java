/*
 * Shared base for local art fetchers. loadData calls loadStream, which asks the subclass's
 * openStream for a stream and keeps it so cleanup can close it later. getId joins the source key
 * with the subclass's fetcher name, and cancel does nothing.
 */
package musicplayer.musicapps.music.mp3player.glide.fetcher.local;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.ArtSource;

/**
 * Base class for local fetchers. It keeps the opened stream so that cleanup() can close it.
 */
abstract class LocalFetcherBase implements DataFetcher{

    protected InputStream stream;
    protected ArtSource source;

    @Override
    public Object loadData(Priority priority) throws Exception {
        return loadStream(priority);
    }

    LocalFetcherBase(ArtSource source)
    {
        this.source = source;
    }

    public InputStream loadStream(Priority priority) throws Exception {
        // Each call overwrites the field, so cleanup closes only the last stream opened.
        stream = openStream();
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if(stream != null)
                stream.close();
        }catch (IOException e){}
    }

    @Override
    public String getId() {
        // For example, key "k" with a TagFetcher gives "k_TagFetcher".
        return source.getKey()+"_"+getFetcherName();
    }

    @Override
    public void cancel() {

    }
    protected abstract String getFetcherName();
    protected abstract InputStream openStream() throws IOException;
}
