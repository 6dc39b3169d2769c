/*
 * Drives the settings screen the way a user does, on top of MainActivityTest's app, launch, play
 * and settle helpers. settings opens the screen from the navigation drawer and takes the activity
 * that was started, and tap finds a preference row by its key and clicks it. Each test then checks
 * what other parts of the app see: the start version, the include/exclude table, pausing on
 * headphone unplug, the power-saving player, locale and theme, and playlist backup. setUp must run
 * MainActivityTest's own setUp first, because that object holds the application the helpers use.
 */
package musicplayer.musicapps.music.mp3player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.util.TypedValue;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import musicplayer.musicapps.music.mp3player.activities.MainActivity;
import musicplayer.musicapps.music.mp3player.activities.SongTagEditorActivity;
import musicplayer.musicapps.music.mp3player.provider.MusicContract;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.service.FloatPlayerService;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

/**
 * The start version, and what the settings screen does when opened from the drawer, on
 * MainActivityTest's setup.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The runner does not run this instance's setUp, so setUp below calls it by hand.
     */
    private final MainActivityTest main = new MainActivityTest();

    @Before
    public void setUp() throws Exception {
        main.setUp();
    }

    /**
     * Performs the drawer's settings menu action, lets 100 ms of work settle and returns the
     * activity that the action started.
     */
    private Activity settings(MainActivity activity) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        main.settle(100);
        return MainActivityTest.nextScreen(activity);
    }

    /** Taps the row of the setting with this key, as the user does. */
    private Preference tap(Activity settings, String key) throws Exception {
        // Each adapter item is cast to Preference and matched by key; a row is clicked by its
        // position i, with i also given as its id.
        ListView rows = settings.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Preference preference = (Preference) rows.getAdapter().getItem(i);
            if (key.equals(preference.getKey())) {
                // performItemClick hands position i to the list's click listener as a user's tap
                // would, and the settle lets the resulting change or dialog take effect.
                rows.performItemClick(null, i, i);
                main.settle(100);
                return preference;
            }
        }
        // An unknown key fails the test with the key as the message instead of doing nothing.
        throw new AssertionError(key);
    }

    /**
     * Counts the rows of the include/exclude table whose path equals path exactly;
     * try-with-resources closes the cursor.
     */
    private int folders(String path) {
        try (Cursor rows = main.app.getContentResolver().query(MusicContract.IncludeExclude.contentUri, null, "path = ?", new String[]{path}, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void aSecondLaunchKeepsTheStartVersionAndDoesNotRebuildTheLibrary() throws Exception {
        File one = main.song("One");
        main.start(new Intent(Intent.ACTION_MAIN), true);
        // The first launch must record the manifest's versionCode, 1 here, as the start version.
        int version = main.app.getPackageManager().getPackageInfo(main.app.getPackageName(), 0).versionCode;
        assertEquals("the manifest's version", 1, version);
        assertEquals(version, AppPreferences.getInstance(main.app).getStartVersion());
        // Waits until the song's folder has its row before the exclusion is inserted.
        main.settleUntil(() -> folders(one.getParent()) == 1);
        // a rebuild would drop the folder that the user excluded
        ContentValues excluded = new ContentValues();
        excluded.put("path", "/Ringtones");
        excluded.put("type", 1);
        main.app.getContentResolver().insert(MusicContract.IncludeExclude.contentUri, excluded);

        // A second launch must keep both the start version and the /Ringtones row, which shows the
        // library was not rebuilt.
        main.start(new Intent(Intent.ACTION_MAIN), true);
        assertEquals(version, AppPreferences.getInstance(main.app).getStartVersion());
        assertEquals(1, folders("/Ringtones"));
    }

    @Test
    public void theHeadphonePauseSwitchDecidesWhetherUnpluggingPauses() throws Exception {
        File one = main.song("One");
        MainActivity activity = main.start(new Intent(Intent.ACTION_MAIN), true);
        main.play(one);
        Activity settings = settings(activity);
        // The first tap turns the switch off from its default, so the noisy broadcast, as sent on
        // headphone unplug, must leave the song playing after 500 ms.
        tap(settings, "toggle_headphone_pause");
        main.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        main.settle(500);
        assertTrue("switched off: plays on", main.playing(one));

        // Tapping again turns the switch back on, and the same broadcast must now stop playback;
        // settleUntil waits on PlayerEvents.isPlaying instead of asserting at once.
        tap(settings, "toggle_headphone_pause");
        main.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        main.settleUntil(() -> !PlayerEvents.isPlaying);
    }

    @Test
    public void withPowerSavingOnThePowerSavingPlayerStarts() throws Exception {
        // With power saving switched on, resuming background playback must start the floating
        // player service with the power-saving start action.
        tap(settings(main.start(new Intent(Intent.ACTION_MAIN), true)), "power_saving_mode");
        YoutubeHelper.resumeBackgroundPlayback(main.app);
        Intent start = shadowOf(main.app).getNextStartedService();
        // the playback service's own starts, which the screens may still be making, are not the player's
        while (start.getComponent().getClassName().equals(MusicService.class.getName())) start = shadowOf(main.app).getNextStartedService();
        assertEquals(FloatPlayerService.class.getName(), start.getComponent().getClassName());
        assertEquals("musicplayer.musicapps.music.mp3player.power_saving_start", start.getAction());
    }

    @Test
    public void theChosenLanguageAndDarkThemeShowInTheTagEditor() throws Exception {
        Activity settings = settings(main.start(new Intent(Intent.ACTION_MAIN), true));
        // tap opens the language dialog and returns its preference; the index of "Español" is
        // looked up in the entries instead of being fixed, so reordering the entries does not
        // break the test.
        ListPreference language = (ListPreference) tap(settings, "Language");
        int spanish = Arrays.asList(language.getEntries()).indexOf("Español");
        ((AlertDialog) language.getDialog()).getListView().performItemClick(null, spanish, spanish);
        // Picking the entry in the dialog's list stores the language, and the settle lets that
        // apply before the dark theme tap.
        main.settle(100);
        tap(settings, "dark_theme");

        // A tag editor started after both changes must use Spanish as its first locale and a theme
        // whose isLightTheme attribute resolves to 0.
        Activity editor = Robolectric.buildActivity(SongTagEditorActivity.class,
                SongTagEditorActivity.createIntent(main.app, Screens.song(5, 7, "One", "Band", 1))).setup().get();
        assertEquals("es", editor.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TypedValue light = new TypedValue();
        editor.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    /**
     * Takes the first emission of the named playlist's trackers and keeps their ids, narrowing the
     * playlist id to int. The test below compares these ids with song paths in order.
     */
    private static List<String> songs(String playlist) {
        return PlaylistStore.getPlaylistTrackers((int) PlaylistStore.getPlaylistIdByName(playlist)).blockingFirst().stream()
                .map(Tracker::getId).collect(Collectors.toList());
    }

    @Test
    public void playlistsBackedUpFromSettingsComeBackAfterTheyAreDeleted() throws Exception {
        MainActivity activity = main.start(new Intent(Intent.ACTION_MAIN), true);
        // Two songs are stored; Road gets both paths in order and Gym gets only the second.
        List<String> paths = Arrays.asList(Screens.song(1, 1, "One", "Band", 1).path, Screens.song(2, 1, "Two", "Band", 2).path);
        long road = PlaylistStore.createPlaylist("Road", 0);
        long gym = PlaylistStore.createPlaylist("Gym", 0);
        PlaylistStore.addToPlaylist(road, paths);
        PlaylistStore.addToPlaylist(gym, paths.subList(1, 2));
        Activity settings = settings(activity);
        tap(settings, "backup_playlists");
        // The backup toast must name 2 playlists, and waiting on its exact text makes sure the
        // backup finished before anything is deleted.
        main.settleUntil(() -> main.app.getString(R.string.playlists_backed_up, 2).equals(ShadowToast.getTextOfLatestToast()));

        // After both playlists are deleted, the restore must recreate them with the same songs in
        // the same order; songs looks them up by name, so new ids do not matter.
        PlaylistStore.deletePlaylists(Arrays.asList(road, gym));
        tap(settings, "restore_playlists");
        main.settleUntil(() -> main.app.getString(R.string.playlists_restored, 2).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(paths, songs("Road"));
        assertEquals(paths.subList(1, 2), songs("Gym"));
    }
}
