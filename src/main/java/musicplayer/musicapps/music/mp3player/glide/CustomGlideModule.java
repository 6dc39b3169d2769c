package musicplayer.musicapps.music.mp3player.glide;

import android.content.Context;

import com.b.a.g_2;
import com.b.a.h_2;

import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.fetcher.remote.ArtistSource;
import musicplayer.musicapps.music.mp3player.glide.loader.ArtSourceLoader;
import musicplayer.musicapps.music.mp3player.glide.loader.ArtistSourceLoader;

public class CustomGlideModule implements com.b.a.f.a_2 {

    @Override
    public void a(Context context, h_2 builder)
    {
    }

    /**
     * Each model type gets its own loader factory, and both loaders produce an InputStream, so
     * either model can be loaded by the same image pipeline.
     */
    @Override
    public void a(Context context, g_2 registry) {
        // map art sources to InputStream
        registry.a(ArtSource.class, InputStream.class, new ArtSourceLoader.Factory());
        registry.a(ArtistSource.class,InputStream.class, new ArtistSourceLoader.Factory());
    }
}
