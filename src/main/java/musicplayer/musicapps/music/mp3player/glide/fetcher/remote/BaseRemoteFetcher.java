/*
 * Base for remote artist image fetchers. loadData runs the subclass's openStream through
 * loadStream and keeps the result so cleanup can close it. getId joins the artist name with the
 * fetcher name. cancel does nothing here, so subclasses that hold network calls override it.
 */
package musicplayer.musicapps.music.mp3player.glide.fetcher.remote;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the opened stream in a field so that cleanup() can close it after loading.
 */
abstract class BaseRemoteFetcher implements DataFetcher {

    protected InputStream stream;
    protected ArtistSource source;

    @Override
    public Object loadData(Priority priority)
            throws Exception {
        return loadStream(priority);
    }

    BaseRemoteFetcher(ArtistSource source) {
        this.source = source;
    }

    public InputStream loadStream(Priority priority) throws Exception {
        stream = openStream();
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if(stream != null)
                stream.close();
        }catch (IOException e){

        }
    }

    @Override
    public String getId() {
        // For example, artist "A" with a fetcher named "F" gives the id "A_F".
        return source.getArtistName()+"_"+getFetcherName();
    }

    @Override
    public void cancel() {

    }

    protected abstract String getFetcherName();

    protected abstract InputStream openStream() throws IOException;
}
