/*
 * Glide model loader that turns an ArtistSource into an image stream by handing each request a
 * LastFmFetcher. The factory registers it with Glide.
 */
package musicplayer.musicapps.music.mp3player.glide.loader;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.fetcher.remote.ArtistSource;
import musicplayer.musicapps.music.mp3player.glide.fetcher.remote.LastFmFetcher;

/**
 * Loads an artist's image from the URL that Last.fm gives for the artist.
 */
public class ArtistSourceLoader implements StreamModelLoader<ArtistSource> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(ArtistSource model, int width, int height) {
        // A new fetcher for each request; the requested width and height are not passed on.
        return new LastFmFetcher(model);
    }

    /**
     * Builds a fresh loader each time; it ignores the other registered factories.
     */
    public static class Factory implements ModelLoaderFactory<ArtistSource, InputStream> {
        @Override
        public ModelLoader<ArtistSource, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ArtistSourceLoader();
        }

        /**
         * The factory keeps no resources, so teardown has nothing to release.
         */
        @Override
        public void teardown() {
        }
    }
}
