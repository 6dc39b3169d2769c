/*
 * Gson model for a response whose "album" key holds the album. Its static helper picks one artwork
 * URL by a fixed size preference.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumInfo {
    private static final String ALBUM = "album";

    @SerializedName(value = ALBUM)
    public LastfmAlbum mAlbum;

    public String getImageUrl() {
        if (mAlbum != null) {
            // Returns null when the album, its image list, or the list's contents are missing.
            if (mAlbum.image != null && !mAlbum.image.isEmpty()) {
                return getBestImageUrl(mAlbum.image);
            }
        }
        return null;
    }

    /**
     * Each size is tried in turn across the whole list, so a list holding "small" and "medium"
     * returns the medium URL. If no size matches, it returns null.
     */
    public static String getBestImageUrl(List<Artwork> artworkList) {
        // image sizes in order of preference
        final String[] SIZES = {"large", "medium", "mega", "extralarge", "", "small"};
        for (String size : SIZES) {
            Artwork artwork = findSize(artworkList, size);
            if (artwork != null) return artwork.mUrl;
        }
        return null;
    }

    private static Artwork findSize(List<Artwork> list, String size) {
        for (int i = 0, count = list.size(); i < count; i++) {
            Artwork artwork = list.get(i);
            // Exact, case-sensitive match; the first matching entry in list order wins.
            if (artwork.mSize.equals(size)) return artwork;
        }
        return null;
    }
}
