/*
 * Opens a picker of the user's local playlists and adds a set of song paths to the one tapped.
 * show reads the playlists once on the io scheduler, keeps only type 0 entries and opens a
 * MaterialDialog on the main thread. A tap passes the chosen Playlist to addTo, which writes the
 * paths in the background and confirms with a toast. Errors in either step are only printed.
 */
package musicplayer.musicapps.music.mp3player.dialogs;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;

/**
 * Lists the local playlists; the one picked gets the songs.
 */
public class AddToPlaylistDialog {

    public static class Builder {
        private final FragmentActivity activity;
        private String title;
        /**
         * Starts as an empty list, so show still works when songs was never called.
         */
        private List<String> paths = Collections.emptyList();

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder songs(List<String> paths) {
            this.paths = paths;
            return this;
        }

        public void show() {
            // first takes only the current list, so the dialog does not reopen when playlists
            // change later, and it falls back to an empty list if the source completes without
            // emitting. The index given to itemsCallback matches the filtered list, because the
            // names are mapped from that same list in the same order.
            PlaylistStore.getPlaylists()
                    .first(Collections.emptyList())
                    .map(playlists -> Stream.of(playlists).filter(playlist -> playlist.type == 0).toList())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(playlists -> new MaterialDialog.Builder(activity)
                            .title(title)
                            .items(Stream.of(playlists).map(playlist -> playlist.name).toList())
                            .itemsCallback((dialog, view, which, text) -> addTo(playlists.get(which)))
                            .show(), e -> e.printStackTrace());
        }

        private void addTo(Playlist playlist) {
            // The store write runs on io, and the toast naming the playlist appears whatever value
            // addToPlaylist returns.
            Single.fromCallable(() -> PlaylistStore.addToPlaylist(playlist.id, paths))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(added -> MessageHelper.makeText(activity,
                            activity.getString(R.string.added_to_playlist, playlist.name), Toast.LENGTH_SHORT).show(),
                            e -> e.printStackTrace());
        }
    }
}
