/*
 * Tests PlaylistBackup end to end: manual backup and restore of local and online playlists,
 * restore when the backup folder is a plain file, the timed automatic backup with restore, and
 * import of the device's playlists. The BeforeClass hook switches the io, new-thread and
 * main-thread schedulers to trampoline, so Rx work finishes inside each call before the next line
 * runs; AfterClass puts the defaults back. Local playlists (type 0) hold the file paths of songs
 * upserted into MusicDatabase. Online ones (type 1) hold video ids, whose titles live in the
 * YoutubeDbHelper video store.
 */
package musicplayer.musicapps.music.mp3player;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.files.StoragePaths;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.PlaylistBackup;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBackupTest {
    private Context context;

    /**
     * Background work runs on the calling thread, from the Application's onCreate on.
     */
    @BeforeClass
    public static void runInPlace() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @AfterClass
    public static void runInBackground() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The new instance is not kept; later code reaches the preferences only through
        // AppPreferences.getInstance.
        new AppPreferences(context);
    }

    private static List<String> entries(long playlistId) {
        // Entries are read back as tracker ids, which are the paths or video ids that were added.
        return PlaylistStore.getPlaylistTrackers((int) playlistId).blockingFirst().stream()
                .map(Tracker::getId).collect(Collectors.toList());
    }

    private static List<Playlist> playlists() {
        return PlaylistStore.getPlaylists().blockingFirst();
    }

    private long localPlaylist(String name, String... paths) {
        // Song ids come from path.hashCode(), so the same path yields the same id each time it is
        // upserted.
        List<Song> songs = Arrays.stream(paths).map(path -> new Song(path.hashCode(), 1, 1, path, "Band", "Album", 0, 0, 0, path))
                .collect(Collectors.toList());
        MusicDatabase.getInstance().upsertMusics(songs);
        long id = PlaylistStore.createPlaylist(name, 0);
        PlaylistStore.addToPlaylist(id, Arrays.asList(paths));
        return id;
    }

    @Test
    public void backedUpPlaylistsComeBackIntoAnEmptyDatabase() {
        // The slash in the name checks that the restored playlist keeps exactly this name.
        long local = localPlaylist("Road / trip", "/music/a.mp3", "/music/b.mp3");
        long online = PlaylistStore.createPlaylist("Clips", 1);
        PlaylistStore.addToPlaylist(online, Collections.singletonList("vid1"));
        YoutubeDbHelper.getInstance().getVideoStore().insertVideos(Collections.singletonList(new Tracker("Song", "Singer", "vid1")));

        // createBackup reports two playlists written, one local and one online.
        assertEquals(2, (int) PlaylistBackup.createBackup(context, playlists()).blockingGet());
        PlaylistStore.deletePlaylists(Arrays.asList(local, online));
        PlaylistBackup.restoreBackup(context, false).blockingGet();

        assertEquals(Arrays.asList("/music/a.mp3", "/music/b.mp3"), entries(PlaylistStore.getPlaylistIdByName("Road / trip")));
        assertEquals(Collections.singletonList("vid1"), entries(PlaylistStore.getPlaylistIdByName("Clips")));
        // The second listed playlist, Clips, must come back as type 1.
        assertEquals(1, playlists().get(1).type);
        // The count adds up the entries saved: two local songs plus one video make 3.
        assertEquals(3, AppPreferences.getInstance(context).getLastUserBackupSongCount());
    }

    @Test
    public void restoreFromAnUnreadableFolderRestoresNothing() throws Exception {
        // Replacing the user backup folder with a plain file leaves nothing to read, so the
        // restore reports 0.
        File userDir = new File(StoragePaths.getUserBackupDir(context));
        userDir.delete();
        userDir.createNewFile();

        assertEquals(0, (int) PlaylistBackup.restoreBackup(context, false).blockingGet());
    }

    @Test
    public void automaticBackupRunsEveryTwelveHoursAndKeepsDeletedPlaylists() {
        long mix = localPlaylist("Mix", "/music/a.mp3");
        long gym = localPlaylist("Gym", "/music/b.mp3");
        File autoDir = new File(StoragePaths.getAutoBackupDir(context));

        PlaylistBackup.backupPlaylistsIfDue(context);
        // The first call is due and writes one .m3up file per playlist, two in all.
        assertEquals(2, autoDir.list((dir, name) -> name.endsWith(".m3up")).length);

        PlaylistStore.deletePlaylists(Collections.singletonList(gym));
        localPlaylist("Walk", "/music/c.mp3");
        PlaylistBackup.backupPlaylistsIfDue(context);
        assertEquals("not due yet", 2, autoDir.list((dir, name) -> name.endsWith(".m3up")).length);

        // Clearing the last backup time makes the next call due at once. Mix and Walk are written,
        // and Gym's file from the first run is kept, so three files remain.
        AppPreferences.getInstance(context).setLastAutoBackupPlaylist(0);
        PlaylistBackup.backupPlaylistsIfDue(context);
        assertEquals(3, autoDir.list((dir, name) -> name.endsWith(".m3up")).length);
        assertEquals(3, AppPreferences.getInstance(context).getLastAutoBackupPlaylistCount());
    }

    @Test
    public void automaticBackupOfAnOnlinePlaylistRestoresItsTitles() {
        long online = PlaylistStore.createPlaylist("Clips", 1);
        PlaylistStore.addToPlaylist(online, Collections.singletonList("vid1"));
        YoutubeDbHelper.getInstance().getVideoStore().insertVideos(Collections.singletonList(new Tracker("Song", "Singer", "vid1")));

        // The automatic backup is due on its first run, so Clips is written before it is deleted.
        PlaylistBackup.backupPlaylistsIfDue(context);
        PlaylistStore.deletePlaylists(Collections.singletonList(online));
        PlaylistBackup.restoreBackup(context, true).blockingGet();

        assertEquals(Collections.singletonList("vid1"), entries(PlaylistStore.getPlaylistIdByName("Clips")));
        Tracker video = YoutubeDbHelper.getInstance().getVideoStore().getVideos(Collections.singletonList("vid1")).get(0);
        // The restored video must carry the title and artist inserted above.
        assertEquals("Song - Singer", video.getTitle() + " - " + video.getArtist());
    }

    @Test
    public void devicePlaylistsAreImportedAndTheFavouriteOneMerged() throws Exception {
        // Prepares the provider before MediaStoreRows inserts the device playlists.
        MediaStoreRows.addMissingColumns(context);
        // The favourites id is taken before the sync, which must merge the device playlist with
        // the same title into it.
        long favourites = PlaylistStore.getFavouritePlaylistId(context);
        MediaStoreRows.playlist(context, "Road");
        MediaStoreRows.playlist(context, context.getString(R.string.my_favourite_title));

        // The device playlist named like the favourites merges into it, and Road is imported as
        // its own playlist.
        PlaylistBackup.syncFavourites(context, new CompositeDisposable());

        List<String> names = playlists().stream().map(p -> p.name).collect(Collectors.toList());
        assertEquals(Arrays.asList(context.getString(R.string.my_favourite_title), "Road"), names);
        assertTrue(entries(favourites).size() > 0);
        // A successful sync records a positive sync time.
        assertTrue(AppPreferences.getInstance(context).getPlaylistSyncTime() > 0);
    }
}
