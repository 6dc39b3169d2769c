package musicplayer.musicapps.music.mp3player.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Song;

/**
 * Builds the albums that a list of songs belongs to.
 */
public class AlbumBuilder {

    /**
     * One album per album id, in order of first appearance, named and credited as its first song
     * and counting its songs.
     */
    public static List<Album> buildAlbums(List<Song> songs) {
        Map<Long, Album> albums = new LinkedHashMap<>();
        for (Song song : songs) {
            Album album = albums.get(song.albumId);
            if (album == null) {
                album = new Album(song.albumId, song.album, song.artist, song.artistId, 0, 0);
                albums.put(song.albumId, album);
            }
            album.songCount++;
        }
        return new ArrayList<>(albums.values());
    }
}
