package musicplayer.musicapps.music.mp3player.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.Arrays;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.SleepTimer;

/**
 * Sets when playback stops: after some minutes, never (off), or, for the local player, at the end
 * of the playing song. The local player keeps its own timer; the online player follows
 * SleepTimer.
 */
public class SleepTimerFragment extends DialogFragment {

    /**
     * Minutes for each entry of R.array.sleep_timer_options: 0 is off, -1 the end of the song.
     */
    private static final int[] MINUTES = {0, 15, 30, 45, 60, 90, -1};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean local = AppPreferences.getInstance(getActivity()).getPlayerType() == 0;
        String[] options = getResources().getStringArray(R.array.sleep_timer_options);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sleep_timer)
                .setItems(local ? options : Arrays.copyOf(options, options.length - 1),
                        (dialog, which) -> setTimer(local, MINUTES[which]))
                .create();
    }

    private void setTimer(boolean local, int minutes) {
        if (local) {
            // the service pauses after the given milliseconds; -1 at the end of the song, 0 cancels
            long millis = minutes > 0 ? minutes * 60000L : minutes;
            BackgroundRunner.run(() -> MusicServiceClient.startSleepTimer(millis));
        } else if (minutes == 0) {
            SleepTimer.getInstance().stop();
        } else {
            SleepTimer.getInstance().start(minutes * 60, false);
        }
    }
}
