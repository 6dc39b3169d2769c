/*
 * Hosts one preference fragment built from R.xml.preferences. The fragment is added only on first
 * creation, so a recreated activity keeps the fragment the framework restores. The fragment links
 * its preference store to AppPreferences and mirrors the language setting as an integer. It also
 * wires two preferences that run playlist backup and restore on an io thread and report the
 * outcome in a short message.
 */
package musicplayer.musicapps.music.mp3player.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.PlaylistBackup;

/**
 * The settings that the app reads through AppPreferences, under the same keys, and the user's
 * playlist backup and restore.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // changes made here reach the store that AppPreferences reads from
            AppPreferences.getInstance(getActivity()).registerPreferences(getPreferenceManager().getSharedPreferences());
            // the language is stored as an int, the index that LocaleWrapper maps
            ListPreference language = (ListPreference) findPreference("Language");
            // ListPreference holds strings, so the stored int is written as its decimal string and
            // parsed back on change; the entry values therefore have to be decimal numbers.
            language.setValue(String.valueOf(AppPreferences.getInstance(getActivity()).getLanguage()));
            language.setOnPreferenceChangeListener((preference, value) -> {
                AppPreferences.getInstance(getActivity()).setLanguage(Integer.parseInt((String) value));
                // Returning true lets the preference keep the new value as well.
                return true;
            });
            // The result callbacks use the application context, not the activity, so showing the
            // message does not depend on the activity still existing.
            Context context = getActivity().getApplicationContext();
            // Backup first blocks on the first emission of PlaylistStore.getPlaylists. That call
            // sits inside fromCallable, so the wait happens on the io thread. The playlists then
            // go to createBackup, whose Integer result fills the success message.
            findPreference("backup_playlists").setOnPreferenceClickListener(preference -> report(context,
                    Single.fromCallable(() -> PlaylistStore.getPlaylists().blockingFirst()).flatMap(playlists -> PlaylistBackup.createBackup(context, playlists)),
                    R.string.playlists_backed_up, R.string.backup_failed));
            // Restore passes false as its second argument; the count it returns fills the success
            // message.
            findPreference("restore_playlists").setOnPreferenceClickListener(preference -> report(context,
                    PlaylistBackup.restoreBackup(context, false), R.string.playlists_restored, R.string.restore_failed));
        }

        /** Runs the work off the main thread, then tells the user how many playlists, or that it failed. */
        private static boolean report(Context context, Single<Integer> work, int done, int failed) {
            // The subscription is not kept, so the work runs to the end even if the screen closes.
            // Any error shows only the fixed failure text, not its cause.
            work.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(count -> MessageHelper.makeText(context, context.getString(done, count), Toast.LENGTH_SHORT).show(),
                            e -> MessageHelper.makeText(context, context.getString(failed), Toast.LENGTH_SHORT).show());
            // Returning true tells the preference framework that the click was handled.
            return true;
        }
    }
}
