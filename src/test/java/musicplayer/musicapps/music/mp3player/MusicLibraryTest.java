/*
 * Robolectric tests of how the music library is filled and stored. Rows written into the device
 * MediaStore through MediaStoreRows are copied by MediaStoreSync into MusicDatabase, and songs
 * whose files have disappeared are pruned from both the library and the playlists. The folders of
 * the songs become include/exclude rows, and the playback queue and history are saved and read
 * back through PlaybackTables. setUp prepares the provider through
 * MediaStoreRows.addMissingColumns before any test inserts rows. Each test then inserts rows, runs
 * the step under test, and reads the result back through MusicDatabase, PlaylistStore or a content
 * provider query.
 */
package musicplayer.musicapps.music.mp3player;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import musicplayer.musicapps.music.mp3player.helpers.PlaybackEntry;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicContract;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;
import musicplayer.musicapps.music.mp3player.provider.PlaybackTables;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.provider.IncludeExcludeTable;
import musicplayer.musicapps.music.mp3player.utils.MediaStoreSync;
import musicplayer.musicapps.music.mp3player.utils.MimeUtils;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils.PlaySource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test, ahead of any MediaStoreRows.audio call, so the inserted rows
        // carry the columns the sync reads.
        MediaStoreRows.addMissingColumns(context);
    }

    private List<Song> songs() {
        // blockingFirst waits for the first list the song stream emits, so each call returns the
        // library as it stands at that moment.
        return MusicDatabase.getInstance().getAllMusics().blockingFirst();
    }

    @Test
    public void syncCopiesMediaStoreSongsIntoTheMusicDatabase() throws Exception {
        // The returned File supplies the path that the stored song must match.
        File first = MediaStoreRows.audio(context, "One", "Band", 7, "Rock");
        MediaStoreRows.audio(context, "Two", null, 7, "Rock");

        MediaStoreSync.sync(context);

        List<Song> songs = songs();
        assertEquals(2, songs.size());
        // The index checks rely on getAllMusics listing the two songs in the order they were
        // inserted.
        assertEquals(first.getPath(), songs.get(0).path);
        assertEquals("Band", songs.get(0).artist);
        // an artist the MediaStore leaves empty is stored as <unknown>
        assertEquals("<unknown>", songs.get(1).artist);
        // getGenreOfMusic takes an int, so the long song id is narrowed before the lookup.
        assertEquals("Rock", MusicDatabase.getInstance().getGenreOfMusic((int) songs.get(1).id).name);
    }

    @Test
    public void laterSyncMapsNewSongsIntoGenresThatHoldEarlierOnes() throws Exception {
        MediaStoreRows.audio(context, "One", "Band", 7, "Rock");
        // The first sync creates the Rock genre with only song One in it; the second sync must map
        // Two into that existing genre.
        MediaStoreSync.sync(context);
        File second = MediaStoreRows.audio(context, "Two", "Band", 7, "Rock");

        MediaStoreSync.sync(context);

        int id = MusicDatabase.getInstance().getMusicIdByPath(second.getPath());
        assertEquals("Rock", MusicDatabase.getInstance().getGenreOfMusic(id).name);
    }

    @Test
    public void removeMissingSongsDropsDeletedFilesFromLibraryAndPlaylists() throws Exception {
        File kept = MediaStoreRows.audio(context, "One", "Band", 7, "Rock");
        File gone = MediaStoreRows.audio(context, "Two", "Band", 7, "Rock");
        MediaStoreSync.sync(context);
        // Type 0 is a playlist whose entries are file paths, as added on the next line.
        long playlist = PlaylistStore.createPlaylist("Mix", 0);
        PlaylistStore.addToPlaylist(playlist, Arrays.asList(kept.getPath(), gone.getPath()));
        // Only the file is removed; its MediaStore and library rows stay, so removeMissingSongs
        // has to find it by checking the file itself.
        gone.delete();

        MediaStoreSync.removeMissingSongs(context);

        assertEquals(Collections.singletonList(kept.getPath()), MusicDatabase.getInstance().getAllMusicPaths());
        // Playlist tracker ids are the paths that were added, so the mapped list should hold only
        // the kept path.
        assertEquals(Collections.singletonList(kept.getPath()), PlaylistStore.getPlaylistTrackers((int) playlist)
                .blockingFirst().stream().map(t -> t.getId()).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void libraryFoldersAreTheFoldersOfSupportedFiles() throws Exception {
        // The song's parent folder is expected back as an included folder row.
        File song = MediaStoreRows.audio(context, "One", "Band", 7, "Rock");

        // as MainActivity's first launch does, with one folder excluded
        IncludeExcludeTable.getInstance().update(context, MimeUtils.getSupportedTypes(), Collections.singletonList("/hidden"));

        // Sorting by type puts the song's folder row first and the excluded "/hidden" row, whose
        // type is 1, second.
        try (Cursor c = context.getContentResolver().query(MusicContract.IncludeExclude.contentUri,
                new String[]{"path", "type"}, null, null, "type")) {
            // One row comes from the song's folder and one from the exclusion list, so there are
            // two.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(song.getParent(), c.getString(0));
            c.moveToNext();
            assertEquals("/hidden", c.getString(0));
            assertEquals(1, c.getInt(1));
        }
    }

    @Test
    public void savedQueueAndHistoryComeBackThroughTheProvider() {
        ArrayList<PlaybackEntry> queue = new ArrayList<>(Arrays.asList(
                new PlaybackEntry(11, 3, PlaySource.Album, 0), new PlaybackEntry(12, -1, PlaySource.NA, -1)));
        // With two queue entries only positions 0 and 1 are valid, so 5 is dropped and 1, 0 keep
        // their saved order.
        PlaybackTables.getInstance().saveQueue(context, queue, new LinkedList<>(Arrays.asList(1, 0, 5)));

        List<PlaybackEntry> loaded = PlaybackTables.getInstance().loadQueue(context);
        // Only the ids and the first entry's source are checked after the round trip.
        assertEquals(2, loaded.size());
        assertEquals(11, loaded.get(0).id);
        assertEquals(PlaySource.Album, loaded.get(0).sourceType);
        assertEquals(12, loaded.get(1).id);
        // positions outside the queue are left out
        assertEquals(Arrays.asList(1, 0), PlaybackTables.getInstance().loadHistory(context, queue.size()));
    }
}
