/*
 * Gson model for a response whose "artist" key holds a LastfmArtist. Its static helper picks one
 * artwork URL by a size preference different from the album one.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArtistInfo {
    private static final String ARTIST = "artist";

    @SerializedName(value = ARTIST)
    public LastfmArtist mArtist;

    public String getImageUrl() {
        if (mArtist != null) {
            // Returns null when the artist, its artwork list, or the list's contents are missing.
            if (mArtist.mArtwork != null && !mArtist.mArtwork.isEmpty()) {
                return getBestImageUrl(mArtist.mArtwork);
            }
        }
        return null;
    }

    public static String getBestImageUrl(List<Artwork> artworkList) {
        // image sizes in order of preference
        final String[] SIZES = {"medium", "mega", "extralarge", "large", "", "small"};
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
