/*
 * Copies the device's MediaStore audio catalogue into MusicDatabase and prunes songs whose files
 * are gone. sync runs a fixed chain: read songs, upsert albums carrying MediaStore album art,
 * upsert artists derived from the songs, upsert the songs, then rebuild genre links. Any upsert
 * returning false ends the chain, so later tables are left as they were. The same Song objects
 * flow through every step, so edits made early, such as the artist placeholder, reach the song
 * upsert. Genre links are translated from MediaStore ids to database ids through song paths and
 * genre names.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Genres;
import android.text.TextUtils;
import android.util.Pair;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Artist;
import musicplayer.musicapps.music.mp3player.model.Genre;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;

public class MediaStoreSync {
  /**
   * With no songs, only album art is refreshed from MediaStore albums; artist, song and genre
   * tables are not touched.
   */
  public static void sync(Context context) {
    List<Song> mediaStoreSongs = querySongs(context);
    if (mediaStoreSongs.isEmpty()) {
      refreshAlbums(context);
      return;
    }

    if (!syncAlbumArt(context, mediaStoreSongs)) {
      return;
    }

    if (!syncSongAlbums(context, mediaStoreSongs)) {
      return;
    }

    if (!updateSongs(mediaStoreSongs)) {
      return;
    }

    syncGenres(context, mediaStoreSongs);
  }

  private static void refreshAlbums(Context context) {
    List<Album> mediaStoreAlbums = queryAlbums(context);
    MusicDatabase.getInstance().updateAlbumArt(mediaStoreAlbums);
  }

  /**
   * Adds the scan flag before anything else, then checks each stored path against the file system;
   * paths whose file no longer exists are deleted from both the music table and playlists, and an
   * empty list is still passed to both.
   */
  public static void removeMissingSongs(Context context) {
    MediaScanGuard.getFlags().add(MediaScanGuard.SCAN_FLAG);
    List<String> dbPaths = MusicDatabase.getInstance().getAllMusicPaths();
    List<String> nonExistPaths = Stream.of(dbPaths)
        .filter(s -> !new File(s).exists()).toList();
    MusicDatabase.getInstance().deleteMusicsByPaths(nonExistPaths);
    PlaylistStore.removeSongsByPaths(context, nonExistPaths);
  }

  /**
   * Upserts artists: one per distinct artistId, with the first song's name kept. Empty artist
   * names become "<unknown>" on the Song itself, so updateSongs later stores the placeholder too.
   * An empty artist list counts as success.
   */
  private static boolean syncSongAlbums(Context context, List<Song> mediaStoreSongs) {
    List<Artist> mediaStoreArtists = Stream.of(mediaStoreSongs).map(song -> {
      if (TextUtils.isEmpty(song.artist)) {
        song.artist = "<unknown>";
      }
      return new Artist(song.artistId, song.artist, 1, 1);
    }).distinctBy(artist -> artist.id).toList();

    if (mediaStoreArtists.isEmpty() ||
        MusicDatabase.getInstance().upsertArtists(mediaStoreArtists)) {
      return true;
    }
    return false;
  }

  /**
   * Albums are built from the song rows, then each takes albumArt from the first MediaStore album
   * with the same id; an album with no match keeps what AlbumBuilder gave it. The upsert result
   * decides whether sync continues.
   */
  private static boolean syncAlbumArt(Context context, List<Song> mediaStoreSongs) {
    List<Album> mediaStoreAlbums = queryAlbums(context);
    List<Album> dbAlbums = AlbumBuilder.buildAlbums(mediaStoreSongs);
    Stream.of(dbAlbums).forEach(album -> {
      Optional<Album> albumArt = Stream.of(mediaStoreAlbums)
          .filter(storeAlbum -> storeAlbum.id == album.id).findFirst();
      if (albumArt.isPresent()) {
        album.albumArt = albumArt.get().albumArt;
      }
    });
    return MusicDatabase.getInstance().upsertAlbums(dbAlbums);
  }

  private static List<Album> queryAlbums(Context context) {
    List<Album> mediaStoreAlbums = new ArrayList<>();
    Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    String[] albumProjection = {Albums._ID, Albums.ALBUM, Albums.ARTIST_ID, Albums.ARTIST,
        Albums.ALBUM_ART};

    Cursor albumCursor = context.getContentResolver().query(
        albumUri,
        albumProjection,
        null, null, null);

    // A null cursor yields an empty list rather than an error.
    if (albumCursor != null) {
      try {
        while (albumCursor.moveToNext()) {
          Album mediaStoreAlbum = new Album(
              albumCursor.getInt(albumCursor.getColumnIndexOrThrow(Albums._ID)),
              albumCursor.getString(albumCursor.getColumnIndexOrThrow(Albums.ALBUM)),
              albumCursor.getString(albumCursor.getColumnIndexOrThrow(Albums.ARTIST)),
              albumCursor.getInt(albumCursor.getColumnIndexOrThrow(Albums.ARTIST_ID)),
              0, 0);
          mediaStoreAlbum.albumArt
              = albumCursor.getString(albumCursor.getColumnIndexOrThrow(Albums.ALBUM_ART));
          mediaStoreAlbums.add(mediaStoreAlbum);
        }
      } catch (Exception e) {
        // A failure mid-read is printed and the albums read so far are returned; the cursor is
        // closed either way.
        e.printStackTrace();
      } finally {
        albumCursor.close();
      }
    }
    return mediaStoreAlbums;
  }

  /**
   * Membership pairs here are (MediaStore song id, MediaStore genre id); an empty genre list ends
   * the method before the database is touched.
   */
  private static void syncGenres(Context context, List<Song> mediaStoreSongs) {
    List<Genre> mediaStoreGenres = queryGenres(context);
    if (mediaStoreGenres.isEmpty()) {
      return;
    }

    MusicDatabase db = MusicDatabase.getInstance();

    // Save the genres that contain known songs
    List<Pair<Integer, Integer>> mediaStoreGenreMembers
        = queryGenreMembers(context, mediaStoreGenres);
    // Keeps pairs whose song is among the synced songs; a genre is upserted only if at least one
    // kept pair points to it, so genres holding only unknown songs are skipped.
    List<Pair<Integer, Integer>> syncSongs = Stream.of(mediaStoreGenreMembers)
        .filter(mediaGenre -> Stream.of(mediaStoreSongs)
            .anyMatch(s -> mediaGenre.first == s.id))
        .toList();
    List<Genre> syncGenres = Stream.of(mediaStoreGenres)
        .filter(
            mediaStoreGenre -> Stream.of(syncSongs).anyMatch(s -> s.second == mediaStoreGenre.id))
        .toList();
    db.upsertGenres(syncGenres);
    logPairs(mediaStoreGenreMembers, "Map in MediaStore");

    // Save genre map to db
    List<Song> syncDbSongs = Stream.of(mediaStoreSongs).filter(e -> Stream.of(syncSongs)
        .anyMatch(s -> s.first == e.id))
        .toList();
    // Maps each synced song's MediaStore id to its database id, found by path; -1 means the path
    // is not in the database and that song is left out of the map.
    List<Pair<Integer, Integer>> songIdMap = new ArrayList<>();
    for (Song song : syncDbSongs) {
      int id = db.getMusicIdByPath(song.path);
      if (id == -1) {
        continue;
      }
      songIdMap.add(Pair.create((int) song.id, id));
    }
    logPairs(songIdMap, "Song id map");

    List<Genre> genreIdMaps = Stream.of(syncGenres).filter(e -> Stream.of(mediaStoreGenreMembers)
        .anyMatch(s -> s.second == e.id))
        .toList();
    // Maps MediaStore genre ids to database ids by genre name, skipping names the lookup reports
    // as -1.
    List<Pair<Integer, Integer>> genreIdMap = new ArrayList<>();
    for (Genre genre : genreIdMaps) {
      int id = db.getGenreIdByName(genre.name);
      if (id == -1) {
        continue;
      }
      genreIdMap.add(Pair.create(genre.id, id));
    }
    logPairs(genreIdMap, "Genre id map");

    // Translates each membership pair through both maps. Example: pair (42, 7), with song 42
    // mapped to 3 and genre 7 mapped to 5, becomes (3, 5); a pair missing from either map yields
    // null and is dropped by withoutNulls.
    List<Pair<Integer, Integer>> genreMaps = Stream.of(mediaStoreGenreMembers)
        .map(mediaStoreGenreMap -> {
          Optional<Pair<Integer, Integer>> mapSongId = Stream.of(songIdMap)
              .filter(s -> mediaStoreGenreMap.first.equals(s.first))
              .findFirst();
          Optional<Pair<Integer, Integer>> mapGenreId = Stream.of(genreIdMap)
              .filter(g -> mediaStoreGenreMap.second.equals(g.first))
              .findFirst();

          if (!mapSongId.isPresent()) return null;
          if (!mapGenreId.isPresent()) return null;
          return Pair.create(mapSongId.get().second, mapGenreId.get().second);
        })
        .withoutNulls().toList();

    MusicDatabase.getInstance().saveGenreMaps(genreMaps);
  }

  /**
   * Public so callers can upsert a song list outside sync; returns upsertMusics's result
   * unchanged.
   */
  public static boolean updateSongs(List<Song> mediaStoreSongs) {
    MusicDatabase db = MusicDatabase.getInstance();
    return db.upsertMusics(mediaStoreSongs);
  }

  private static void logPairs(List<Pair<Integer, Integer>> mediaStoreGenreMembers, String tag) {
  }

  /**
   * Runs one query per genre; a song in two genres yields two pairs, and a null cursor adds
   * nothing for that genre.
   */
  private static List<Pair<Integer, Integer>> queryGenreMembers(Context context,
      List<Genre> mediaStoreGenres) {
    List<Pair<Integer, Integer>> mediaStoreGenreMembers = new ArrayList<>();
    for (Genre genre : mediaStoreGenres) {
      Uri genreUri = MediaStore.Audio.Genres.Members.getContentUri("external", genre.id);
      String[] projection = {Genres.Members._ID};
      Cursor cursor = context.getContentResolver().query(genreUri,
          projection, null, null, null);
      if (cursor != null) {
        try {
          while (cursor.moveToNext()) {
            int musicId = cursor.getInt(cursor.getColumnIndexOrThrow(Genres.Members._ID));
            mediaStoreGenreMembers.add(Pair.create(musicId, genre.id));
          }
        } finally {
          cursor.close();
        }
      }
    }
    return mediaStoreGenreMembers;
  }

  /**
   * Reads the id and name of every MediaStore genre; a null cursor gives an empty list.
   */
  private static List<Genre> queryGenres(Context context) {
    List<Genre> mediaStoreGenres = new ArrayList<>();
    Uri genreUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    String[] genreProjection = new String[]{Genres._ID, Genres.NAME};
    Cursor genreCursor = context.getContentResolver().query(genreUri, genreProjection, null, null,
        null);
    if (genreCursor != null) {
      try {
        while (genreCursor.moveToNext()) {
          Genre mediaGenre = new Genre(
              genreCursor.getInt(genreCursor.getColumnIndexOrThrow(Genres._ID)),
              genreCursor.getString(genreCursor.getColumnIndexOrThrow(Genres.NAME)), 0);
          mediaStoreGenres.add(mediaGenre);
        }
      } finally {
        genreCursor.close();
      }
    }
    return mediaStoreGenres;
  }

  /**
   * Each row becomes a Song through its cursor constructor over Song.getProjection columns; the
   * list returned is what getExistingMusics gives back for these rows, not the raw query result.
   */
  private static List<Song> querySongs(Context context) {
    List<Song> mediaStoreSongs = new ArrayList<>();

    Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    Cursor musicCursor = context.getContentResolver().query(musicUri, Song.getProjection(), null, null, null);
    if (musicCursor != null) {
      try {
        while (musicCursor.moveToNext()) {
          Song song = new Song(musicCursor);
          mediaStoreSongs.add(song);
        }
      } finally {
        musicCursor.close();
      }
    }

    return MusicDatabase.getInstance().getExistingMusics(mediaStoreSongs);
  }
}
