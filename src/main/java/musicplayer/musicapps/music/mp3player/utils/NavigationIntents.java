/*
 * Each helper either starts an activity with startActivity, passing its data as intent extras
 * under the keys "song" and "ArgSource", or, for playlists, hands a PlaylistDetailFragment to
 * MainActivity.showFragment on the activity's support fragment manager. getLaunchIntent only
 * builds the intent, and the caller decides when to send it.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;

import java.io.Serializable;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.EqualizerActivity;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;
import musicplayer.musicapps.music.mp3player.activities.NowPlayingActivity;
import musicplayer.musicapps.music.mp3player.activities.SettingsActivity;
import musicplayer.musicapps.music.mp3player.activities.SongTagEditorActivity;
import musicplayer.musicapps.music.mp3player.activities.SongsMultipleSelectActivity;
import musicplayer.musicapps.music.mp3player.activities.ThemeColorChooserActivity;
import musicplayer.musicapps.music.mp3player.fragments.PlaylistDetailFragment;
import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.model.Song;

/**
 * Where each screen is opened from outside it, with the extras it reads.
 */
public final class NavigationIntents {

    /**
     * No instances; only the static helpers are used.
     */
    private NavigationIntents() {
    }

    /**
     * Brings the app up as the launcher does; notification and widgets add their "Sender".
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity, such as a service or a widget.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openNowPlaying(Activity activity, boolean transition) {
        activity.startActivity(new Intent(activity, NowPlayingActivity.class));
        if (transition) {
            // overridePendingTransition applies only to the startActivity just called, so it has
            // to come right after it.
            activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_half_fade);
        }
    }

    public static void openEqualizer(Activity activity) {
        activity.startActivity(new Intent(activity, EqualizerActivity.class));
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public static void openThemes(Activity activity) {
        activity.startActivity(new Intent(activity, ThemeColorChooserActivity.class));
    }

    public static void openTagEditor(Context context, Song song) {
        Intent intent = new Intent(context, SongTagEditorActivity.class);
        // The cast picks the Serializable overload of putExtra, so the song travels as a
        // Serializable under "song".
        intent.putExtra("song", (Serializable) song);
        context.startActivity(intent);
    }

    /**
     * The song picker, limited to the album's songs.
     */
    public static void openSongManager(Activity activity, Album album) {
        Intent intent = new Intent(activity, SongsMultipleSelectActivity.class);
        intent.putExtra("ArgSource", album);
        activity.startActivity(intent);
    }

    /**
     * Shows the playlist's songs over the current screen; back returns to it. The shared element,
     * when given, carries the playlist art into the new screen.
     */
    public static void navigateToPlaylist(FragmentActivity activity, Playlist playlist, Pair<View, String> sharedElement) {
        // Both the transition flag and the transition name come from sharedElement; without one,
        // the fragment gets false and null.
        PlaylistDetailFragment fragment = PlaylistDetailFragment.newInstance(playlist, sharedElement != null,
                sharedElement != null ? sharedElement.second : null);
        MainActivity.showFragment(activity.getSupportFragmentManager(), fragment, true);
    }

    /**
     * Another name for navigateToPlaylist; both behave the same.
     */
    public static void openPlaylistDetail(FragmentActivity activity, Playlist playlist, Pair<View, String> sharedElement) {
        navigateToPlaylist(activity, playlist, sharedElement);
    }
}
