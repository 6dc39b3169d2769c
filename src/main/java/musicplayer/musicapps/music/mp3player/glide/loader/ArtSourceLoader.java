/*
 * Glide model loader that turns an ArtSource into a stream of local image bytes by handing each
 * request a CompositeFetcher. The factory registers it with Glide.
 */
package musicplayer.musicapps.music.mp3player.glide.loader;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.ArtSource;
import musicplayer.musicapps.music.mp3player.glide.fetcher.local.CompositeFetcher;

/**
 * Loads local art for a song or album: the album art first, then the art embedded in the tags.
 */
public class ArtSourceLoader implements StreamModelLoader<ArtSource> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(ArtSource model, int width, int height) {
        // A new fetcher for each request; the requested width and height are not passed on.
        return new CompositeFetcher(model, false);
    }

    /**
     * Builds a fresh loader each time; it ignores the other registered factories.
     */
    public static class Factory implements ModelLoaderFactory<ArtSource, InputStream> {
        @Override
        public ModelLoader<ArtSource, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ArtSourceLoader();
        }

        /**
         * The factory keeps no resources, so teardown has nothing to release.
         */
        @Override
        public void teardown() {
        }
    }
}
