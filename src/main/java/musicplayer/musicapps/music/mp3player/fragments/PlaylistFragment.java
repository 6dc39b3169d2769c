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
import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.adapters.PlaylistAdapter;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;

/**
 * The local and online playlists. Screens that change a playlist ask for the list to be read
 * again.
 */
public class PlaylistFragment extends Fragment {

    private static final PublishSubject<Long> changedPlaylists = PublishSubject.create();

    private final CompositeDisposable disposables = new CompositeDisposable();
    private PlaylistAdapter adapter;

    public static void refreshPlaylist(Context context, long playlistId) {
        changedPlaylists.onNext(playlistId);
    }

    public static void notifyPlaylistChanged(Context context, long playlistId) {
        refreshPlaylist(context, playlistId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_playlist, container, false);
        View header = inflater.inflate(R.layout.header_playlist, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PlaylistAdapter(getActivity(), new ArrayList<>(), header);
        recyclerView.setAdapter(adapter);
        loadPlaylists();
        disposables.add(changedPlaylists.observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> loadPlaylists(), e -> com.google.a.a.a.a.a.a_2.a(e)));
        return recyclerView;
    }

    private void loadPlaylists() {
        disposables.add(PlaylistStore.getPlaylists()
                .first(Collections.emptyList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playlists -> {
                    adapter.replaceItems(playlists);
                    adapter.notifyDataSetChanged();
                }, e -> com.google.a.a.a.a.a.a_2.a(e)));
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }
}
