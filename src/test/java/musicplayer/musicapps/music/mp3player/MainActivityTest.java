/*
 * Runs the main screen and the screens it opens as a user would, on Robolectric, checking what
 * shows, what plays and what is stored. Each test adds songs or playlists to the media store, then
 * calls start, which binds the real MusicService before building the activity. Time only moves
 * through settle, which advances the main looper and hands every start aimed at MusicService to
 * the bound service, so background work and service starts both finish inside the test. The view
 * helpers find shown rows by text or id, tap them and choose from their menus, and answer hands a
 * permission result back as the system would. The player's state lives in PlayerEvents' static
 * fields, which setUp resets for every test.
 */
package musicplayer.musicapps.music.mp3player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import musicplayer.musicapps.music.mp3player.activities.AlbumEditorActivity;
import musicplayer.musicapps.music.mp3player.activities.EqualizerActivity;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;
import musicplayer.musicapps.music.mp3player.activities.NowPlayingActivity;
import musicplayer.musicapps.music.mp3player.activities.ScanActivity;
import musicplayer.musicapps.music.mp3player.activities.SettingsActivity;
import musicplayer.musicapps.music.mp3player.activities.SubscriptionActivity;
import musicplayer.musicapps.music.mp3player.activities.ThemeColorChooserActivity;
import musicplayer.musicapps.music.mp3player.data.SongRepository;
import musicplayer.musicapps.music.mp3player.dialogs.PermissionDeniedDialog;
import musicplayer.musicapps.music.mp3player.dialogs.PermissionSettingsDialog;
import musicplayer.musicapps.music.mp3player.fragments.FolderFragment;
import musicplayer.musicapps.music.mp3player.fragments.LibraryFragment;
import musicplayer.musicapps.music.mp3player.fragments.PlaylistFragment;
import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.provider.RecentPlayStore;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.MediaStoreSync;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;

/**
 * The main screen's jobs, each started as the user starts it, through the app's own Application,
 * service and screens. The device's media store is Robolectric's; the device decodes every song
 * as an hour long.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both storage permissions are granted together in start; the first is the one the activity's
     * request is checked against.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Application app;
    /**
     * Null until start runs; while it is null, settle drops every started service intent.
     */
    private MusicService service;
    /**
     * A fresh test instance starts this at 0, so the first start handed to the service gets id 1
     * and each later start gets the next number.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The columns are added before any row is written or any query runs.
        MediaStoreRows.addMissingColumns(app);
        // 3600000 ms is the hour; the second argument is the preparation delay, so with 0 a
        // prepare finishes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // the player's state and receivers belong to this test's Application
        PlayerEvents.currentSong = null;
        // The flag is cleared first, so the next call registers the receivers again rather than
        // relying on a value an earlier test may have left set.
        ReflectionHelpers.setStaticField(PlayerEvents.class, "registered", false);
        PlayerEvents.registerReceivers();
        // the settings singleton outlives each test's Application
        new AppPreferences(app);
    }

    /** A song on the device that the library knows from an earlier run. */
    File song(String title) throws Exception {
        // Artist "Band", album id 7 (so album "Album 7"), genre "Rock"; the helper also creates
        // the file at the path the provider gives.
        File file = MediaStoreRows.audio(app, title, "Band", 7, "Rock");
        // The sync runs after every insert, so the song is in the app's library before any
        // activity is built.
        MediaStoreSync.sync(app);
        return file;
    }

    /** The system's part: bindService reaches the playback service and startService delivers to it. */
    MainActivity start(Intent intent, boolean storageGranted) throws Exception {
        // Without the grant, the activity starts without storage access, and its permission
        // request waits for answer.
        if (storageGranted) shadowOf(app).grantPermissions(STORAGE);
        Intent bind = new Intent(app, MusicService.class);
        // The service is created before the activity, so the activity's bindService reaches this
        // instance rather than nothing.
        service = Robolectric.buildService(MusicService.class, bind).create().get();
        // Registers the service's binder for its component, so a bind from any screen gets this
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        // setup runs the activity through create, start and resume, then the three seconds of
        // settling let its startup work post its results back.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(3000);
        return activity;
    }

    /**
     * Runs the main thread for the given time, letting background work post back. Before this
     * test's service is up, a start can only come from an earlier test's screen and is dropped.
     */
    void settle(long millis) throws InterruptedException {
        // Each step sleeps 20 ms of real time so background threads can run, then advances the
        // main looper by 100 ms. For example, settle(300) takes three steps: 60 ms of real time
        // and 300 ms of looper time.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every started service intent on each step; only those for MusicService reach
            // onStartCommand, with flags 0 and the next start id, and all others are dropped.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
                if (service != null && started.getComponent().getClassName().equals(MusicService.class.getName())) service.onStartCommand(started, 0, ++startId);
        }
    }

    void settleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls in one-step settles until the condition holds or 60 seconds of real time pass; the
        // final assert makes a timeout fail the test instead of going on.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) settle(100);
        assertTrue(condition.getAsBoolean());
    }

    boolean playing(File file) {
        // A paused song or a different current song both give false; only the playing flag
        // together with a matching path counts.
        return PlayerEvents.isPlaying && PlayerEvents.currentSong != null && file.getPath().equals(PlayerEvents.currentSong.path);
    }

    void play(File file) throws Exception {
        // The song must already be synced, because its id comes from the library lookup by path.
        long id = SongRepository.getSongByPath(app, file.getPath()).id;
        // off the main thread, as the screens play
        BackgroundRunner.run(() -> MusicServiceClient.playAll(app, new long[]{id}, 0, -1L, PlatformUtils.PlaySource.NA, false));
        settleUntil(() -> playing(file));
    }

    private static List<String> texts(View view, List<String> out) {
        // Collects in depth-first order, parents before children, so a row gives its title before
        // its artist; a view that is not shown adds nothing.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        // Children of a hidden group are visited, but none of them counts as shown, so none of
        // their text is added.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** The shown view with this id, e.g. the list of the folder on top. */
    private static View shown(View view, int id) {
        // A view that is not shown ends the search below it, so a list on a page behind the
        // current one is never returned; the first match found depth-first wins.
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static View row(Activity activity, String text) {
        // Searches from the decor view for the folder list currently shown and assumes that view
        // is a RecyclerView.
        return row((RecyclerView) shown(activity.getWindow().getDecorView(), R.id.folder_list), text);
    }

    private static View row(RecyclerView list, String text) {
        // Only children that are laid out are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(text)) return list.getChildAt(i);
        // The error lists every shown text in the list, so the output shows what the list held
        // instead.
        throw new AssertionError(text + " not in " + texts(list, new ArrayList<>()));
    }

    /** Taps the shown row that holds this text, once it shows. */
    private void tap(View view, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        settleUntil(() -> {
            // This lookup matches any view whose text contains the given text, ignoring case, and
            // adds to the same list on every poll.
            view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // Keeps only shown views whose text equals the given text exactly, so "One" does not
            // match a row titled "One more".
            found.removeIf(each -> !each.isShown() || !((TextView) each).getText().toString().equals(text));
            return !found.isEmpty();
        });
        View row = found.get(0);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
    }

    /** Chooses the action with this label from the dialog's list. */
    private void choose(AlertDialog dialog, String label) throws Exception {
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (label.equals(items.getItem(i).toString())) dialog.getListView().performItemClick(null, i, i);
        // The settle lets the chosen action run and any dialog it opens appear.
        settle(300);
    }

    /** The list of the Playlists tab. */
    private static RecyclerView playlists(MainActivity activity) {
        // The list is the root view of the PlaylistFragment found among the child fragments of the
        // fragment in the container; get throws if no such fragment is there.
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof PlaylistFragment).findFirst().get().getView();
    }

    /** Chooses the action from the menu of the row showing this text, the list laid out as it stands. */
    private void choose(RecyclerView list, String text, int action) throws Exception {
        // The returned texts are not used; the call comes before the row is searched.
        Screens.texts(list, R.id.album_title);
        // The row's menu button opens its menu as an AlertDialog, and the action is matched by the
        // label of its string resource.
        row(list, text).findViewById(R.id.popup_menu).performClick();
        choose((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(action));
    }

    /** The screen that the activity started, opened. */
    static Activity nextScreen(Activity activity) throws Exception {
        // Takes the oldest activity start that has not yet been read, so successive calls read
        // successive starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The new screen is built from the very intent the activity sent, extras included, and run
        // through setup.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The system's part: the user's answer to the last permission request, delivered as the system delivers it. */
    private void answer(Activity activity, int result) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every permission in the request gets the same result, so a denial denies both storage
        // permissions.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The extras carry the names and results under the platform's keys for a permission
        // result.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The activity's own dispatcher, called through reflection with the request's code, passes
        // the result on as a real system result would arrive.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
        settle(100);
    }

    @Test
    public void launchShowsArtistsPlaylistsAndFoldersAndEachDrawerEntryOpensItsScreen() throws Exception {
        song("One");
        // The playlist is written to the device's media store rather than to the app's own store,
        // and the tab is expected to show it.
        MediaStoreRows.playlist(app, "Road");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN), true);
        View screen = activity.getWindow().getDecorView();
        // The first page shows the artist of the synced song.
        assertTrue(texts(screen, new ArrayList<>()).contains("Band"));
        ViewPager pages = activity.findViewById(R.id.viewpager);
        pages.setCurrentItem(1);
        settle(300);
        assertTrue(Screens.texts(playlists(activity), R.id.album_title).contains("Road"));
        pages.setCurrentItem(2);
        settle(300);
        // The folders page lists a folder named Music.
        assertTrue(texts(screen, new ArrayList<>()).contains("Music"));

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Each drawer entry is paired with the screen it must start.
        Object[][] entries = {{R.id.nav_equalizer, EqualizerActivity.class}, {R.id.nav_settings, SettingsActivity.class},
                {R.id.nav_theme, ThemeColorChooserActivity.class}, {R.id.nav_remove_ad, SubscriptionActivity.class}, {R.id.nav_scan, ScanActivity.class}};
        for (Object[] entry : entries) {
            drawer.performIdentifierAction((int) entry[0], 0);
            settle(100);
            // nextScreen reads one start per entry, so each loop checks only the screen that its
            // own entry started.
            assertEquals(entry[1], nextScreen(activity).getClass());
        }
        drawer.performIdentifierAction(R.id.nav_sleep_timer, 0);
        settle(100);
        // The sleep timer entry opens a dialog instead of a screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        drawer.performIdentifierAction(R.id.nav_library, 0);
        settle(100);
        // The library entry replaces whatever fragment the container holds.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LibraryFragment);
    }

    @Test
    public void playlistsTabShowsTheAutoListsFirstAndFollowsARenameAndADelete() throws Exception {
        // The playlist is created in the app's own store before start, so the first load already
        // includes it.
        PlaylistStore.createPlaylist("Mix", 0);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN), true);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle(300);
        RecyclerView list = playlists(activity);
        // The first four titles must be the automatic lists in this fixed order; user playlists
        // come after them.
        assertEquals(Arrays.asList(app.getString(R.string.last_added), app.getString(R.string.recently_played), app.getString(R.string.top_tracks),
                app.getString(R.string.recently_played_online)), Screens.texts(list, R.id.album_title).subList(0, 4));

        choose(list, "Mix", R.string.rename);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Gym");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        // The list reloads asynchronously after the rename, so the test polls until the new name
        // shows.
        settleUntil(() -> Screens.texts(list, R.id.album_title).contains("Gym"));

        choose(list, "Gym", R.string.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the confirmed delete, the test waits until the row is gone.
        settleUntil(() -> !Screens.texts(list, R.id.album_title).contains("Gym"));
    }

    @Test
    @Config(qualifiers = "h2000dp") // every row stays on the screen
    public void aPlaylistRowsMenuActsOnItsPlaylistWhenTheRowsAreReadAgainWhileItIsOpen() throws Exception {
        File one = song("One");
        PlaylistStore.createPlaylist("Road mix", 0);
        PlaylistStore.createPlaylist("Chill", 0);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN), true);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle(300);
        RecyclerView list = playlists(activity);
        // The texts are not used; the call comes before the Chill row is searched.
        Screens.texts(list, R.id.album_title);
        row(list, "Chill").findViewById(R.id.popup_menu).performClick();
        // The menu stays open while the rows are read again below.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();

        // a play recorded as the service records it: the recently played count changes
        String recentlyPlayed = Screens.texts(list, R.id.album_artist).get(1);
        RecentPlayStore.getInstance().update(app, SongRepository.getSongByPath(app, one.getPath()).id);
        // Waiting until that line changes makes sure the list has been read again while the menu
        // is still open.
        settleUntil(() -> !Screens.texts(list, R.id.album_artist).get(1).equals(recentlyPlayed));
        choose(menu, app.getString(R.string.rename));
        // The rename dialog is prefilled with Chill, so the open menu still acts on its own row's
        // playlist after the reload.
        assertEquals("Chill", ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString());
    }

    @Test
    public void storagePermissionDeniedAsksAgainOrSendsToSettingsAndGrantedGoesOnToLibrary() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN), false);
        // Starting without the grant makes the activity request storage at once, READ first.
        assertEquals(STORAGE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // denied while the system may still ask: the denied dialog asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        answer(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDeniedDialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);

        // denied for good: the settings dialog opens the app's settings and the app closes
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionSettingsDialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        // granted: the library shows
        activity = start(new Intent(Intent.ACTION_MAIN), false);
        // The grant is set before the answer arrives, so a permission check made while handling
        // the result agrees with it.
        shadowOf(app).grantPermissions(STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LibraryFragment);
    }

    @Test
    public void aResultArrivingBeforeStorageIsGrantedIsDropped() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN), false);
        // the system's part: a cancelled result delivered while no screen is in the container
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, null), ReflectionHelpers.ClassParameter.from(int.class, 120),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_CANCELED), ReflectionHelpers.ClassParameter.from(Intent.class, null),
                ReflectionHelpers.ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        settle(100);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void headerAndQuickControlsFollowThePlayingSongAndOpenNowPlaying() throws Exception {
        File one = song("One");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN), true);
        play(one);
        settle(300);
        // The drawer header and the quick controls each show the playing song's title.
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("One", ((TextView) header.findViewById(R.id.song_title)).getText().toString());
        assertEquals("One", ((TextView) activity.findViewById(R.id.quick_title)).getText().toString());
        ((View) activity.findViewById(R.id.quick_title).getParent().getParent()).performClick();
        assertEquals(NowPlayingActivity.class, nextScreen(activity).getClass());
    }

    @Test
    public void anAlbumOfTheArtistShuffledPlaysAndOpensNowPlaying() throws Exception {
        File one = song("One");
        // Both songs are in album 7 by Band, so the album lists two songs.
        File two = song("Two");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN), true);
        View screen = activity.getWindow().getDecorView();
        tap(screen, "Band");
        tap(screen, "Album 7");
        // The album's song list loads asynchronously, so the test waits until it is shown with
        // both songs.
        settleUntil(() -> shown(screen, R.id.recyclerview) instanceof RecyclerView
                && ((RecyclerView) shown(screen, R.id.recyclerview)).getAdapter().getItemCount() == 2);
        shown(screen, R.id.fab).performClick();
        // The shuffle may start with either song, so both are accepted.
        settleUntil(() -> playing(one) || playing(two));
        assertEquals(2, MusicServiceClient.getQueue().length);
        assertEquals(NowPlayingActivity.class, nextScreen(activity).getClass());
    }

    @Test
    public void theAlbumEditorOpenedFromTheAlbumSavesANewTitle() throws Exception {
        song("One");
        song("Two");
        // The navigate_album action with this album extra opens album 7 straight from the launch.
        MainActivity activity = start(new Intent("navigate_album").putExtra("album", new Album(7, "Album 7", "Band", 1, 2, 0)), true);
        shadowOf(activity).clickMenuItem(R.id.edit_tags);
        Activity editor = nextScreen(activity);
        ((EditText) editor.findViewById(R.id.album_edit_text)).setText("Renamed");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        settleUntil(editor::isFinishing);
        // Reads every song from the app's database once the editor has finished saving.
        List<Song> songs = MusicDatabase.getInstance().getAllMusics().blockingFirst();
        assertEquals(2, songs.size());
        for (Song song : songs) {
            assertEquals("Renamed", song.album);
            // After the rename, both songs carry the new title and have been moved off album id 7.
            assertNotEquals(7, song.albumId);
        }
    }

    @Test
    public void anAlbumThatCannotBeRenamedKeepsItsSongs() throws Exception {
        File one = song("One");
        // Song Three is in album 9, and a second sync adds it to the library.
        MediaStoreRows.audio(app, "Three", "Band", 9, "Rock");
        MediaStoreSync.sync(app);
        // the album found later gets a cropped cover in the album editor
        File image = new File(app.getFilesDir(), "cover.jpg");
        // An empty file is enough to serve as the image the user picked.
        image.createNewFile();
        AlbumEditorActivity cover = Robolectric.buildActivity(AlbumEditorActivity.class,
                AlbumEditorActivity.newIntent(app, new Album(9, "Album 9", "Band", 1, 1, 0))).setup().get();
        // The picked image and a successful crop both arrive before save, so album 9 is saved with
        // a cover.
        cover.onActivityResult(902, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        cover.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        cover.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        settleUntil(cover::isFinishing);

        // the renamed album's new id already holds that cover, so the rename fails and says so
        MainActivity activity = start(new Intent("navigate_album").putExtra("album", new Album(7, "Album 7", "Band", 1, 1, 0)), true);
        shadowOf(activity).clickMenuItem(R.id.edit_tags);
        Activity editor = nextScreen(activity);
        ((EditText) editor.findViewById(R.id.album_edit_text)).setText("Renamed");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // The failure shows as the tag edit error toast.
        settleUntil(() -> app.getString(R.string.tag_edit_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed rename leaves the song in album 7.
        assertEquals(7, SongRepository.getSongByPath(app, one.getPath()).albumId);
    }

    @Test
    public void theAlbumEditorLeftWhileSavingClosesAndACancelledCropSetsNoCover() throws Exception {
        song("One");
        ActivityController<AlbumEditorActivity> controller = Robolectric.buildActivity(AlbumEditorActivity.class,
                AlbumEditorActivity.newIntent(app, new Album(7, "Album 7", "Band", 1, 1, 0))).setup();
        AlbumEditorActivity editor = controller.get();
        editor.findViewById(R.id.album_art).performClick();
        // The picked image is answered with success, which makes the editor start its next
        // activity for a result.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "picked.png"))));
        // That second result is cancelled, so no cover is set.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((EditText) editor.findViewById(R.id.album_edit_text)).setText("Renamed");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Pausing right after save is the user leaving while the save is still running.
        controller.pause();
        Screens.idleUntil(editor::isFinishing);
        assertTrue(editor.isFinishing());
        // No dialog is left showing after the editor closes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No album in the database has art, which shows the cancelled crop set none.
        assertTrue(MusicDatabase.getInstance().getAlbumsWithArt().blockingFirst().isEmpty());
    }

    @Test
    public void nowPlayingTogglesThePlayingSongInAndOutOfTheFavourites() throws Exception {
        File one = song("One");
        // The navigate_nowplaying action makes the launch start the now playing screen, which
        // nextScreen opens below.
        MainActivity activity = start(new Intent("navigate_nowplaying"), true);
        play(one);
        View favourite = nextScreen(activity).findViewById(R.id.favourite);
        // The favourites playlist id is read before the first click and used for both checks.
        long favourites = PlaylistStore.getFavouritePlaylistId(app);
        favourite.performClick();
        // Each click is confirmed by its toast before the playlist is checked.
        settleUntil(() -> app.getString(R.string.added_to_favourite).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PlaylistStore.isInPlaylist(one.getPath(), favourites));
        favourite.performClick();
        settleUntil(() -> app.getString(R.string.removed_from_favourite).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PlaylistStore.isInPlaylist(one.getPath(), favourites));
    }

    @Test
    public void aFileOpenedFromAnotherAppPlays() throws Exception {
        File one = song("One");
        // A view intent for the file, as another app would send it, makes the launch play that
        // file.
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(one)), true);
        settleUntil(() -> playing(one));
        assertEquals(NowPlayingActivity.class, nextScreen(activity).getClass());
    }

    @Test
    public void folderBrowserPlaysAFileAndItsMenuActsOnIt() throws Exception {
        File one = song("One");
        File two = song("Two");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN), true);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        settle(300);
        // Tapping the Music folder opens the folder browser in the container.
        row(activity, "Music").performClick();
        settle(300);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FolderFragment);
        // Tapping a file row plays that file.
        row(activity, one.getName()).performClick();
        settleUntil(() -> playing(one));

        row(activity, two.getName()).findViewById(R.id.popup_menu).performClick();
        settle(100);
        choose((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(R.string.add_to_queue));
        // Adding the second file to the queue after the first one gives a queue of two.
        assertEquals(2, MusicServiceClient.getQueue().length);
        row(activity, two.getName()).findViewById(R.id.popup_menu).performClick();
        settle(100);
        // Deleting from the device asks for confirmation first.
        choose((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(R.string.delete_from_device));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleted means the file is gone and the lookup by its path gives id -1.
        settleUntil(() -> !two.exists() && SongRepository.getSongByPath(app, two.getPath()).id == -1);
    }

    @Test
    public void queueScreenOpenedByItsActionListsTheQueueAndPlaysTheTappedSong() throws Exception {
        File one = song("One");
        File two = song("Two");
        // The navigate_queue action opens the queue screen from the launch.
        MainActivity activity = start(new Intent("navigate_queue"), true);
        long[] ids = {SongRepository.getSongByPath(app, one.getPath()).id, SongRepository.getSongByPath(app, two.getPath()).id};
        // Plays a two-song queue of One then Two, off the main thread.
        BackgroundRunner.run(() -> MusicServiceClient.playAll(app, ids, 0, -1L, PlatformUtils.PlaySource.NA, false));
        settleUntil(() -> playing(one));
        RecyclerView queue = (RecyclerView) shown(activity.getWindow().getDecorView(), R.id.recyclerview);
        settleUntil(() -> queue.getChildCount() == 2);
        // Each queue row shows its title, then its artist.
        assertEquals(Arrays.asList("One", "Band", "Two", "Band"), texts(queue, new ArrayList<>()));
        // Tapping the second row plays Two.
        queue.getChildAt(1).performClick();
        settleUntil(() -> playing(two));
    }

    @Test
    public void sleepTimerSetFromItsScreenGoesToThePlayer() throws Exception {
        File one = song("One");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN), true);
        play(one);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sleep_timer, 0);
        settle(100);
        // Chooses the option at index 1 of the timer's options.
        choose((AlertDialog) ShadowDialog.getLatestDialog(), app.getResources().getStringArray(R.array.sleep_timer_options)[1]);
        // the service pauses when its timer runs out (the service's wall clock: 15 minutes)
        settleUntil(() -> MusicServiceClient.getSleepTimerRemaining() > 14 * 60000);
        // The remaining time never exceeds the 15 minutes that were set.
        assertTrue(MusicServiceClient.getSleepTimerRemaining() <= 15 * 60000);
    }

    @Test
    public void ratePromptShowsOnceEnoughTimeWasPlayed() throws Exception {
        // two hours played, more than the first interval of half an hour
        app.getSharedPreferences("Service", 0).edit().putLong("played_time", 7200).commit();
        start(new Intent(Intent.ACTION_MAIN), true);
        // The rate prompt shows on launch.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The launch records the played time at which it checked, 7200.
        assertEquals(7200, AppPreferences.getInstance(app).getLastCheckRatePlayTime());
    }
}
