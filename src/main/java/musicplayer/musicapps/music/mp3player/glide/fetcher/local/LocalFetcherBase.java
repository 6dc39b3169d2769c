package musicplayer.musicapps.music.mp3player.glide.fetcher.local;

import com.b.a.d.a.c_2;
import com.b.a.i_2;

import java.io.IOException;
import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.ArtSource;

/**
 * Base class for local fetchers. It keeps the opened stream so that a() can close it.
 */
abstract class LocalFetcherBase implements c_2{

    protected InputStream stream;
    protected ArtSource source;

    @Override
    public Object a(i_2 priority) throws Exception {
        return loadStream(priority);
    }

    LocalFetcherBase(ArtSource source)
    {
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
        }catch (IOException e){}
    }

    @Override
    public String b() {
        // For example, key "42" with TagFetcher gives the id "42_TagFetcher".
        return source.getKey()+"_"+getFetcherName();
    }

    @Override
    public void c() {

    }
    protected abstract String getFetcherName();
    protected abstract InputStream openStream() throws IOException;
}
