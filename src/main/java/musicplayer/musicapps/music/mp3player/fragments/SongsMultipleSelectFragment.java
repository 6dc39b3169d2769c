/*
 * Shows a list of songs with check boxes, lets the user pick several tracks, and then adds the
 * picks to a playlist or deletes them. The optional source argument narrows the list to one album,
 * artist or folder; without it every song is listed. loadSongs subscribes to the song store and
 * rebuilds SelectableSong items, keeping earlier picks that are still present, then hands them to
 * the adapter on the main thread. The adapter's selection callback updates the toolbar count and,
 * when the count crosses zero, enables or greys out the bottom buttons. The button handlers look
 * up the selected songs off the main thread, and all subscriptions are cleared when the view is
 * destroyed.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.afollestad.appthemeengine.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.adapters.SongSelectionListAdapter;
import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.events.DeleteSongs;
import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Artist;
import musicplayer.musicapps.music.mp3player.model.Folder;
import musicplayer.musicapps.music.mp3player.model.SelectableSong;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.MimeUtils;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.PlaylistBackup;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.widgets.indexScroller.IndexScrollerHelper;

public class SongsMultipleSelectFragment extends Fragment {
    /**
     * An Album, Artist or Folder that filters the list, or null to list all songs; any other
     * Serializable type lets every song through.
     */
    private Serializable source;

    @BindView(R.id.list)
    RecyclerView recyclerView;

    @BindView(R.id.bottom_layout)
    View bottomLayout;

    @BindView(R.id.add_to_playlist_icon)
    ImageView addToPlaylistImageView;
    @BindView(R.id.delete_icon)
    ImageView deleteImageView;
    @BindView(R.id.add_to_playlist_title)
    TextView addToPlaylistTitleTextView;
    @BindView(R.id.delete_title)
    TextView deleteTitleTextView;
    @BindView(R.id.add_to_playlist_layout)
    View addToPlaylistView;
    @BindView(R.id.delete_layout)
    View deleteView;
    @BindView(R.id.seporator_line)
    View separateLine;

    private SongSelectionListAdapter adapter;
    private SelectionListener selectionListener;
    /**
     * Holds the load and button subscriptions; clear in onDestroyView cancels them but leaves the
     * container usable for a later view.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * A null source is not stored in the bundle, so onCreate reads null back and the fragment
     * lists every song.
     */
    public static SongsMultipleSelectFragment newInstance(Serializable source) {
        SongsMultipleSelectFragment fragment = new SongsMultipleSelectFragment();
        Bundle args = new Bundle();
        if (source != null) {
            args.putSerializable("Arg_source", source);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            source = getArguments().getSerializable("Arg_source");
        }
    }

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // Binding has to come before setupToolbar, which touches bottomLayout and separateLine.
        unbinder = ButterKnife.bind(this, view);
        setupToolbar(view);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        View headerView = LayoutInflater.from(context).inflate(R.layout.header_select_all, null, false);
        // The list starts empty and is filled when loadSongs emits.
        adapter = new SongSelectionListAdapter(getActivity(), Collections.emptyList(), headerView, new SongSelectionListAdapter.SelectionChangedListener() {
            @Override
            public void onSelectionChanged(int oldCount, int newCount) {
                if (!isAdded()) return;
                // The buttons change state only when the count crosses zero: going from 0 to 1 or
                // from 3 to 0 refreshes them, going from 1 to 2 does not, while the title updates
                // on every change.
                if (newCount == 0 || oldCount == 0) {
                    updateActionButtons();
                }
                showSelectedCount(newCount);
            }
        });
        adapter.setSelectionMode(true);
        recyclerView.setAdapter(adapter);
        loadSongs();
        return view;
    }

    /**
     * Sets the toolbar title to the plural string for count; setupToolbar starts it at 0.
     */
    private void showSelectedCount(int count) {
        String title = PlatformUtils.getQuantityString(getActivity(), R.plurals.NNNtracks_selected, count);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    private void setupToolbar(View root) {
        Context context = root.getContext();
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(PlatformUtils.getQuantityString(context, R.plurals.NNNtracks_selected, 0));

        // The bottom bar colour is set once here; the button tint waits for the first selection
        // change.
        updateBottomBarColor();
        // The separator line is shown only in the light theme.
        if (ThemeUtils.isDarkTheme(context)) {
            separateLine.setVisibility(View.GONE);
        } else {
            separateLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Greys out and disables both buttons when nothing is selected. Otherwise it enables them and
     * colours the labels with the primary text colour. The icons are tinted with that text colour
     * in the dark theme, or with the theme value in the light theme; when that value is -1, the
     * icon tint is left as it was.
     */
    private void updateActionButtons() {
        if (!isAdded()) return;
        Context context = getActivity();
        String prefKey = ThemeKeys.getKey(context);
        int color = Config.textColorPrimary(context, prefKey);
        int accentColor = Config.theme(context, prefKey);
        if (adapter.getSelectedIds().isEmpty()) {
            deleteImageView.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
            addToPlaylistImageView.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
            addToPlaylistTitleTextView.setTextColor(Color.GRAY);
            deleteTitleTextView.setTextColor(Color.GRAY);
            addToPlaylistView.setEnabled(false);
            deleteView.setEnabled(false);
        } else {
            if (ThemeUtils.isDarkTheme(context)) {
                addToPlaylistImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                deleteImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            } else {
                if (accentColor != -1) {
                    addToPlaylistImageView.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN));
                    deleteImageView.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN));
                }
            }
            addToPlaylistTitleTextView.setTextColor(color);
            deleteTitleTextView.setTextColor(color);
            addToPlaylistView.setEnabled(true);
            deleteView.setEnabled(true);
        }
    }

    /**
     * A theme value of 0 means the swatch colour, and 1 to 7 pick the matching
     * bottom_player_theme_bg colour; any other value keeps themeColor at -1, which as an ARGB int
     * is opaque white.
     */
    private void updateBottomBarColor() {
        Context context = getActivity();
        String prefKey = ThemeKeys.getKey(context);
        int bottombarTheme = Config.theme(getActivity(), prefKey);
        if (bottombarTheme == 0) {
            int primaryColor = Config.swatchColor(context, prefKey);
            bottomLayout.setBackgroundColor(primaryColor);
        } else {
            int themeColor = -1;
            switch (bottombarTheme) {
                case 1:
                    themeColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg1);
                    break;

                case 2:
                    themeColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg2);
                    break;

                case 3:
                    themeColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg3);
                    break;

                case 4:
                    themeColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg4);
                    break;

                case 5:
                    themeColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg5);
                    break;

                case 6:
                    themeColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg6);
                    break;

                case 7:
                    themeColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg7);
                    break;
            }
            bottomLayout.setBackgroundColor(themeColor);
        }
    }

    private void loadSongs() {
        Observable<List<Song>> songsObservable;
        if (source == null) {
            songsObservable = MusicApp.getInstance().getAllSongs();
        } else {
            // Album and Artist match by id, Folder matches by path through MimeUtils.isInFolder,
            // and any other source type accepts every song.
            Predicate<Song> predicate = song -> {
                if (source instanceof Album) {
                    return song.albumId == (((Album) source).id);
                }
                if (source instanceof Artist) {
                    return song.artistId == (((Artist) source).id);
                }
                if (source instanceof Folder) {
                    return MimeUtils.isInFolder(song.path, ((Folder) source).path);
                }
                return true;
            };
            songsObservable = MusicApp.getInstance().getSongsMatching(predicate);
        }

        // The map step runs for each emission of the store, so every new song list rebuilds all
        // the items.
        disposables.add(songsObservable
                .map(songs -> {
                    List<SelectableSong> result = new ArrayList<>();
                    final List<Long> selectedSids = adapter.getSelectedIds();
                    // Keep only selected ids whose songs are still present
                    final List<Long> stillSelected = Stream.of(selectedSids).filter(sid -> Stream.of(songs).anyMatch(song -> sid.equals(song.id))).toList();
                    // The list returned by getSelectedIds is emptied and refilled in place, so ids
                    // of removed songs drop out. For example, picks 4 and 9 with only song 4 left
                    // keep just 4.
                    selectedSids.clear();
                    selectedSids.addAll(stillSelected);
                    for (Song song : songs) {
                        SelectableSong item = new SelectableSong(song);
                        // Each item is marked from the pruned ids; the lookup is linear, so the
                        // cost grows with the number of songs times the number of picks.
                        item.selected = (Stream.of(selectedSids).anyMatch(sid -> sid.equals(song.id)));
                        result.add(item);
                    }
                    IndexScrollerHelper.prepare(result);
                    return result;
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // The whole list is replaced and redrawn on the main thread; errors are only
                    // printed, so the previous list stays on screen.
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();
                }, e -> {
                    e.printStackTrace();
                }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        selectionListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, so clearing the disposables right after stops a pending
        // load or button lookup from reaching views that are gone.
        unbinder.unbind();
        disposables.clear();
    }

    @OnClick(R.id.add_to_playlist_layout)
    public void onAddToPlaylistClicked() {
        // The handler takes the first emission of all songs on a new thread, or an empty list if
        // the observable completes without one. It keeps the songs whose id is selected and passes
        // their paths to the playlist dialog. isAdded is checked again on return because the
        // fragment may have left its activity while the lookup ran.
        if (!isAdded()) {
            return;
        }
        disposables.add(Single.fromCallable(() -> Stream.of(MusicApp.getInstance().getAllSongs().blockingFirst(Collections.emptyList()))
                .filter(song -> Stream.of(adapter.getSelectedIds()).anyMatch(sid -> sid.equals(song.id)))
                .map(song -> song.path)
                .toList()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(dataList -> {
            if (!isAdded()) return;
            PlaylistBackup.showAddToPlaylistDialog(getActivity(), dataList);
        }, (e) -> e.printStackTrace()));
    }

    @OnClick(R.id.delete_layout)
    public void onDeleteClicked() {
        // Does the same lookup as the playlist button but passes the Song objects themselves,
        // wrapped in DeleteSongs, to PlayerEvents.deleteRequests.
        if (!isAdded()) {
            return;
        }
        disposables.add(Single.fromCallable(() -> Stream.of(MusicApp.getInstance().getAllSongs().blockingFirst(Collections.emptyList()))
                .filter(song -> Stream.of(adapter.getSelectedIds()).anyMatch(sid -> sid.equals(song.id)))
                .toList()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(dataList -> {
            if (!isAdded()) return;
            PlayerEvents.deleteRequests.onNext(new DeleteSongs(getActivity(), dataList));
        }, (e) -> e.printStackTrace()));

    }

    /**
     * Callback for selection counts; the selectionListener of this type is cleared in onDetach.
     */
    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }
}
