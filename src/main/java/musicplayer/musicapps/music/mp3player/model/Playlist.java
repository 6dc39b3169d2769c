package musicplayer.musicapps.music.mp3player.model;

import android.database.Cursor;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import io.reactivex.Observable;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;

/**
 * A playlist: a row of the app's playlist table (type 0 local songs, 1 online tracks) or of the
 * MediaStore's playlists. Negative ids are the automatic lists.
 */
public class Playlist implements Serializable {
    public long id;
    public String name;
    public int type;
    public int count;
    public int order;
    public String artUrl;
    public File artFile;

    public enum PlaylistType {
        NativeList, LastAdded, RecentlyPlayed, TopTracks, RecentlyPlayedOnline;

        public static PlaylistType fromId(long id) {
            if (id == -1) {
                return LastAdded;
            } else if (id == -2) {
                return RecentlyPlayed;
            } else if (id == -3) {
                return TopTracks;
            } else if (id == -4) {
                return RecentlyPlayedOnline;
            }
            return NativeList;
        }
    }

    public Playlist(long id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    /**
     * Reads _id and name, and type, _order and count when the row has them.
     */
    public Playlist(Cursor cursor) {
        this(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")), getInt(cursor, "count"));
        type = getInt(cursor, "type");
        order = getInt(cursor, "_order");
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getInt(index);
    }

    /**
     * The songs in playlist order; emits again when the playlist or the songs change.
     */
    public Observable<List<Song>> observeSongs() {
        return PlaylistStore.getPlaylistSongs(this);
    }

    public Observable<List<Song>> getSongs() {
        return observeSongs();
    }

    public Observable<List<Song>> loadSongs() {
        return observeSongs();
    }
}
