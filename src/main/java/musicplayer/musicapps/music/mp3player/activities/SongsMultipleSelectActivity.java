/*
 * Hosts the songs multiple-selection fragment inside an empty container activity, passing it the
 * serializable "ArgSource" extra. If the app is not ready it closes itself and opens MainActivity,
 * skipping all setup. Activity results go to an ActivityResultDelegate. The delegate shares this
 * activity's CompositeDisposable, which is cleared in onDestroy, so the delegate's subscriptions
 * end with the screen.
 */
package musicplayer.musicapps.music.mp3player.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import io.reactivex.disposables.CompositeDisposable;

import java.io.Serializable;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.helpers.ActivityResultDelegate;
import musicplayer.musicapps.music.mp3player.fragments.SongsMultipleSelectFragment;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.AppStateUtils;
import musicplayer.musicapps.music.mp3player.utils.Analytics;

public class SongsMultipleSelectActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    private ActivityResultDelegate songSelectHelper;
    /**
     * Shared with songSelectHelper; emptied in onDestroy so its subscriptions stop with the
     * activity.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The early return leaves songSelectHelper null, which is why onActivityResult checks it.
        if (!AppStateUtils.isReady(this)) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        // Null when the extra is absent; it is passed to newInstance unchanged.
        Serializable source = getIntent().getSerializableExtra("ArgSource");

        setContentView(R.layout.empty_fragment_activity);
        // The custom theme is applied after setContentView, so the inflated views exist when it
        // runs.
        if (ThemeUtils.isCustomThemeEnabled(this)) {
            applyCustomTheme(this);
        }

        SongsMultipleSelectFragment fragment = SongsMultipleSelectFragment.newInstance(source);
        FragmentManager fm = getSupportFragmentManager();
        try {
            // commitAllowingStateLoss still commits after state has been saved. Any failure is
            // only printed, so the activity stays open without the fragment.
            fm.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        songSelectHelper = new ActivityResultDelegate(this, disposables);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen reports it again.
        Analytics.trackScreen(this, "歌曲多选界面");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) button is handled. Other items return false and fall through to other
        // handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    public int getActivityTheme() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The light theme is used when the "dark_theme" preference is missing or false.
        if (sharedPreferences.getBoolean("dark_theme", false)) {
            return R.style.AppThemeDark;
        }
        return R.style.AppThemeLight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null if onCreate returned early for a not-ready app.
        if (songSelectHelper != null) {
            songSelectHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes everything added so far but leaves the container usable.
        disposables.clear();
    }
}
