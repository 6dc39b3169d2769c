/*
 * Shows one artist's albums and songs in a single scrolling view built in code: a vertical stack
 * of album rows above a songs RecyclerView, both inside a NestedScrollView. Songs come from
 * MusicApp.querySongs filtered by artistId and are loaded off the main thread. Each emission
 * rebuilds the album rows with AlbumBuilder and replaces the adapter's songs. The subscription is
 * held in a CompositeDisposable that is cleared in onDestroyView, so updates stop with the view.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;
import musicplayer.musicapps.music.mp3player.adapters.AlbumSongsAdapter;
import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.utils.AlbumBuilder;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;

/**
 * The albums and songs of one artist, below the artist's header; a tap on an album opens its
 * screen.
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
        // Read before the query below, because its predicate captures artistId.
        artistId = getArguments().getLong("artist_id");
        LinearLayout albums = new LinearLayout(getActivity());
        albums.setOrientation(LinearLayout.VERTICAL);
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, the list scrolls together with the NestedScrollView rather
        // than on its own.
        recyclerView.setNestedScrollingEnabled(false);
        // Starts empty, and the songs arrive with the first query emission.
        adapter = new AlbumSongsAdapter(getActivity(), Collections.<Song>emptyList(), -1L);
        recyclerView.setAdapter(adapter);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(albums);
        content.addView(recyclerView);
        NestedScrollView scrollView = new NestedScrollView(getActivity());
        scrollView.addView(content);
        // The query emits again whenever the song list changes, so this block can run many times.
        // Each run clears the album rows first, so rows from earlier emissions do not pile up.
        disposables.add(MusicApp.getInstance().querySongs(song -> song.artistId == artistId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    albums.removeAllViews();
                    for (Album album : AlbumBuilder.buildAlbums(songs)) {
                        albums.addView(albumRow(inflater, albums, album));
                    }
                    adapter.setItems(songs);
                    adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace));
        return scrollView;
    }

    /**
     * A row with the album's art, title and song count; a tap opens the album as MainActivity's
     * album route does.
     */
    private View albumRow(LayoutInflater inflater, ViewGroup parent, Album album) {
        // Reuses the song row layout: song_title holds the album title and song_artist holds the
        // Nsongs plural label for the album's song count.
        View row = inflater.inflate(R.layout.item_song, parent, false);
        ((TextView) row.findViewById(R.id.song_title)).setText(album.album);
        ((TextView) row.findViewById(R.id.song_artist)).setText(PlatformUtils.getQuantityLabel(getActivity(), R.plurals.Nsongs, album.songCount));
        // Loaded through the application context, with the same default icon as placeholder and
        // error fallback and no crossfade.
        Glide.with(getActivity().getApplicationContext()).load(album).placeholder(R.drawable.ic_default_song_icon)
                .error(R.drawable.ic_default_song_icon).dontAnimate().into((ImageView) row.findViewById(R.id.albumArt));
        row.setOnClickListener(v -> MainActivity.showFragment(getActivity().getSupportFragmentManager(),
                AlbumDetailFragment.newInstance(album, false, null), true));
        return row;
    }

    @Override
    public void onDestroyView() {
        // clear disposes the subscription but keeps the container usable, so a later onCreateView
        // can add a new one.
        disposables.clear();
        super.onDestroyView();
    }
}
