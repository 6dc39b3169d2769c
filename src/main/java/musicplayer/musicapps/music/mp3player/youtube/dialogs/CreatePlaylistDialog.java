/*
 * Asks the user for a name, creates a playlist with it and adds the YouTube trackers given to
 * newInstance. onCreate loads the names of existing playlists, lower-cased, on an io thread into
 * playlistNames. The input callback rejects a name already in that list. Otherwise it creates the
 * playlist off the main thread, then stores the trackers in the video store and adds their ids to
 * the new playlist. The added count or an error message is shown on the main thread.
 */
package musicplayer.musicapps.music.mp3player.youtube.dialogs;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;

public class CreatePlaylistDialog extends DialogFragment {
    /**
     * Holds the lower-cased names of existing playlists. It is filled asynchronously, so it may
     * still be empty if the user submits a name before loading finishes, and in that case no
     * duplicate is caught.
     */
    private List<String> playlistNames = new ArrayList<>();

    public static CreatePlaylistDialog newInstance(ArrayList<Tracker> trackers) {

        Bundle args = new Bundle();
        // Stored as a Serializable, which Tracker implements; the input callback reads it back
        // under the same "songs" key.
        args.putSerializable("songs", trackers);

        CreatePlaylistDialog fragment = new CreatePlaylistDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get user playlist names
        PlaylistStore.getPlaylists()
                .first(Collections.emptyList())
                .map(playlists -> {
                    List<String> names = new ArrayList<>();
                    for (Playlist playlist : playlists) {
                        // Names are lower-cased here and the typed input is lower-cased too, which
                        // makes the duplicate check case-insensitive: "Rock" is rejected when
                        // "rock" already exists.
                        names.add(playlist.name.toLowerCase());
                    }
                    return names;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(names -> {
                    playlistNames.clear();
                    playlistNames.addAll(names);
                }, e -> e.printStackTrace());
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        return new MaterialDialog.Builder(getActivity())
                .positiveText(R.string.create)
                .negativeText(R.string.dialog_cancel)
                .input(getString(R.string.playlist_edit_hint), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        final String name = input.toString();
                        if (playlistNames.contains(name.toLowerCase())) {
                            MessageHelper.make(getActivity(), getString(R.string.playlist_already_exist, name), false, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The activity is captured now, so the asynchronous callbacks below use it
                        // instead of calling getActivity() later, when the dialog may already be
                        // closed.
                        final Activity activity = getActivity();
                        Single.fromCallable(() -> PlaylistStore.createPlaylist(name, 1))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(playlistId -> {
                                    // createPlaylist returning -1 is treated as failure; any other
                                    // value is used as the new playlist's id.
                                    if (playlistId != -1) {
                                        List<Tracker> trackers = (List<Tracker>) getArguments().getSerializable("songs");
                                        Single.fromCallable(() -> {
                                            // Trackers are inserted into the video store first,
                                            // and only their ids are then added to the playlist.
                                            YoutubeDbHelper.getInstance().getVideoStore().insertAll(trackers);
                                            List<String> ids = new ArrayList<>();
                                            for (Tracker tracker : trackers)
                                                ids.add(tracker.getId());
                                            // The number returned by addToPlaylist is what
                                            // showAddedToPlaylist reports to the user.
                                            int count = PlaylistStore.addToPlaylist(playlistId, ids);
                                            return count;
                                        }).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(count -> {
                                                    PlatformUtils.showAddedToPlaylist(activity, count);
                                                }, e -> e.printStackTrace());
                                    } else {
                                        MessageHelper.make(activity, activity.getString(R.string.add_playlist_unknow_error), false, Toast.LENGTH_SHORT).show();
                                    }
                                }, e -> {
                                    // An exception from createPlaylist shows the same
                                    // unknown-error message as a -1 result, whereas failures in
                                    // the insert step are only printed.
                                    e.printStackTrace();
                                    MessageHelper.make(activity, activity.getString(R.string.add_playlist_unknow_error), false, Toast.LENGTH_SHORT).show();
                                });
                    }
                })
                .build();
    }
}
