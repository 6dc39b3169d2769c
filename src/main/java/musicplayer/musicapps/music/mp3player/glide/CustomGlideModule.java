/*
 * Registers Glide model loaders so that ArtSource and ArtistSource models load as InputStream
 * data, with local art sources and remote artist lookups each using their own loader factory.
 * applyOptions leaves Glide's default builder settings unchanged.
 */
package musicplayer.musicapps.music.mp3player.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.fetcher.remote.ArtistSource;
import musicplayer.musicapps.music.mp3player.glide.loader.ArtSourceLoader;
import musicplayer.musicapps.music.mp3player.glide.loader.ArtistSourceLoader;

public class CustomGlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // map art sources to InputStream
        registry.register(ArtSource.class, InputStream.class, new ArtSourceLoader.Factory());
        // Artist models follow a separate loader path from local art sources.
        registry.register(ArtistSource.class,InputStream.class, new ArtistSourceLoader.Factory());
    }
}
