/*
 * Artist rows are matched by id and count as unchanged when the name, album count and song count
 * are all equal.
 */
package musicplayer.musicapps.music.mp3player.diff;

import android.text.TextUtils;

import java.util.List;

import musicplayer.musicapps.music.mp3player.model.Artist;

/**
 * An artist row is unchanged while its name and counts are.
 */
public class ArtistDiffCallback extends ListDiffCallback<Artist> {

    public ArtistDiffCallback(List<Artist> newList, List<Artist> oldList) {
        super(newList, oldList);
    }

    @Override
    long idOf(Artist artist) {
        return artist.id;
    }

    @Override
    boolean sameContent(Artist oldArtist, Artist newArtist) {
        // TextUtils.equals accepts null on either side, and two null names count as equal.
        return TextUtils.equals(oldArtist.name, newArtist.name)
                && oldArtist.albumCount == newArtist.albumCount
                && oldArtist.songCount == newArtist.songCount;
    }
}
