package musicplayer.musicapps.music.mp3player.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.adapters.AlbumSongsAdapter;
import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.model.Song;

/**
 * The songs of one artist, below the artist's header.
 */
public class ArtistContentFragment extends Fragment {

    private long artistId;
    private AlbumSongsAdapter adapter;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static ArtistContentFragment newInstance(long artistId) {
        ArtistContentFragment fragment = new ArtistContentFragment();
        Bundle args = new Bundle();
        args.putLong("artist_id", artistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        artistId = getArguments().getLong("artist_id");
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AlbumSongsAdapter(getActivity(), Collections.<Song>emptyList(), -1L);
        recyclerView.setAdapter(adapter);
        disposables.add(MusicApp.getInstance().querySongs(song -> song.artistId == artistId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    adapter.setItems(songs);
                    adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace));
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }
}
