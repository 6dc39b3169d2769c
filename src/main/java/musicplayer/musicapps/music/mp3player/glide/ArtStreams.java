/*
 * Opens album art and embedded picture streams for songs and albums, returning null when nothing
 * readable is found. loadMediaStoreArt queries the albums content URI for one row, tries the
 * modified art path before the original one, and opens the first file that exists and can be read.
 * loadSongArt and loadArt resolve an album id and pass it to loadMediaStoreArt, while
 * loadEmbeddedArt reads the picture stored inside a media file. Each opened stream passes to the
 * caller, who must close it.
 */
package musicplayer.musicapps.music.mp3player.glide;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicContract;
import musicplayer.musicapps.music.mp3player.utils.AppContext;

public class ArtStreams {

    public static InputStream loadMediaStoreArt(long albumId) {
        FileInputStream input = null;
        File artFile = null;
        Cursor mediaCursor = null;
        try {
            // The query selects by album id, and only the first row returned is read.
            mediaCursor = AppContext.getInstance().getContext().getContentResolver().query(MusicContract.Albums.contentUri,
                    new String[] { "album_art", "modified_album_art" },
                    "_id=?",
                    new String[] { "" + albumId },
                    null);
            if (mediaCursor != null && mediaCursor.moveToNext()) {
                String modifiedPath = mediaCursor.getString(mediaCursor
                        .getColumnIndexOrThrow("modified_album_art"));
                // A modified art path is preferred, and the original album_art path is only a
                // fallback.
                if (!TextUtils.isEmpty(modifiedPath)) {
                    artFile = new File(modifiedPath);
                    if (!artFile.exists() || !artFile.canRead()) {
                        artFile = null;
                    }
                    else
                    {
                        try{
                            input = new FileInputStream(artFile);
                        }catch (FileNotFoundException e){}
                    }
                }
                // This branch is reached when the modified path is empty, unreadable or failed to
                // open, so the original path gets a chance.
                if (input == null) {
                    String path = mediaCursor.getString(mediaCursor
                            .getColumnIndexOrThrow("album_art"));
                    if (!TextUtils.isEmpty(path)) {
                        artFile = new File(path);
                        if (!artFile.exists() || !artFile.canRead()) {
                            artFile = null;
                        }

                        if (artFile != null) {
                            try{
                                input = new FileInputStream(artFile);
                            }catch (FileNotFoundException e){}
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a column that getColumnIndexOrThrow cannot find, is printed and
            // not rethrown, so the caller receives null unless a stream was already opened.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, and the returned file stream does not depend on
            // it.
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }
        return input;
    }

    /**
     * A readable coverUrl on the song takes precedence. Otherwise the song falls back to its
     * album's media store art.
     */
    public static InputStream loadSongArt(Song song)
    {
        if(!TextUtils.isEmpty(song.coverUrl)) {
            File file = new File(song.coverUrl);
            if (file.exists() && file.canRead()) {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                }
            }
        }
        return loadMediaStoreArt(song.albumId);
    }

    public static InputStream loadArt(Album album) {
        return loadMediaStoreArt(album.id);
    }

    public static InputStream loadEmbeddedArt(String file)
    {
        InputStream stream = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An invalid path makes setDataSource throw, and that exception reaches the caller
            // after the finally block releases the retriever.
            retriever.setDataSource(file);
            if (retriever.getEmbeddedPicture() != null) {
                stream = new ByteArrayInputStream(retriever.getEmbeddedPicture());

            }
        } finally {
            // Release runs on every path so the retriever's native resources are freed even when
            // setDataSource fails.
            try { retriever.release(); } catch (java.io.IOException e) { }
        }
        return stream;
    }
}
