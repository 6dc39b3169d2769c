/*
 * Lets the user pick one of their playlists of type 1, or a "create new playlist" entry listed
 * first, and adds the builder's tracks to the choice. The builder only collects the title and
 * tracks, and show simply calls build. build reads the playlists on an io thread, and
 * showPlaylists builds the dialog on the main thread. A pick at index 0 goes to
 * CreatePlaylistDialog. Any other index goes, one lower, to addTo, which reports how many tracks
 * were added.
 */
package musicplayer.musicapps.music.mp3player.youtube.dialog;

import android.support.v4.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;
import musicplayer.musicapps.music.mp3player.youtube.dialogs.CreatePlaylistDialog;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;

/**
 * "Add to playlist" for online tracks: lists the user's online playlists (type 1) after a
 * "new playlist" entry. Picking one stores the tracks and adds them to it; the first entry opens
 * CreatePlaylistDialog with the tracks.
 */
public class PlaylistDialog {

    public static class PlaylistDialogBuilder {
        private final FragmentActivity activity;
        private String title;
        /**
         * Starts as an empty list, so building without setTracks works and a pick adds no tracks.
         */
        private List<Tracker> tracks = Collections.emptyList();

        public PlaylistDialogBuilder(FragmentActivity activity) {
            this.activity = activity;
        }

        public PlaylistDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PlaylistDialogBuilder setTracks(List<Tracker> tracks) {
            this.tracks = tracks;
            return this;
        }

        public PlaylistDialogBuilder setTrackers(List<Tracker> trackers) {
            return setTracks(trackers);
        }

        public void show() {
            build();
        }

        /** Loads the playlists, then shows the dialog. */
        public void build() {
            // Only the first emission of the playlist stream is used. If the stream completes
            // without emitting, the empty default leaves just the create entry. On an error the
            // stack trace is printed and no dialog appears.
            PlaylistStore.getPlaylists()
                    .first(Collections.emptyList())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showPlaylists, Throwable::printStackTrace);
        }

        private void showPlaylists(List<Playlist> all) {
            // The playlists arrive asynchronously, so the activity may be closing by then; in that
            // case no dialog is built on it.
            if (activity.isFinishing()) return;
            // Filled in step with names: names index i maps to playlists index i - 1, because
            // names has the create entry in front.
            List<Playlist> playlists = new ArrayList<>();
            List<String> names = new ArrayList<>();
            names.add(activity.getString(R.string.create_new_playlist));
            for (Playlist playlist : all) {
                if (playlist.type == 1) {
                    playlists.add(playlist);
                    names.add(playlist.name);
                }
            }
            new MaterialDialog.Builder(activity)
                    .title(title)
                    .items(names)
                    .itemsCallback((dialog, view, which, text) -> {
                        // For example, with type-1 playlists A and B, which 2 selects B through
                        // playlists.get(1).
                        if (which == 0) {
                            // A fresh ArrayList of the tracks is handed over, not the builder's
                            // own list.
                            CreatePlaylistDialog.newInstance(new ArrayList<>(tracks))
                                    .show(activity.getSupportFragmentManager(), "create_playlist");
                        } else {
                            addTo(playlists.get(which - 1));
                        }
                    })
                    .show();
        }

        private void addTo(Playlist playlist) {
            // Runs on an io thread. It inserts the tracks into the video store, then passes their
            // ids to addToPlaylist. The count that call returns is shown on the main thread.
            Single.fromCallable(() -> {
                YoutubeDbHelper.getInstance().getVideoStore().insertAll(tracks);
                List<String> ids = new ArrayList<>();
                for (Tracker tracker : tracks) ids.add(tracker.getId());
                return PlaylistStore.addToPlaylist(playlist.id, ids);
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(count -> PlatformUtils.showAddedToPlaylist(activity, count), Throwable::printStackTrace);
        }
    }
}
