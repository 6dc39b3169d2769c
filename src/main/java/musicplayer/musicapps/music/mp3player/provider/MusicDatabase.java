/*
 * Keeps a local SQLite catalogue of songs, albums, album art, artists and genres, and answers the
 * player's lookups against it. createTables builds six tables and an album_info view that groups
 * songs by album id and joins their art. A song's path is unique in musics, and an album_art row
 * shares its _id with the album it belongs to. The upsert methods read what is already stored and
 * pass only what they judge new to the matching save method, which inserts in one transaction and
 * skips rows that break a constraint. Apart from the schema and version methods, which are handed
 * an SQLiteDatabase, each method fetches the shared BriteDatabase from MusicApp.
 */
package musicplayer.musicapps.music.mp3player.provider;

import io.reactivex.Observable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.annimon.stream.Stream;
import com.squareup.sqlbrite2.BriteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.data.QueryMapper;
import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Artist;
import musicplayer.musicapps.music.mp3player.model.Genre;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.utils.FormatUtils;

public class MusicDatabase {

    /**
     * The holder class is loaded only on the first call here, so the single instance is built
     * lazily, and JVM class initialisation makes that build happen once even across threads.
     */
    public static MusicDatabase getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final MusicDatabase INSTANCE = new MusicDatabase();
    }


    // Musics.
    private static final String TABLE_MUSICS                   = "musics";
    /**
     * _id is also the key column name for the genre map, genres and album_art, and saveAlbumArt
     * and getGenreIdByName use this constant in place of their own table's id constant.
     */
    private static final String COLUMN_ID                      = BaseColumns._ID;
    private static final String COLUMN_TITLE                   = AudioColumns.TITLE;
    private static final String COLUMN_ALBUM_ID                = AudioColumns.ALBUM_ID;
    private static final String COLUMN_ALBUM                   = AudioColumns.ALBUM;
    private static final String COLUMN_ARTIST_ID               = AudioColumns.ARTIST_ID;
    private static final String COLUMN_ARTIST                  = AudioColumns.ARTIST;
    private static final String COLUMN_DATA                    = AudioColumns.DATA;
    private static final String COLUMN_DURATION                = AudioColumns.DURATION;
    private static final String COLUMN_SIZE                    = AudioColumns.SIZE;
    private static final String COLUMN_TRACK                   = AudioColumns.TRACK;
    /**
     * These two names are plain local strings, not MediaStore column names, so a cursor over
     * musics must read them through these constants rather than through AudioColumns.
     */
    private static final String COLUMN_DATE_ADDED              = "data_added";
    private static final String COLUMN_DATE_MODIFIED           = "data_modified";
    private static final String COLUMN_COVER_URL               = "cover_url";

    // Genres.
    private static final String TABLE_GENRE_MAP                = "audio_genres_map";
    private static final String COLUMN_GENRE_MAP_AUDIO_ID      = "audio_id";
    private static final String COLUMN_GENRE_MAP_GENRE_ID      = "genre_id";

    private static final String TABLE_GENRES                   = "audio_genres";
    private static final String COLUMN_GENRES_ID               = BaseColumns._ID;
    private static final String COLUMN_GENRES_NAME             = "name";

    // Artists.
    private static final String TABLE_ARTISTS                  = "artists";
    private static final String COLUMN_ARTISTS_ID              = BaseColumns._ID;
    private static final String COLUMN_ARTISTS_ARTIST          = "artist";

    // Albums.
    private static final String TABLE_ALBUMS                   = "albums";
    private static final String COLUMN_ALBUMS_ID               = BaseColumns._ID;
    private static final String COLUMN_ALBUMS_ALBUM            = "album";

    // Album arts.
    private static final String TABLE_ALBUM_ART                = "album_art";
    /**
     * An album_art row has no album column of its own; its _id is the album's id, so art is found
     * by album id alone.
     */
    private static final String COLUMN_ALBUM_ART_ALBUM_ID      = BaseColumns._ID;
    /**
     * album_art holds the art value given with the album when it is saved, while
     * modified_album_art holds an image path set later through setModifiedAlbumArt; both sit side
     * by side in one row.
     */
    private static final String COLUMN_ALBUM_ART_RAW           = "album_art";
    private static final String COLUMN_ALBUM_ART_MODIFIED      = "modified_album_art";

    // Album info.
    private static final String VIEW_ALBUM_INFORMATION         = "album_info";
    /**
     * The view renames musics.album_id to _id, which is why the album queries below can select
     * COLUMN_ALBUMS_ID from album_info and get an album id back.
     */
    private static final String COLUMN_ALBUM_INFO_ALBUM_ID      = AudioColumns.ALBUM_ID;
    private static final String COLUMN_ALBUM_INFO_ARTIST       = AudioColumns.ARTIST;
    private static final String COLUMN_ALBUM_INFO_ARTIST_ID    = AudioColumns.ARTIST_ID;

    private MusicDatabase() {}

    /**
     * The view is created last, after musics and album_art, the tables it selects from. Each table
     * statement uses IF NOT EXISTS, but the view statement does not, so running this where
     * album_info already exists makes execSQL throw.
     */
    public void createTables(SQLiteDatabase db) {
        createMusicsTable(db);
        createAlbumsTable(db);
        createAlbumArtTable(db);
        createArtistsTable(db);
        createGenresTable(db);
        createGenresMapTable(db);
        createAlbumInfoView(db);
    }

    /**
     * Each row links one song id to one genre id. The table-level UNIQUE ... ON CONFLICT IGNORE
     * makes a repeated (audio_id, genre_id) pair a silent no-op for inserts and updates that name
     * no conflict rule of their own, so a song can hold several genres but never the same one
     * twice.
     */
    private void createGenresMapTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_GENRE_MAP);
        builder.append("(");
        builder.append(COLUMN_ID);
        builder.append(" INTEGER PRIMARY KEY, ");
        builder.append(COLUMN_GENRE_MAP_AUDIO_ID);
        builder.append(" INTEGER NOT NULL, ");
        builder.append(COLUMN_GENRE_MAP_GENRE_ID);
        builder.append(" INTEGER NOT NULL,");
        builder.append("UNIQUE (");
        builder.append(COLUMN_GENRE_MAP_AUDIO_ID);
        builder.append(",");
        builder.append(COLUMN_GENRE_MAP_GENRE_ID);
        builder.append(") ON CONFLICT IGNORE)");

        db.execSQL(builder.toString());
    }

    /**
     * Genre names are NOT NULL but not unique, so the same name can be stored twice; upsertGenres
     * filters out known names before inserting.
     */
    private void createGenresTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_GENRES);
        builder.append("(");
        builder.append(COLUMN_ID);
        builder.append(" INTEGER PRIMARY KEY, ");
        builder.append(COLUMN_GENRES_NAME);
        builder.append(" TEXT NOT NULL)");

        db.execSQL(builder.toString());
    }

    /**
     * Artist names are neither unique nor required, so duplicates are kept out only by the
     * filtering in upsertArtists.
     */
    private void createArtistsTable(SQLiteDatabase db) {

        StringBuilder createQuery = new StringBuilder();
        createQuery.append("CREATE TABLE IF NOT EXISTS ");
        createQuery.append(TABLE_ARTISTS);
        createQuery.append(" (");
        createQuery.append(COLUMN_ARTISTS_ID);
        createQuery.append(" INTEGER PRIMARY KEY, ");
        createQuery.append(COLUMN_ARTISTS_ARTIST);
        createQuery.append(" TEXT, ");
        createQuery.append("artist_art");
        createQuery.append(" TEXT");
        createQuery.append(")");

        db.execSQL(createQuery.toString());
    }

    /**
     * Album rows hold only an id and a name; the artist of an album is known only through the
     * songs that point at it, via album_info.
     */
    private void createAlbumsTable(SQLiteDatabase db) {
        StringBuilder createQuery = new StringBuilder();
        createQuery.append("CREATE TABLE IF NOT EXISTS ");
        createQuery.append(TABLE_ALBUMS);
        createQuery.append(" (");
        createQuery.append(COLUMN_ALBUMS_ID);
        createQuery.append(" INTEGER PRIMARY KEY, ");
        createQuery.append(COLUMN_ALBUMS_ALBUM);
        createQuery.append(" TEXT");
        createQuery.append(")");

        db.execSQL(createQuery.toString());
    }

    /**
     * The _id here is the album id rather than a counter of its own, so every writer supplies it:
     * saveAlbums, setModifiedAlbumArt and getOrCreateAlbum all put it explicitly.
     */
    private void createAlbumArtTable(SQLiteDatabase db) {
        StringBuilder createQuery = new StringBuilder();
        createQuery.append("CREATE TABLE IF NOT EXISTS ");
        createQuery.append(TABLE_ALBUM_ART);
        createQuery.append(" (");
        createQuery.append(COLUMN_ALBUM_ART_ALBUM_ID);
        createQuery.append(" INTEGER PRIMARY KEY, ");
        createQuery.append(COLUMN_ALBUM_ART_RAW);
        createQuery.append(" TEXT,");
        createQuery.append(COLUMN_ALBUM_ART_MODIFIED);
        createQuery.append(" TEXT");
        createQuery.append(")");

        db.execSQL(createQuery.toString());
    }

    private void createAlbumInfoView(SQLiteDatabase db) {
        // GROUP BY album_id yields one row per album that at least one song points at. album,
        // artist and artist_id are not aggregated, so SQLite takes them from one of that album's
        // songs, and an album with songs by two artists shows only one of them. Albums with no
        // songs are absent from the view even when the albums table holds them.
        String createAlbumInfoView = "CREATE VIEW "
                + VIEW_ALBUM_INFORMATION
                + " AS "
                + "SELECT "
                + TABLE_MUSICS + "." + COLUMN_ALBUM_INFO_ALBUM_ID + " AS " + MediaStore.Audio.Albums._ID + ", "
                + COLUMN_ALBUM + ", "
                + COLUMN_ALBUM_INFO_ARTIST + ", "
                + COLUMN_ALBUM_INFO_ARTIST_ID + ", "
                + COLUMN_ALBUM_ART_RAW + ", "
                + COLUMN_ALBUM_ART_MODIFIED
                + " FROM "
                + TABLE_MUSICS
                + " LEFT OUTER JOIN "
                + TABLE_ALBUM_ART
                + " ON "
                + TABLE_MUSICS + "." + COLUMN_ALBUM_INFO_ALBUM_ID + "=" + TABLE_ALBUM_ART + "." + COLUMN_ALBUM_ART_ALBUM_ID
                + " GROUP BY "
                + TABLE_MUSICS + "." + COLUMN_ALBUM_INFO_ALBUM_ID;

        db.execSQL(createAlbumInfoView);
    }

    /**
     * The path column is UNIQUE and saveMusics inserts with CONFLICT_IGNORE, so a song whose path
     * is already stored is skipped rather than duplicated. album_id and artist_id are NOT NULL;
     * saveMusics may store -1 there when no local id was found.
     */
    private void createMusicsTable(SQLiteDatabase db) {
        StringBuilder createQuery = new StringBuilder();
        createQuery.append("CREATE TABLE IF NOT EXISTS ");
        createQuery.append(TABLE_MUSICS);
        createQuery.append(" (");
        createQuery.append(COLUMN_ID);
        createQuery.append(" INTEGER PRIMARY KEY, ");
        createQuery.append(COLUMN_TITLE);
        createQuery.append(" TEXT, ");
        createQuery.append(COLUMN_ALBUM_ID);
        createQuery.append(" INTEGER NOT NULL, ");
        createQuery.append(COLUMN_ALBUM);
        createQuery.append(" TEXT, ");
        createQuery.append(COLUMN_ARTIST_ID);
        createQuery.append(" INTEGER NOT NULL, ");
        createQuery.append(COLUMN_ARTIST);
        createQuery.append(" TEXT, ");
        createQuery.append(COLUMN_DATA);
        createQuery.append(" TEXT UNIQUE, ");
        createQuery.append(COLUMN_DURATION);
        createQuery.append(" INTEGER DEFAULT 0, ");
        createQuery.append(COLUMN_SIZE);
        createQuery.append(" INTEGER, ");
        createQuery.append(COLUMN_TRACK);
        createQuery.append(" INTEGER, ");
        createQuery.append(COLUMN_DATE_ADDED);
        createQuery.append(" INTEGER, ");
        createQuery.append(COLUMN_DATE_MODIFIED);
        createQuery.append(" INTEGER, ");
        createQuery.append(COLUMN_COVER_URL);
        createQuery.append(" TEXT");
        createQuery.append(")");

        db.execSQL(createQuery.toString());
    }

    /**
     * Writes all songs in one transaction and returns true once it commits. An exception skips
     * markSuccessful, so end() rolls the whole batch back and the exception reaches the caller.
     * When saveId is false, the albumId and artistId fields of the caller's Song objects are
     * overwritten with ids found in the local tables, or -1 when none match.
     */
    public boolean saveMusics(List<Song> musics, boolean saveId) {

        BriteDatabase db = MusicApp.getInstance().getDatabase();

        BriteDatabase.Transaction t = db.newTransaction();
        try {
            for (Song music : musics) {
                ContentValues values = new ContentValues();
                // With saveId the song keeps its own id and its album and artist ids unchanged;
                // without it _id is left out, so SQLite assigns a new one.
                if (saveId) {
                    values.put(COLUMN_ID, music.id);
                } else {
                    // The album lookup passes false, so it may fall back to a name-only match in
                    // albums; see getAlbumId.
                    music.albumId = getAlbumId(music.album, music.artist, false);
                    music.artistId = getArtistId(music.artist);
                }
                values.put(COLUMN_TITLE, music.title);
                values.put(COLUMN_ALBUM_ID, music.albumId);
                values.put(COLUMN_ALBUM, music.album);
                values.put(COLUMN_ARTIST_ID, music.artistId);
                values.put(COLUMN_ARTIST, music.artist);
                values.put(COLUMN_DATA, music.path);
                values.put(COLUMN_DURATION, music.duration);
                values.put(COLUMN_SIZE, music.size);
                values.put(COLUMN_TRACK, music.track);
                values.put(COLUMN_DATE_ADDED, music.dateAdded);
                values.put(COLUMN_DATE_MODIFIED, music.dateModified);
                values.put(COLUMN_COVER_URL, music.coverUrl);

                // CONFLICT_IGNORE makes a repeated path, or with saveId a repeated _id, skip just
                // that song; the rest of the batch still goes in.
                db.insert(TABLE_MUSICS, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            t.markSuccessful();
        } finally {
            t.end();
        }

        return true;
    }

    /**
     * Returns the songs from the given list that are not yet stored: a song is kept when no stored
     * path equals its path and its file exists on disk. For example, with input paths a, b and c,
     * where b is stored and c is missing from disk, only a comes back.
     */
    public List<Song> getExistingMusics(List<Song> filesListOnDevice) {
        // An empty list, a null cursor and an empty table each return the input unchanged, so in
        // those cases the file existence check is skipped as well.
        if (filesListOnDevice.isEmpty()) {
            return filesListOnDevice;
        }
        Cursor cursor = MusicApp.getInstance().getDatabase().query("SELECT " + COLUMN_DATA + " FROM " + TABLE_MUSICS);

        if (cursor == null) {
            return filesListOnDevice;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return filesListOnDevice;
        }

        List<String> allMusicPaths = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                String file = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA));
                allMusicPaths.add(file);
            }
        } finally {
            cursor.close();
        }

        // Each input song is compared against every stored path, so the work grows with input size
        // times table size; the path comparison is exact and case-sensitive.
        return Stream.of(filesListOnDevice)
                .filterNot(input -> Stream.of(allMusicPaths).anyMatch(path -> path.equals(input.path))).filter(
                        input -> new File(input.path).exists()).toList();
    }

    /**
     * Inserts every given song without first removing those already stored; songs with a stored
     * path are dropped by the UNIQUE path constraint. On an empty table the songs keep their own
     * ids; otherwise new ids are assigned and album and artist ids are looked up locally. Returns
     * false only when the cursor is null.
     */
    public boolean upsertMusics(List<Song> musics) {
        if (musics.isEmpty()) {
            return true;
        }

        // Only the row count is used here; the paths themselves are not read.
        Cursor cursor = MusicApp.getInstance().getDatabase().query("SELECT " + COLUMN_DATA + " FROM " + TABLE_MUSICS);

        if (cursor == null) {
            return false;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return saveMusics(musics, true);
        }
        cursor.close();
        return saveMusics(musics, false);
    }


    /**
     * Finds the row by path, so the path itself cannot be changed through this method, and _id is
     * written too, so the stored id becomes music.id. date_modified is stamped with the current
     * time in seconds, for example 1234567 ms becomes 1234, and music.dateModified is not used.
     * Returns true if at least one row matched.
     */
    public boolean updateMusic(Song music) {
        BriteDatabase db = MusicApp.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, music.id);
        values.put(COLUMN_TITLE, music.title);
        values.put(COLUMN_ALBUM_ID, music.albumId);
        values.put(COLUMN_ALBUM, music.album);
        values.put(COLUMN_ARTIST_ID, music.artistId);
        values.put(COLUMN_ARTIST, music.artist);
        values.put(COLUMN_DATA, music.path);
        values.put(COLUMN_DURATION, music.duration);
        values.put(COLUMN_SIZE, music.size);
        values.put(COLUMN_TRACK, music.track);
        values.put(COLUMN_DATE_ADDED, music.dateAdded);
        values.put(COLUMN_DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(COLUMN_COVER_URL, music.coverUrl);

        // With CONFLICT_REPLACE, if music.id is already the _id of a different song, SQLite
        // deletes that other row so this update can take the id.
        return db.update(TABLE_MUSICS, values, SQLiteDatabase.CONFLICT_REPLACE, COLUMN_DATA + " = ?",
                music.path) > 0;
    }

    /**
     * The Observable re-runs the query and emits a fresh list each time musics is written through
     * BriteDatabase, not just once.
     */
    public Observable<List<Song>> getAllMusics() {
        BriteDatabase db = MusicApp.getInstance().getDatabase();
        String sql = "SELECT * FROM " + TABLE_MUSICS;

        return QueryMapper.mapToList(db.createQuery(TABLE_MUSICS, sql),
                cursor -> Song.fromCursor(cursor));
    }

    /**
     * Errors while reading are printed and the paths read so far are returned; a null cursor gives
     * an empty list.
     */
    public List<String> getAllMusicPaths() {
        Cursor cursor = MusicApp.getInstance().getDatabase().query("SELECT " + COLUMN_DATA + " FROM " + TABLE_MUSICS);

        List<String> musicPaths = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String file = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));
                    musicPaths.add(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return musicPaths;
    }

    /**
     * With saveId, an _id that is already taken makes the insert skip that genre; without it, each
     * name gets a new id. Returns true unless an exception escapes, which rolls the batch back.
     */
    public boolean saveGenres(List<Genre> genres, boolean saveId) {
        if (genres.isEmpty()) {
            return true;
        }

        BriteDatabase db = MusicApp.getInstance().getDatabase();

        BriteDatabase.Transaction t = db.newTransaction();
        try {

            for (Genre genre : genres) {
                ContentValues contentValues = new ContentValues();
                if (saveId) {
                    contentValues.put(COLUMN_GENRES_ID, genre.id);
                }
                contentValues.put(COLUMN_GENRES_NAME, genre.name);
                db.insert(TABLE_GENRES, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
            t.markSuccessful();
        } finally {
            t.end();
        }

        return true;
    }

    /**
     * Names are compared ignoring case, so with "Rock" stored, an input of "rock" and "Jazz" saves
     * only "Jazz", under a new id. On an empty table every genre is saved with its own id; a null
     * cursor returns false.
     */
    public boolean upsertGenres(List<Genre> genres) {
        if (genres.isEmpty()) {
            return true;
        }
        String getExistingQuery = "SELECT " + COLUMN_GENRES_NAME + " FROM " + TABLE_GENRES;

        Cursor cursor = MusicApp.getInstance().getDatabase().query(getExistingQuery);
        if (cursor == null) {
            return false;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return saveGenres(genres, true);

        }
        List<String> allGenreNames = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_GENRES_NAME));

                allGenreNames.add(name);
            }
        } finally {
            cursor.close();
        }

        List<Genre> newGenres = Stream.of(genres).filterNot(input -> Stream.of(allGenreNames)
                .anyMatch(name -> name.equalsIgnoreCase(input.name))).toList();
        return saveGenres(newGenres, false);
    }

    /**
     * Each pair is (song id, genre id). A pair already present is dropped by the table's UNIQUE
     * rule, so calling this again with the same list adds nothing.
     */
    public boolean saveGenreMaps(List<Pair<Integer, Integer>> audioIdGenreId) {
        if (audioIdGenreId.isEmpty()) {
            return true;
        }

        BriteDatabase db = MusicApp.getInstance().getDatabase();

        BriteDatabase.Transaction t = db.newTransaction();
        try {
            ContentValues values;
            for (Pair<Integer, Integer> item : audioIdGenreId) {
                values = new ContentValues();

                values.put(COLUMN_GENRE_MAP_AUDIO_ID, item.first);
                values.put(COLUMN_GENRE_MAP_GENRE_ID, item.second);

                db.insert(TABLE_GENRE_MAP, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            t.markSuccessful();
        } finally {
            t.end();
        }

        return true;
    }

    /**
     * Same pattern as saveGenres, applied to artist names.
     */
    public boolean saveArtists(List<Artist> artists, boolean saveId) {
        if (artists.isEmpty()) {
            return true;
        }

        BriteDatabase db = MusicApp.getInstance().getDatabase();
        ContentValues values;

        BriteDatabase.Transaction t = db.newTransaction();
        try {
            for (Artist item : artists) {
                values = new ContentValues();
                if (saveId) {
                    values.put(COLUMN_ARTISTS_ID, item.id);
                }
                values.put(COLUMN_ARTISTS_ARTIST, item.name);

                db.insert(TABLE_ARTISTS, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            t.markSuccessful();
        } finally {
            t.end();
        }

        return true;
    }

    /**
     * Stored names are matched ignoring case, so an artist already present under different
     * capitals is not added again. getArtistId compares exactly, so a lookup by the other spelling
     * returns -1.
     */
    public boolean upsertArtists(List<Artist> artists) {
        if (artists.isEmpty()) {
            return true;
        }

        String query = "SELECT " + COLUMN_ARTISTS_ARTIST + " FROM " + TABLE_ARTISTS;
        Cursor cursor = MusicApp.getInstance().getDatabase().query(query);

        if (cursor == null) {
            return false;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return saveArtists(artists, true);
        }
        List<String> names = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ARTISTS_ARTIST));
                names.add(name);
            }
        } finally {
            cursor.close();
        }

        List<Artist> newArtists = Stream.of(artists).filterNot(input -> Stream.of(names)
                .anyMatch(name -> name.equalsIgnoreCase(input.name))).toList();

        return saveArtists(newArtists, false);
    }

    /**
     * Each art row is keyed by the album's own id when saveId is set, even if that album row
     * already existed, else by the id the album insert returned, so album_art._id equals
     * albums._id. No art row is written when albumArt is null or empty.
     */
    public boolean saveAlbums(List<Album> albums, boolean saveId) {
        if (albums.isEmpty()) {
            return true;
        }

        BriteDatabase db = MusicApp.getInstance().getDatabase();
        ContentValues values;

        BriteDatabase.Transaction t = db.newTransaction();
        try {
            for (Album album : albums) {
                values = new ContentValues();
                if (saveId) {
                    values.put(COLUMN_ALBUMS_ID, album.id);
                }
                values.put(COLUMN_ALBUMS_ALBUM, album.album);

                long id = db.insert(TABLE_ALBUMS, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
                if (!TextUtils.isEmpty(album.albumArt)) {
                    values = new ContentValues();
                    values.put(COLUMN_ALBUM_ART_ALBUM_ID, saveId ? album.id : id);
                    values.put(COLUMN_ALBUM_ART_RAW, album.albumArt);

                    // An art row that already exists for that id is kept unchanged, since this
                    // insert is ignored too; changing stored art goes through saveAlbumArt
                    // instead.
                    db.insert(TABLE_ALBUM_ART, values,
                            SQLiteDatabase.CONFLICT_IGNORE);
                }

            }
            t.markSuccessful();
        } finally {
            t.end();
        }

        return true;
    }

    /**
     * Splits the input into albums not yet stored and stored albums whose art differs, inserts the
     * first group, then rewrites art for the second. Stored albums come from album_info, so only
     * albums that some song points at count as stored; an albums row with no songs is not seen,
     * and a matching input is inserted again as a new row.
     */
    public boolean upsertAlbums(List<Album> albums) {
        if (albums.isEmpty()) {
            return true;
        }

        String query = "SELECT " + COLUMN_ALBUMS_ID + "," + COLUMN_ALBUMS_ALBUM + "," +
                COLUMN_ALBUM_ART_RAW + "," + COLUMN_ALBUM_INFO_ARTIST
                + " FROM " + VIEW_ALBUM_INFORMATION;
        Cursor cursor = MusicApp.getInstance().getDatabase().query(query);

        if (cursor == null) {
            return false;
        }

        // The view is empty whenever musics is, and then every input album is saved under its own
        // id.
        if (cursor.getCount() == 0) {
            cursor.close();
            return saveAlbums(albums, true);
        }
        List<Album> allAlbums = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ALBUMS_ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUMS_ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUM_INFO_ARTIST));

                Album album = new Album(id, name, artist, 0, 0, 0);
                album.albumArt = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUM_ART_RAW));
                allAlbums.add(album);
            }
        } finally {
            cursor.close();
        }

        // An input album counts as new when no stored album has the same name and the same artist,
        // both compared with FormatUtils.equalsNullable.
        List<Album> newAlbums = Stream.of(albums).filterNot(input -> Stream.of(allAlbums)
                .anyMatch(stored -> (FormatUtils.equalsNullable(stored.album, input.album)
                        && FormatUtils.equalsNullable(stored.artist, input.artist)))).toList();
        // The filter also copies the input's art into the stored album object. anyMatch stops at
        // the first input that matches and differs, so when two inputs name the same album with
        // different art the earlier wins: with stored art x and inputs giving y then z, y is
        // written.
        List<Album> albumsToUpdateArt = Stream.of(allAlbums).filter(allAlbum -> Stream
                .of(albums).anyMatch(input -> {

                    if (FormatUtils.equalsNullable(allAlbum.album, input.album)
                            && FormatUtils.equalsNullable(allAlbum.artist, input.artist)) {

                        if (!FormatUtils.equalsNullable(allAlbum.albumArt, input.albumArt)) {
                            allAlbum.albumArt = input.albumArt;
                            return true;
                        }
                    }
                    return false;
                })).toList();

        // saveAlbums only returns true or throws, so saveAlbumArt runs after every insert batch
        // that commits.
        if (saveAlbums(newAlbums, false)) {
            return saveAlbumArt(albumsToUpdateArt);
        }
        return false;
    }

    /**
     * Rewrites album_art for stored albums whose art differs from a matching input, using the same
     * matching as upsertAlbums, but never inserts albums. Returns false on null or empty input, a
     * null cursor, or an album_info with no rows.
     */
    public boolean updateAlbumArt(List<Album> albums) {
        if (albums == null || albums.isEmpty()) {
            return false;
        }

        String query = "SELECT " + COLUMN_ALBUMS_ID + ","
                + COLUMN_ALBUMS_ALBUM + ","
                + COLUMN_ALBUM_INFO_ARTIST + ","
                + COLUMN_ALBUM_ART_RAW
                + " FROM " + VIEW_ALBUM_INFORMATION;
        Cursor cursor = MusicApp.getInstance().getDatabase().query(query);

        if (cursor == null) {
            return false;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }
        List<Album> allAlbums = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ALBUMS_ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUMS_ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUM_INFO_ARTIST));
                String art = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUM_ART_RAW));

                Album album = new Album(id, name, artist, 0, 0, 0);
                album.albumArt = art;
                allAlbums.add(album);
            }
        } finally {
            cursor.close();
        }

        List<Album> albumsToUpdateArt = Stream.of(allAlbums).filter(allAlbum -> Stream
                .of(albums).anyMatch(input -> {
                    if (FormatUtils.equalsNullable(allAlbum.album, input.album)
                            && FormatUtils.equalsNullable(allAlbum.artist, input.artist)) {

                        if (!FormatUtils.equalsNullable(allAlbum.albumArt, input.albumArt)) {
                            allAlbum.albumArt = input.albumArt;
                            return true;
                        }
                    }
                    return false;
                })).toList();

        return saveAlbumArt(albumsToUpdateArt);
    }

    /**
     * Updates album_art by album id and never inserts, so an album without an art row gets no art
     * here. Per-row update counts are not checked, and true is returned after commit. Only the
     * album_art column is written; modified_album_art stays as it is.
     */
    private boolean saveAlbumArt(List<Album> albums) {
        if (albums.isEmpty()) {
            return true;
        }

        ContentValues values;
        BriteDatabase db = MusicApp.getInstance().getDatabase();

        BriteDatabase.Transaction t = db.newTransaction();
        try {
            for (Album album : albums) {
                values = new ContentValues();
                values.put(COLUMN_ALBUM_ART_RAW, album.albumArt);

                db.update(TABLE_ALBUM_ART, values,
                        COLUMN_ID + "= ?", album.id + "");
            }
            t.markSuccessful();
        } finally {
            t.end();
        }

        return true;
    }

    /**
     * Stores imagePath in modified_album_art, leaving album_art untouched. Returns false for a
     * null path, a file that is missing or unreadable, a null cursor, or a write that changes no
     * row; exceptions during the write are printed, not thrown.
     */
    public boolean setModifiedAlbumArt(int albumId, String imagePath) {
        boolean result = false;
        if (imagePath == null) {
            return result;
        }
        File file = new File(imagePath);
        if (!file.exists() || !file.canRead()) {
            return result;
        }
        BriteDatabase db = MusicApp.getInstance().getDatabase();
        Cursor cursor = db.query("SELECT * FROM " + TABLE_ALBUM_ART + " WHERE "
                + COLUMN_ALBUM_ART_ALBUM_ID + "= ?", albumId + "");

        if (cursor == null) {
            return false;
        }

        try {
            // When no art row exists yet for this album, insert one carrying only the id and the
            // modified path; otherwise update just that column.
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ALBUM_ART_MODIFIED, imagePath);
                values.put(COLUMN_ALBUM_ART_ALBUM_ID, albumId);

                long id = db.insert(TABLE_ALBUM_ART, values);
                if (id > 0) {
                    result = true;
                }
            } else {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ALBUM_ART_MODIFIED, imagePath);

                int num = db.update(TABLE_ALBUM_ART, values, COLUMN_ALBUM_ART_ALBUM_ID
                        + "= ?", albumId + "");
                if (num > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return result;
    }


    /**
     * Matches the name exactly and case-sensitively, treating an empty or null name as
     * MediaStore.UNKNOWN_STRING, and returns the first matching _id or -1. Names can repeat, so
     * which id comes first is up to SQLite.
     */
    public long getArtistId(String artist) {
        long id = -1;
        if (TextUtils.isEmpty(artist)) {
            artist = MediaStore.UNKNOWN_STRING;
        }

        BriteDatabase db = MusicApp.getInstance().getDatabase();

        Cursor cursor = db.query("SELECT * FROM " + TABLE_ARTISTS + " WHERE "
                + COLUMN_ARTISTS_ARTIST + " = ?", artist);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ARTISTS_ID));
                }
            } finally {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Returns the id getArtistId finds; otherwise inserts the name and returns the new row id,
     * which is -1 if the insert is ignored.
     */
    public long getOrCreateArtistId(String artist) {
        if (TextUtils.isEmpty(artist)) {
            artist = MediaStore.UNKNOWN_STRING;
        }

        long id = getArtistId(artist);
        if (id != -1) {
            return id;
        }

        BriteDatabase db = MusicApp.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ARTISTS_ARTIST, artist);

        return db.insert(TABLE_ARTISTS, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * First looks in album_info for the name and the artist together, each defaulting to
     * MediaStore.UNKNOWN_STRING when empty. If that misses and saveAlbumId is false, it falls back
     * to the albums table by name alone. This fallback finds albums no song points at yet, but it
     * ignores the artist: with "Hits" stored once, a lookup of "Hits" by any artist returns that
     * id.
     */
    public long getAlbumId(String album, String artist, boolean saveAlbumId) {
        if (TextUtils.isEmpty(album)) {
            album = MediaStore.UNKNOWN_STRING;
        }

        if (TextUtils.isEmpty(artist)) {
            artist = MediaStore.UNKNOWN_STRING;
        }

        BriteDatabase db = MusicApp.getInstance().getDatabase();

        int id = -1;
        Cursor cursor = db.query("SELECT * FROM " + VIEW_ALBUM_INFORMATION + " WHERE "
                + COLUMN_ALBUMS_ALBUM + " = ? AND " + COLUMN_ALBUM_INFO_ARTIST + " = ?", album, artist);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ALBUMS_ID));
                }
            } finally {
                cursor.close();
            }
        }
        // With saveAlbumId true, a miss in the view returns -1 straight away; getOrCreateAlbumId
        // and getOrCreateAlbum insert a new album on that -1.
        if (id != -1 || saveAlbumId) {
            return id;
        }
        Cursor albumCursor = db.query("SELECT * FROM " + TABLE_ALBUMS + " WHERE "
                + COLUMN_ALBUMS_ALBUM + " = ?", album);
        if (albumCursor != null) {
            try {
                if (albumCursor.moveToNext()) {
                    id = albumCursor.getInt(albumCursor.getColumnIndexOrThrow(COLUMN_ALBUMS_ID));
                }
            } finally {
                albumCursor.close();
            }
        }

        return id;
    }

    /**
     * Because getAlbumId is called with true there is no name-only fallback, so a name already in
     * albums without a matching song and artist gets a second albums row here. Returns the
     * existing id or the new row id.
     */
    public long getOrCreateAlbumId(String album, String artist) {
        if (TextUtils.isEmpty(album)) {
            album = MediaStore.UNKNOWN_STRING;
        }

        long id = getAlbumId(album, artist, true);
        if (id != -1) {
            return id;
        }

        BriteDatabase db = MusicApp.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ALBUMS_ALBUM, album);

        return db.insert(TABLE_ALBUMS, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Creates the album and copies the art row stored under album.id to the new id, both in one
     * transaction. An exception is printed, the transaction is rolled back and -1 is returned.
     */
    public long getOrCreateAlbum(Album album) {

        String albumName = album.album;
        String artistName = album.artist;

        if (TextUtils.isEmpty(albumName)) {
            albumName = MediaStore.UNKNOWN_STRING;
        }

        long id = getAlbumId(albumName, artistName, true);
        if (id != -1) {
            return id;
        }
        long newId = 0;
        BriteDatabase db = MusicApp.getInstance().getDatabase();
        BriteDatabase.Transaction t = db.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ALBUMS_ALBUM, albumName);
            // The art is then read from the row stored under album.id, the id the caller's Album
            // carries, and copied under newId; the row under album.id is left in place.
            newId = db.insert(TABLE_ALBUMS, values, SQLiteDatabase.CONFLICT_IGNORE);

            // Also save album art for the new id.
            Cursor cursor = db.query("SELECT * FROM " + TABLE_ALBUM_ART + " WHERE "
                    + COLUMN_ALBUM_ART_ALBUM_ID + " = ?", album.id + "");
            String albumArt = null;
            String modified = null;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    albumArt = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUM_ART_RAW));
                    modified = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUM_ART_MODIFIED));

                }
                cursor.close();
            }

            // An art row for newId is inserted even when nothing was found, holding just the id,
            // so the new album always gets an album_art row.
            values = new ContentValues();
            values.put(COLUMN_ALBUM_ART_ALBUM_ID, newId);
            if (!TextUtils.isEmpty(albumArt)) {
                values.put(COLUMN_ALBUM_ART_RAW, albumArt);
            }
            if (!TextUtils.isEmpty(modified)) {
                values.put(COLUMN_ALBUM_ART_MODIFIED, modified);
            }

            db.insert(TABLE_ALBUM_ART, values);

            t.markSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            newId = -1;
        } finally {
            t.end();
        }
        return newId;
    }


    /**
     * An empty or null name gives -1 without touching the database. The lookup is exact and
     * case-sensitive, unlike upsertGenres; a miss inserts the name and returns the new row id
     * narrowed to int.
     */
    public int getOrCreateGenreId(String genre) {
        if (TextUtils.isEmpty(genre)) {
            return -1;
        }

        int id = getGenreIdByName(genre);
        if (id != -1) {
            return id;
        }

        BriteDatabase db = MusicApp.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_GENRES_NAME, genre);

        return (int) db.insert(TABLE_GENRES, values, SQLiteDatabase.CONFLICT_IGNORE);
    }


    /**
     * Emits the whole genre list again each time audio_genres is written through BriteDatabase.
     */
    public Observable<List<Genre>> getAllGenres() {
        BriteDatabase db = MusicApp.getInstance().getDatabase();
        String sql = "SELECT * FROM " + TABLE_GENRES;

        return QueryMapper.mapToList(db.createQuery(TABLE_GENRES, sql),
                cursor -> Genre.fromCursor(cursor));
    }

    /**
     * Joins the map to musics on song id and builds a full Song from each joined row; an empty
     * list comes back when the genre has no songs or the cursor is null.
     */
    public List<Song> getMusicsInGenre(final Context context, final int genreId) {
        List<Song> musics = new ArrayList<>();
        BriteDatabase db = MusicApp.getInstance().getDatabase();

        Cursor cursor = db.query("SELECT * FROM " + TABLE_GENRE_MAP + "," + TABLE_MUSICS
                + " WHERE " + COLUMN_GENRE_MAP_GENRE_ID + " = ?"
                + " AND " + TABLE_GENRE_MAP + "." + COLUMN_GENRE_MAP_AUDIO_ID
                + " == " + TABLE_MUSICS + "." + COLUMN_ID, genreId + "");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    musics.add(Song.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return musics;
    }

    /**
     * Only song ids are filled in: each Song is built from audio_id alone. The list is emitted
     * again whenever audio_genres_map is written, but not when musics changes.
     */
    public Observable<List<Song>> getGenreMusicIds(int genreId) {
        BriteDatabase db = MusicApp.getInstance().getDatabase();

        return QueryMapper.mapToList(db.createQuery(TABLE_GENRE_MAP, "SELECT * FROM " + TABLE_GENRE_MAP + " WHERE "
                + COLUMN_GENRE_MAP_GENRE_ID + " = ?", genreId + ""),
                cursor -> {
                    Song song = new Song();
                    song.id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_GENRE_MAP_AUDIO_ID));
                    return song;
                });
    }

    /**
     * Returns one genre for the song, from the first row found, so a song mapped to several genres
     * yields only one. Because the join test sits in WHERE, map rows whose genre id has no genres
     * row are dropped; with no match the result is a Genre with id -1 and an empty name.
     */
    public Genre getGenreOfMusic(int id) {
        BriteDatabase db = MusicApp.getInstance().getDatabase();

        Cursor cursor = db.query("SELECT * FROM " + TABLE_GENRE_MAP + " LEFT OUTER JOIN "
                + TABLE_GENRES + " WHERE " + COLUMN_GENRE_MAP_AUDIO_ID + " = ?"
                + " AND " + TABLE_GENRE_MAP + "." + COLUMN_GENRE_MAP_GENRE_ID + " ="
                + TABLE_GENRES + "." + COLUMN_GENRES_ID, id + "");
        int gId = -1;
        String gName = "";
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    gId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_GENRE_MAP_GENRE_ID));
                    gName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_GENRES_NAME));
                }
            } finally {
                cursor.close();
            }
        }

        return new Genre(gId, gName, 0);
    }


    /**
     * The loop keeps the last row, but the UNIQUE path allows at most one; -1 when the path is not
     * stored.
     */
    public int getMusicIdByPath(String path) {
        BriteDatabase db = MusicApp.getInstance().getDatabase();

        Cursor cursor = db.query("SELECT " + COLUMN_ID + " FROM " + TABLE_MUSICS + " WHERE "
                + COLUMN_DATA + " = ?", path);
        int id = -1;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
                }
            } finally {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Names are not unique here, so the loop keeps the id of the last matching row SQLite returns;
     * -1 when there is no exact, case-sensitive match.
     */
    public int getGenreIdByName(String genre) {
        BriteDatabase db = MusicApp.getInstance().getDatabase();

        Cursor cursor = db.query("SELECT " + COLUMN_ID + " FROM " + TABLE_GENRES + " WHERE "
                + COLUMN_GENRES_NAME + " = ?", genre);
        int id = -1;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
                }
            } finally {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Replaces the pair oldValue with newValue, each as (song id, genre id). If newValue already
     * exists, the table's ON CONFLICT IGNORE skips the update: with (5,2) and (5,3) stored, moving
     * (5,2) to (5,3) changes nothing and returns false.
     */
    public boolean updateGenreMap(Pair<Integer, Integer> newValue,
                                  Pair<Integer, Integer> oldValue) {

        BriteDatabase db = MusicApp.getInstance().getDatabase();

        ContentValues values;
        values = new ContentValues();

        values.put(COLUMN_GENRE_MAP_AUDIO_ID, newValue.first);
        values.put(COLUMN_GENRE_MAP_GENRE_ID, newValue.second);

        return db.update(TABLE_GENRE_MAP, values,
                COLUMN_GENRE_MAP_AUDIO_ID + " = ? AND "
                        + COLUMN_GENRE_MAP_GENRE_ID + " = ?",
                oldValue.first + "", oldValue.second + "") > 0;
    }


    /**
     * All deletions share one transaction; genre map rows and album rows for the deleted songs are
     * left in place, and a path that is not stored deletes nothing.
     */
    public void deleteMusicsByPaths(List<String> paths) {
        BriteDatabase db = MusicApp.getInstance().getDatabase();
        BriteDatabase.Transaction t = db.newTransaction();
        try {

            for (String path : paths) {
                db.delete(TABLE_MUSICS, COLUMN_DATA + "= ?", path);
            }
            t.markSuccessful();
        } finally {
            t.end();
        }
    }

    /**
     * Points every song with album_id oldId at newId and sets their album text to newName; the
     * albums and album_art tables are not changed. Returns true if any song was updated.
     */
    public boolean updateMusicAlbum(long oldId, long newId, String newName) {
        BriteDatabase db = MusicApp.getInstance().getDatabase();

        String clause = COLUMN_ALBUM_ID + " = ?";

        ContentValues values = new ContentValues();
        values.put(COLUMN_ALBUM_ID, newId);
        values.put(COLUMN_ALBUM, newName);

        return db.update(TABLE_MUSICS, values, clause, oldId + "") > 0;
    }

    /**
     * Same as updateMusicAlbum, for artist_id and artist; the artists table is not changed.
     */
    public boolean updateMusicArtist(long oldId, long newId, String newName) {
        BriteDatabase db = MusicApp.getInstance().getDatabase();

        String clause = COLUMN_ARTIST_ID + " = ?";

        ContentValues values = new ContentValues();
        values.put(COLUMN_ARTIST_ID, newId);
        values.put(COLUMN_ARTIST, newName);

        return db.update(TABLE_MUSICS, values, clause, oldId + "") > 0;
    }


    /**
     * Moves every map row from genre oldId to newId. A row whose song already has newId is skipped
     * by the UNIQUE rule and keeps oldId. Returns true when at least one row changed.
     */
    public boolean updateGenreIdOfMap(int oldId, int newId) {

        BriteDatabase db = MusicApp.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_GENRE_MAP_GENRE_ID, newId);

        return db.update(TABLE_GENRE_MAP, values,
                COLUMN_GENRE_MAP_GENRE_ID + " = ?", oldId + "") > 0;
    }

    /**
     * Emits the album_art rows that have a modified_album_art value, again each time album_art is
     * written; rows holding only album_art are left out.
     */
    public Observable<List<Album>> getAlbumsWithArt() {

        BriteDatabase db = MusicApp.getInstance().getDatabase();


        return QueryMapper.mapToList(db.createQuery(TABLE_ALBUM_ART,
                "SELECT * FROM " + TABLE_ALBUM_ART + " WHERE "
                        + COLUMN_ALBUM_ART_MODIFIED + " IS NOT NULL"),
                cursor -> Album.fromCursor(cursor));
    }

    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

    }

    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
    }
}
