/*
 * Shows the tracks of one stored YouTube playlist under a collapsing header and lets the user
 * shuffle-play or reorder them; the playlist is passed in as a Parcelable argument. onCreateView
 * binds views and then builds the toolbar, placeholder header art, the list, the shuffle header,
 * current-video tracking and app-bar title handling. onViewCreated loads the tracks on an IO
 * thread and fills the adapter, after which the first track's thumbnail replaces the header art.
 * The adapter's item list is shared state: drag moves edit it in memory and persist the move, the
 * current-video code searches it, and the shuffle header hands it to the player.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.BaseDetailFragment;
import musicplayer.musicapps.music.mp3player.fragments.PlaylistFragment;
import musicplayer.musicapps.music.mp3player.models.PlaylistInfo;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.AppStateUtils;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.utils.WrapLinearLayoutManager;
import musicplayer.musicapps.music.mp3player.widgets.DragSortRecycler;
import musicplayer.musicapps.music.mp3player.youtube.binders.PlaylistTrackerBinder;
import musicplayer.musicapps.music.mp3player.youtube.data.ChartRepository;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.playback.PlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.utils.ThumbnailUrls;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

public class YoutubePlaylistDetailsFragment extends BaseDetailFragment {
    @BindView(R.id.app_bar)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.top_chart_background)
    ImageView headerBackground;
    @BindView(R.id.top_chart_icon)
    ImageView headerIcon;
    @BindView(R.id.chart_title)
    TextView playlistTitle;
    @BindView(R.id.chart_details)
    TextView playlistDetail;
    @BindView(R.id.header_layout)
    LinearLayout headerLayout;
    Unbinder unbinder;
    private Playlist playlist;
    private AppCompatActivity activity;
    private MultiTypeAdapter adapter;
    /**
     * Adapter position of the row last marked as playing, or -1 when there is none. It is used to
     * refresh the old row when the video changes.
     */
    private int currentPlayingIndex = -1;
    /**
     * The app bar's total scroll range, read on the first offset change; -1 until then.
     */
    int totalScrollRange = -1;
    /**
     * Whether the collapsing toolbar shows the playlist title, so the title is set or cleared only
     * when this state flips.
     */
    boolean titleVisible;
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * The playlist goes into the arguments bundle under Extra_youtube_playlist, and onCreate reads
     * it back from there.
     */
    public static YoutubePlaylistDetailsFragment newInstance(Playlist playlist) {
        YoutubePlaylistDetailsFragment fragment = new YoutubePlaylistDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("Extra_youtube_playlist", playlist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toolbar, Glide, player and listener calls; it is set before onCreateView runs.
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = getArguments().getParcelable("Extra_youtube_playlist");
    }

    /**
     * Order matters here. ButterKnife must bind before any helper touches the views.
     * setupRecyclerView must create the adapter before subscribeCurrentVideo searches its items.
     * headerLayout must be bound before addShuffleHeader adds to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_youtube_playlist_detail, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        setupToolbar();
        loadHeaderImages();
        setupRecyclerView();
        addShuffleHeader();
        subscribeCurrentVideo();
        initAppBarListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset on every resume so the toolbar stays transparent over the header.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // A scrimColor of -1 means no color was chosen, so the scrim keeps its default.
        if (scrimColor != -1 && getActivity() != null) {
            collapsingToolbar.setContentScrimColor(scrimColor);
        }
    }

    /**
     * Shows the playlist title only when the app bar is fully collapsed, where the offset equals
     * -totalScrollRange. Example: with a range of 400, an offset of -400 gives 400 + -400 = 0 and
     * the title is set. Any other offset clears the title to a single space. The check is posted
     * to the app bar, so it runs after the offset callback returns.
     */
    private void initAppBarListener() {
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            appBarLayout.post(() -> {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                ActionBar ab = activity.getSupportActionBar();

                if (totalScrollRange + verticalOffset == 0 && !titleVisible) {
                    collapsingToolbar.setTitle(playlist.getTitle());
                    titleVisible = true;
                } else if (titleVisible && totalScrollRange + verticalOffset != 0) {
                    ab.setTitle(" ");
                    collapsingToolbar.setTitle(" ");
                    titleVisible = false;
                }
            });
        });
    }

    /**
     * Two sources set currentPlayingIndex. One is a live subscription to the player's video-id
     * subject, which rebinds the previous and the new row on each change. The other is a one-shot
     * lookup of the video playing now, so the first change can rebind the right old row. Both
     * searches match rows by id and take the first hit.
     */
    private void subscribeCurrentVideo() {
        subscriptions.add(
                YoutubePlayerManager.getInstance().videoIdSubject
                        .toFlowable(BackpressureStrategy.LATEST)
                        .subscribeOn(Schedulers.computation())
                        .map(id -> {
                            List list = adapter.getItems();
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (((Tracker) list.get(i)).getId().equals(id))
                                        return i;
                                }
                            }
                            // -1 means the id has no row in this list; the filter below drops it.
                            return -1;
                        }).filter(pos -> pos != -1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                pos -> {
                                    Log.e("PlaylistDetail", "Current video changed" + String.valueOf(pos));
                                    // Both the old and the new rows are rebound, so the playing
                                    // state moves from one to the other.
                                    if (currentPlayingIndex != -1) {
                                        adapter.notifyItemChanged(currentPlayingIndex);
                                    }
                                    adapter.notifyItemChanged(pos);
                                    currentPlayingIndex = pos;
                                },
                                throwable -> throwable.printStackTrace()
                        ));

        Single.fromCallable(() -> {
            Tracker current = YoutubePlayerManager.getInstance().getCurrentVideo();
            // -1 when nothing is playing, so no row is recorded as current.
            if (current == null) return -1;

            int currentPlayingIndex = -1;
            List list = adapter.getItems();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (((Tracker) list.get(i)).getId().equals(current.getId())) {
                        currentPlayingIndex = i;
                        break;
                    }
                }
            }
            return currentPlayingIndex;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pos -> {
                    currentPlayingIndex = pos;
                }, throwable -> throwable.printStackTrace());
    }

    private void setupRecyclerView() {
        adapter = new MultiTypeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The recently played list (id -4) can't be reordered
        if (playlist.getId() != -4) {
            DragSortRecycler touchHelper = new DragSortRecycler();
            touchHelper.setViewHandleId(R.id.reorder);
            touchHelper.setOnItemMovedListener((from, to) -> {
                // Negative or equal positions are ignored, so such drags change neither the list
                // nor the store.
                if (from < 0 || to < 0 || from == to) return;
                Log.d("playlist", "onItemMoved " + from + " to " + to);
                List list = adapter.getItems();
                // Removing at from and inserting at to moves one element and shifts the ones
                // between. For example, [A,B,C,D] with from 0 and to 2 becomes [B,C,A,D].
                list.add(to, list.remove(from)); //Move in memory list
                adapter.notifyItemMoved(from, to);
                // The move is written to PlaylistStore on an IO thread after the list and adapter
                // change, so the UI moves at once. If position 0 took part, the first track has
                // changed. The header art is then reloaded from it and
                // PlaylistFragment.notifyPlaylistChanged is called with this playlist's id.
                subscriptions.add(
                        Completable.fromAction(() -> {
                            PlaylistStore.moveTrack(new PlaylistInfo(playlist.getId(), "", 0), from, to);
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> {
                                    if (from == 0 || to == 0) {
                                        loadPlaylistArtwork((List) adapter.getItems());
                                        PlaylistFragment.notifyPlaylistChanged(context, playlist.getId());
                                    }
                                }, throwable -> throwable.printStackTrace())
                );

            });
            recyclerView.addItemDecoration(touchHelper);
            recyclerView.addOnItemTouchListener(touchHelper);
            recyclerView.addOnScrollListener(touchHelper.getScrollListener());
        }
    }

    /**
     * Puts the default music image in both header views until loadPlaylistArtwork swaps in the
     * first track's thumbnail. Behind is a blurred, center-cropped copy, and the icon is an 80 dp
     * square converted to pixels.
     */
    private void loadHeaderImages() {
        ChartRepository.getChartIcon(playlist.getId());

        int columnSize = com.obrobex.funnyad.effects.DisplayUtils.dpToPx(getActivity(), 80.0F);
        Glide.with(activity)
                .load(musicplayer.musicapps.music.mp3player.youtube.R.drawable.ic_music_default_big)
                .centerCrop()
                .bitmapTransform(new com.zjs.glidetransform.BlurTransformation(activity, 8))
                .dontAnimate()
                .into(headerBackground);
        Glide.with(activity)
                .load(musicplayer.musicapps.music.mp3player.youtube.R.drawable.ic_music_default_big)
                .override(columnSize, columnSize)
                .dontAnimate()
                .into(headerIcon);
        playlistTitle.setText(playlist.getTitle());
    }

    /**
     * Starts with an empty title; initAppBarListener shows the title only when the bar is
     * collapsed.
     */
    private void setupToolbar() {
        activity.setSupportActionBar(toolbar);

        ActionBar ab = activity.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tracks load once the view exists, because the result callback writes to bound views.
        loadTracks();
    }

    /**
     * Builds the clickable shuffle row above the list. Its text and icon are tinted from the
     * current theme's colors, and the manage-songs button is hidden.
     */
    private void addShuffleHeader() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View header = inflater.inflate(R.layout.header_shuffle_songs, null);

        ImageView buttonManageSongs = (ImageView) header.findViewById(R.id.manage_songs);
        buttonManageSongs.setVisibility(View.GONE);

        String themeKey = ThemeKeys.getThemeKey(context);
        int titleColor = com.afollestad.appthemeengine.Config.textColorPrimary(context, themeKey);
        int countColor = com.afollestad.appthemeengine.Config.textColorSecondary(context, themeKey);
        int iconColor = com.afollestad.appthemeengine.Config.iconColor(context, themeKey);

        TextView tvSongCount = (TextView) header.findViewById(R.id.tv_count);
        TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
        tvSongCount.setTextColor(countColor);
        tvTitle.setTextColor(titleColor);
        if (buttonManageSongs != null) {
            buttonManageSongs.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }

        // A detached fragment or an empty list makes the click do nothing.
        header.setOnClickListener(view -> {
            if (!isAdded()) return;
            if (adapter.getItems().size() == 0) {
                return;
            }
            // The online check is made when runnable runs, after the mobile-data consent step,
            // not at click time.
            Runnable runnable = () -> {
                if (!AppStateUtils.isOnlineAvailable(activity)) {
                    AppStateUtils.showOnlineUnavailable(activity);
                    return;
                }
                Analytics.logEvent(getActivity(), "Online歌曲播放方式", "Shuffle All");
                // Hands the adapter's current items to the player in their shown order, including
                // any drag moves.
                YoutubePlayerManager.getInstance().loadPlaylist((List) adapter.getItems());
                PlayerManager.getInstance().onOnlinePlaybackStarted();
                YoutubeHelper.resumeBackgroundPlayback(getActivity());
            };

            YoutubeHelper.runWithMobileDataConsent(activity, runnable);
        });
        headerLayout.addView(header);
    }

    /**
     * The recent list (id -4) comes from the recent store. Any other playlist's tracks come from
     * PlaylistStore, and each then takes artist, title and duration from the video-store entry
     * with the same id. Tracks without a stored entry keep their own fields. blockingFirst waits
     * for the first emission, or an empty list if none comes, so this callable runs on the IO
     * scheduler.
     */
    private void loadTracks() {
        Single.fromCallable(() -> {
            if (playlist.getId() == -4) {
                return YoutubeDbHelper.getInstance().getRecentStore().getRecentTracks(-1);
            } else {
                List<Tracker> list = PlaylistStore.getPlaylistTracks(playlist.getId()).blockingFirst(Collections.emptyList());
                List<String> ids = new ArrayList<>();
                for (Tracker track : list) {
                    ids.add(track.getId());
                }

                // One batched lookup for all ids, then a linear search per track, so the cost
                // grows with tracks times stored entries.
                List<Tracker> storedTrackList = YoutubeDbHelper.getInstance().getVideoStore().queryByIds(ids);
                return Stream.of(list)
                        .map(track -> {
                            Optional<Tracker> match = Stream.of(storedTrackList)
                                    .filter(candidate -> candidate.getId().equals(track.getId())).findFirst();
                            if (match != null && match.isPresent()) {
                                Tracker stored = match.get();
                                track.setArtist(stored.getArtist());
                                track.setTitle(stored.getTitle());
                                track.setDuration(stored.getDuration());
                            }
                            return track;
                        }).toList();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(trackerList -> {
                            // The result can arrive after the fragment is detached; in that case
                            // no view is touched.
                            if (!isAdded()) return;
                            playlistDetail.setText(PlatformUtils.getQuantityString(getActivity(), R.plurals.Nsongs, trackerList.size()));
                            // The binder is registered before the items are set, with a flag that
                            // is false only for the recent list.
                            adapter.register(Tracker.class, new PlaylistTrackerBinder(activity, playlist, playlist.getId() != -4));
                            adapter.setItems(trackerList);
                            adapter.notifyDataSetChanged();
                            // With no tracks the default header images stay in place.
                            if (trackerList.isEmpty()) {
                                return;
                            }
                            loadPlaylistArtwork(trackerList);
                        },
                        throwable -> throwable.printStackTrace());
    }

    /**
     * Loads the first track's default thumbnail into both header views. The list must be
     * non-empty, since get(0) is read.
     */
    private void loadPlaylistArtwork(List<Tracker> trackerList) {
        Glide.with(activity)
                .load(ThumbnailUrls.getDefaultThumbnailUrl(trackerList.get(0).getId()))
                .centerCrop()
                .bitmapTransform(new com.zjs.glidetransform.BlurTransformation(activity, 8))
                .dontAnimate()
                .into(headerBackground);

        Glide.with(activity)
                .load(ThumbnailUrls.getDefaultThumbnailUrl(trackerList.get(0).getId()))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The loaded image's bitmap goes to updateColorsFromBitmap. Both callbacks
                        // return false.
                        updateColorsFromBitmap(((GlideBitmapDrawable) resource.getCurrent()).getBitmap());
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .dontAnimate()
                .into(headerIcon);
    }

    /**
     * Home pops the back stack at once. The item still goes to the base class, and its result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unbinding nulls the bound view fields, and disposing then stops the current-video and move
     * subscriptions.
     */
    @Override
    public void onDestroyView() {
        unbinder.unbind();
        subscriptions.dispose();
        super.onDestroyView();
    }

}
