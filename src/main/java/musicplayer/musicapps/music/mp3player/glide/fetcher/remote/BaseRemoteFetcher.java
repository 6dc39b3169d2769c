package musicplayer.musicapps.music.mp3player.glide.fetcher.remote;

import com.b.a.d.a.c_2;
import com.b.a.i_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the opened stream in a field so that a() can close it after loading.
 */
abstract class BaseRemoteFetcher implements c_2 {

    protected InputStream stream;
    protected ArtistSource source;

    @Override
    public Object a(i_2 priority)
            throws Exception {
        return loadStream(priority);
    }

    BaseRemoteFetcher(ArtistSource source) {
        this.source = source;
    }

    public InputStream loadStream(i_2 priority) throws Exception {
        stream = openStream();
        return stream;
    }

    @Override
    public void a() {
        try {
            if(stream != null)
                stream.close();
        }catch (IOException e){

        }
    }

    @Override
    public String b() {
        // For example, artist "Foo" loaded by LastFmFetcher gives the id "Foo_LastFmFetcher".
        return source.getArtistName()+"_"+getFetcherName();
    }

    @Override
    public void c() {

    }

    protected abstract String getFetcherName();

    protected abstract InputStream openStream() throws IOException;
}
