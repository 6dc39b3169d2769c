/*
 * Holds one track's ids, tags, file path, size, dates, cover URL and play order. Both cursor forms
 * go through one private constructor that reads the same MediaStore column names and differs only
 * in the two date columns. Parceling writes and reads the fields in one fixed order. The ArtSource
 * methods hand the image loader the file's embedded picture, the song's art, and a cache key built
 * from id and cover.
 */
package musicplayer.musicapps.music.mp3player.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.Serializable;
import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.ArtSource;
import musicplayer.musicapps.music.mp3player.glide.ArtStreams;

/**
 * One song, either a MediaStore row (Song(Cursor)) or a row of the app's musics table
 * (fromCursor). Parcelable for the service's broadcasts, Serializable for the tag editor's extras.
 */
public class Song implements Parcelable, Serializable, ArtSource {
    /**
     * The ids stay -1 when the no-argument constructor is used and nothing sets them.
     */
    public long id = -1;
    public long albumId = -1;
    public long artistId = -1;
    public String title;
    public String artist;
    public String album;
    public String path;
    public int duration;
    public int track;
    public long size;
    public long dateAdded;
    public long dateModified;
    public String coverUrl;
    public long playOrder;

    public Song() {
    }

    public Song(long id, long albumId, long artistId, String title, String artist, String album,
                int duration, int track, long size, String path) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.track = track;
        this.size = size;
        this.path = path;
    }

    /**
     * A MediaStore audio row queried with getProjection().
     */
    public Song(Cursor cursor) {
        this(cursor, AudioColumns.DATE_ADDED, AudioColumns.DATE_MODIFIED);
    }

    /**
     * Columns are looked up by name, so their order in the query does not matter, but a missing
     * one throws.
     */
    private Song(Cursor cursor, String dateAddedColumn, String dateModifiedColumn) {
        this(cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns._ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM_ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TITLE)),
                cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST)),
                cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM)),
                cursor.getInt(cursor.getColumnIndexOrThrow(AudioColumns.DURATION)),
                cursor.getInt(cursor.getColumnIndexOrThrow(AudioColumns.TRACK)),
                cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.SIZE)),
                cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.DATA)));
        // The date column names are passed in, because the MediaStore and the musics table name
        // them differently.
        dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(dateAddedColumn));
        dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(dateModifiedColumn));
    }

    public static String[] getProjection() {
        return new String[]{AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ALBUM_ID,
                AudioColumns.ALBUM, AudioColumns.ARTIST_ID, AudioColumns.ARTIST, AudioColumns.DATA,
                AudioColumns.DURATION, AudioColumns.SIZE, AudioColumns.TRACK,
                AudioColumns.DATE_ADDED, AudioColumns.DATE_MODIFIED};
    }

    /**
     * A row of the app's musics table, whose date columns are named data_added and data_modified.
     */
    public static Song fromCursor(Cursor cursor) {
        // Besides the date columns, the musics table must also have cover_url.
        Song song = new Song(cursor, "data_added", "data_modified");
        song.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover_url"));
        return song;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in Song(Parcel) exactly: any reordering shifts
        // every later value.
        dest.writeLong(id);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeInt(track);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeString(coverUrl);
        dest.writeLong(playOrder);
    }

    protected Song(Parcel in) {
        // Arguments are read left to right: three longs, then title, artist and album, then path
        // as the seventh value written. The zeros are placeholders that the lines below overwrite.
        this(in.readLong(), in.readLong(), in.readLong(), in.readString(), in.readString(),
                in.readString(), 0, 0, 0, in.readString());
        duration = in.readInt();
        track = in.readInt();
        size = in.readLong();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        coverUrl = in.readString();
        playOrder = in.readLong();
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    // ---- art for the image loader: the cover or album art first, then the file's embedded picture

    @Override
    public InputStream getTagArt() {
        // Reads the picture embedded in the file at path.
        return ArtStreams.loadEmbeddedArt(path);
    }

    @Override
    public InputStream getAlbumArt() {
        return ArtStreams.loadSongArt(this);
    }

    /**
     * A new cover gives a new key, so an image cached for the old one is not shown.
     */
    @Override
    public String getKey() {
        // For example, id 42 with no cover gives "song_42_null", and setting a cover URL changes
        // the key.
        return "song_" + id + "_" + coverUrl;
    }
}
