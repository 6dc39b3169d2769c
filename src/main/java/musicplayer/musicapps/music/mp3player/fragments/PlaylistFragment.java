/*
 * Shows the automatic lists and the stored playlists, and rebuilds the whole list whenever any
 * source changes or a change is signalled. A static subject shared by every instance carries the
 * signals. loadPlaylists starts with one signal of its own, and each signal switches to a fresh
 * combined query from getPlaylists, whose result replaces the adapter's items on the main thread.
 * The subscription is kept in disposables and cleared in onDestroyView, so signals sent after that
 * reach no view.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.adapters.PlaylistAdapter;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;

/**
 * The automatic lists, then the local and online playlists. The rows follow the database; a
 * screen that changes what it doesn't hold (the last-added cutoff) asks for them to be read again.
 */
public class PlaylistFragment extends Fragment {

    /**
     * Static, so any screen can signal without a reference to this fragment; a PublishSubject
     * keeps no past value, so a signal sent while no list is subscribed is dropped, and the next
     * subscription still reads fresh data through startWith.
     */
    private static final PublishSubject<Long> changedPlaylists = PublishSubject.create();

    private final CompositeDisposable disposables = new CompositeDisposable();
    private PlaylistAdapter adapter;

    /**
     * Neither argument reaches the query: any signal reloads every row, so
     * refreshPlaylist(context, 7) and refreshPlaylist(context, -1) have the same effect.
     */
    public static void refreshPlaylist(Context context, long playlistId) {
        changedPlaylists.onNext(playlistId);
    }

    /**
     * Same as refreshPlaylist.
     */
    public static void notifyPlaylistChanged(Context context, long playlistId) {
        refreshPlaylist(context, playlistId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_playlist, container, false);
        View header = inflater.inflate(R.layout.header_playlist, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no rows; they arrive from loadPlaylists.
        adapter = new PlaylistAdapter(getActivity(), new ArrayList<>(), header);
        recyclerView.setAdapter(adapter);
        loadPlaylists();
        return recyclerView;
    }

    private void loadPlaylists() {
        // The application context is captured so the long-lived query holds no activity.
        Context context = getActivity().getApplicationContext();
        // startWith(0L) makes the first load run without waiting for a signal, and switchMap drops
        // the previous combined query when a new signal arrives, so only the newest query's lists
        // reach the adapter.
        disposables.add(changedPlaylists.startWith(0L)
                .switchMap(id -> getPlaylists(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playlists -> {
                    adapter.replaceItems(playlists);
                    adapter.notifyDataSetChanged();
                }, e -> e.printStackTrace()));
    }

    /**
     * The automatic lists (last added, recently played, top tracks, then the videos played
     * online), each with its count, and after them the stored playlists.
     */
    private static Observable<List<Playlist>> getPlaylists(Context context) {
        // combineLatest emits only after all five sources have emitted once, then again each time
        // any one of them emits, so a count change in one automatic list rebuilds the full list.
        // The ids -1 to -3 match the ones passed to countSongs.
        return Observable.combineLatest(countSongs(-1), countSongs(-2), countSongs(-3),
                YoutubeDbHelper.getInstance().getRecentStore().getRecentCount(), PlaylistStore.getPlaylists(),
                (lastAdded, recentlyPlayed, topTracks, recentlyPlayedOnline, stored) -> {
                    List<Playlist> playlists = new ArrayList<>(Arrays.asList(
                            new Playlist(-1, context.getString(R.string.last_added), lastAdded),
                            new Playlist(-2, context.getString(R.string.recently_played), recentlyPlayed),
                            new Playlist(-3, context.getString(R.string.top_tracks), topTracks),
                            new Playlist(-4, context.getString(R.string.recently_played_online), recentlyPlayedOnline)));
                    // Index 3 is the online entry with id -4; it is the only row given type 1.
                    playlists.get(3).type = 1;
                    playlists.addAll(stored);
                    return playlists;
                });
    }

    private static Observable<Integer> countSongs(long playlistId) {
        // A throwaway Playlist with a null name and count 0 is built just to observe the songs for
        // that id; each emitted list becomes its size, so 12 songs emit 12.
        return new Playlist(playlistId, null, 0).observeSongs().map(List::size);
    }

    @Override
    public void onDestroyView() {
        // clear disposes the subscriptions but leaves the container usable, so a later
        // onCreateView can add a new one.
        disposables.clear();
        super.onDestroyView();
    }
}
