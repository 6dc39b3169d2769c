/*
 * Abstraction that provides tag art, album art and a cache key.
 */
package musicplayer.musicapps.music.mp3player.glide;

import java.io.InputStream;

public interface ArtSource {
    InputStream getTagArt();
    InputStream getAlbumArt();
    String getKey();
}
