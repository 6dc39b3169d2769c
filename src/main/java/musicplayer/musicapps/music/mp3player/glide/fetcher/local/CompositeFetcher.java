package musicplayer.musicapps.music.mp3player.glide.fetcher.local;

import com.b.a.d.a.c_2;
import com.b.a.i_2;

import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.ArtSource;

public class CompositeFetcher implements c_2{

    private c_2<InputStream> current;
    private boolean tagFirst = false;

    private ArtSource source;

    @Override
    public Object a(i_2 priority)
            throws Exception {
        return loadStream(priority);
    }

    public CompositeFetcher(ArtSource source,boolean tagFirst) {
        this.source = source;
        this.tagFirst = tagFirst;
    }

    /**
     * Any exception becomes null so that the next fetcher can still be tried. The failing fetcher
     * is cleaned up first.
     */
    private InputStream tryLoad(c_2<InputStream> fetcher, i_2 priority)
    {
        InputStream stream;
        try {
            stream = fetcher.a(priority);
        } catch (Exception e) {
            if( fetcher !=null)
                fetcher.a();
            stream = null;
        }
        return stream;
    }


    /**
     * Tries album art, then embedded tag art, and returns null if both give nothing. current
     * points at the last fetcher tried, so a() and c() reach that one only.
     */
    public InputStream loadStream(i_2 priority) throws Exception {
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
    public void a() {
        if( current !=null)
            current.a();
    }

    @Override
    public void c() {
        if( current !=null)
            current.c();
    }

    @Override
    public String b() {
        // The id is the bare source key, with no fetcher name added.
        return source.getKey();
    }
}
