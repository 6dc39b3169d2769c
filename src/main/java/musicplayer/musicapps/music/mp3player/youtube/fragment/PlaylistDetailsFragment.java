/*
 * Shows one online playlist: a collapsing header with the playlist's icon, a blurred background
 * and its title, a shuffle-all row, and a list of its tracks fetched from ChartRepository. The
 * Playlist passed to newInstance travels through the arguments Bundle and is read in onCreate.
 * onCreateView binds the views, builds the adapter, adds the header and starts watching
 * YoutubePlayerManager's current video, and onViewCreated then requests the tracks. The adapter
 * and lastPlayingIndex are shared between the request callback, the shuffle click and the
 * playing-track observer, which redraws only the old and new playing rows.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import io.reactivex.Single;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.BaseDetailFragment;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.WrapLinearLayoutManager;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.AppStateUtils;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.utils.StateHelper;
import musicplayer.musicapps.music.mp3player.youtube.data.ChartRepository;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.playback.PlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;
import musicplayer.musicapps.music.mp3player.youtube.binders.TrackerBinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistDetailsFragment extends BaseDetailFragment {


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.app_bar)
    AppBarLayout appBarLayout;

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

    @BindView(R.id.content)
    View contentView;

    Unbinder unbinder;

    /**
     * Created in setupRecyclerView, which onCreateView runs before addShuffleHeader and
     * observeCurrentTrack, because both of those read its items.
     */
    private MultiTypeAdapter adapter;
    /**
     * Set in onAttach by casting the host, so a host that is not an AppCompatActivity fails there
     * with a ClassCastException.
     */
    private AppCompatActivity activity;
    /**
     * The fragment's own copy of the argument; the header text, the analytics ids and the request
     * id all come from it, not from the fuller playlist the server returns.
     */
    private Playlist playlist;
    private StateHelper stateHelper;

    /**
     * True while the collapsed toolbar shows the playlist title, so the title is set or cleared
     * only when the collapse state actually flips.
     */
    boolean titleShown;
    /**
     * -1 means not yet measured; setupAppBarScroll reads the app bar's range once on the first
     * offset change and keeps it.
     */
    int totalScrollRange = -1;

    /**
     * Holds the playing-track subscription so onDestroyView can stop it before the views and
     * adapter it touches go away.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Adapter position of the row last marked as playing, or -1 when none is known, so that row
     * can be redrawn once another track starts.
     */
    private int lastPlayingIndex = -1;

    /**
     * The key written here must match the one onCreate reads back, or playlist is null and later
     * calls such as getId fail.
     */
    public static PlaylistDetailsFragment newInstance(Playlist playlist) {
        PlaylistDetailsFragment fragment = new PlaylistDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("Extra_youtube_playlist", playlist);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = getArguments().getParcelable("Extra_youtube_playlist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_playlist, container, false);
        unbinder = ButterKnife.bind(this, view);

        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);

        stateHelper = new StateHelper(contentView, (FrameLayout) view.findViewById(R.id.toast_position));
        stateHelper.setTextColor(ThemeUtils.getTextColor(activity));
        stateHelper.setIconColor(ThemeUtils.getTextColor(activity));
        stateHelper.setAccentColor(ThemeUtils.getAccentColor(activity));
        stateHelper.setOnRetryListener(v -> loadTrackers());

        setupToolbar();
        loadHeaderImages();
        setupRecyclerView();
        addShuffleHeader();

        setHasOptionsMenu(true);
        setupAppBarScroll();

        observeCurrentTrack();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logScreen(getActivity(), "Online视频列表界面");
    }

    /**
     * The first stream turns each new video id into its position in the adapter by a linear search
     * on a computation thread, drops ids not in the list, and on the main thread redraws the old
     * and new rows. For example, with lastPlayingIndex 2 and the new video at position 5, rows 2
     * and 5 are notified and lastPlayingIndex becomes 5. LATEST keeps only the newest id if
     * several arrive while one is still being matched.
     */
    private void observeCurrentTrack() {
        //observe video change
        disposables.add(YoutubePlayerManager.getInstance().videoIdSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.computation())
                .map(videoId -> {
                    List currentList;
                    currentList = adapter.getItems();
                    if (currentList != null && currentList.size() > 0) {
                        for (int i = 0; i < currentList.size(); i++) {
                            Tracker tracker = (Tracker) currentList.get(i);
                            if (tracker.getId().equals(videoId)) {
                                return i;
                            }
                        }
                    }
                    return -1;
                })
                .filter(index -> index != -1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> {
                    if (lastPlayingIndex != -1) {
                        adapter.notifyItemChanged(lastPlayingIndex);
                    }
                    adapter.notifyItemChanged(index);
                    lastPlayingIndex = index;
                }, throwable -> throwable.printStackTrace())
        );

        //first time check
        Single.fromCallable(() -> {
                     Tracker video = YoutubePlayerManager.getInstance().getCurrentVideo();
                     if (video == null) {
                         return -1;
                     }
                     List currentList;
                     currentList = adapter.getItems();
                     if (currentList != null && currentList.size() > 0) {
                         for (int i = 0; i < currentList.size(); i++) {
                             Tracker tracker = (Tracker) currentList.get(i);
                             if (tracker.getId().equals(video.getId())) {
                                 return i;
                             }
                         }
                     }

                     return -1;
                 }
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> {
                    lastPlayingIndex = index;
                }, throwable -> throwable.printStackTrace());

    }

    /**
     * Each offset change is posted so the range and title are read after layout. With a range of
     * 300, an offset of -300 sums to 0, meaning fully collapsed, so the title is shown; at -150
     * the sum is 150 and a shown title is replaced by a single space.
     */
    private void setupAppBarScroll() {
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> appBarLayout.post(() -> {
            if (totalScrollRange == -1) {
                totalScrollRange = appBarLayout.getTotalScrollRange();
            }

            ActionBar ab = activity.getSupportActionBar();
            if (totalScrollRange + verticalOffset == 0) {
                if (!titleShown) {
                    collapsingToolbar.setTitle(playlist.getTitle());
                    titleShown = true;
                }
            } else if (titleShown) {
                ab.setTitle(" ");
                collapsingToolbar.setTitle(" ");
                titleShown = false;
            }
        }));
    }


    private void setupRecyclerView() {
        adapter = new MultiTypeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Ids 1 to 7 each pick their own background drawable; any other id, for example 12, leaves
     * bgRes equal to iconRes, so the blurred icon itself fills the background.
     */
    private void loadHeaderImages() {
        int iconRes = ChartRepository.getChartIcon(playlist.getId());
        int bgRes = iconRes;
        switch (playlist.getId()) {
            case 1:
                bgRes = musicplayer.musicapps.music.mp3player.youtube.R.drawable.billboard_bg;
                break;
            case 2:
                bgRes = musicplayer.musicapps.music.mp3player.youtube.R.drawable.uk_bg;
                break;
            case 3:
                bgRes = musicplayer.musicapps.music.mp3player.youtube.R.drawable.spotify_bg;
                break;
            case 4:
                bgRes = musicplayer.musicapps.music.mp3player.youtube.R.drawable.itunes_bg;
                break;
            case 5:
                bgRes = musicplayer.musicapps.music.mp3player.youtube.R.drawable.youtube_bg;
                break;
            case 6:
                bgRes = musicplayer.musicapps.music.mp3player.youtube.R.drawable.trackers_top_bg;
                break;
            case 7:
                bgRes = musicplayer.musicapps.music.mp3player.youtube.R.drawable.trackers_news_bg;
                break;
        }
        Glide.with(activity)
                .load(iconRes)
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        // The icon's bitmap feeds updateColorsFromBitmap; this cast expects the
                        // loaded drawable to be a GlideBitmapDrawable.
                        updateColorsFromBitmap(((GlideBitmapDrawable) resource.getCurrent()).getBitmap());
                        // Returning false in both callbacks lets Glide go on to set the result on
                        // the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .dontAnimate()
                .into(headerIcon);

        // The blur transformation is built with radius 8 and applied after the center crop.
        Glide.with(activity).load(bgRes).centerCrop().bitmapTransform(new com.zjs.glidetransform.BlurTransformation(activity, 8)).dontAnimate().into(headerBackground);

        playlistTitle.setText(playlist.getTitle());
    }

    private void setupToolbar() {
        // The toolbar becomes the activity's action bar so the up arrow delivers android.R.id.home
        // to onOptionsItemSelected.
        activity.setSupportActionBar(toolbar);
        ActionBar ab = activity.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on each resume to transparent, so the header image shows through until the
        // collapsing toolbar's scrim takes over.
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        // A scrimColor of -1 is skipped, leaving the collapsing toolbar's current scrim as it is.
        if (scrimColor != -1 && getActivity() != null) {
            collapsingToolbar.setContentScrimColor(scrimColor);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts here, after onCreateView has built the adapter and stateHelper, which
        // the callback needs.
        loadTrackers();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes the action_ads entry that the super call may have added, so this screen never
        // shows it.
        menu.removeItem(R.id.action_ads);
    }

    /**
     * Builds the shuffle-all row and adds it to the header layout above the list. A click does
     * nothing when the fragment is detached or the list is empty; otherwise it asks for mobile
     * data consent and then, if the app state allows it, loads the whole list into the YouTube
     * player, pauses the local player and resumes background playback.
     */
    private void addShuffleHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_shuffle_songs, null);
        ImageView manageSongs = (ImageView) header.findViewById(R.id.manage_songs);
        manageSongs.setVisibility(View.GONE);

        String themeKey = ThemeKeys.getCurrentKey(context);
        int titleColor = com.afollestad.appthemeengine.Config.textColorPrimary(context, themeKey);
        int countColor = com.afollestad.appthemeengine.Config.textColorSecondary(context, themeKey);
        int accentColor = com.afollestad.appthemeengine.Config.iconColor(context, themeKey);

        TextView tvCount = (TextView) header.findViewById(R.id.tv_count);

        ((TextView) header.findViewById(R.id.tv_title)).setTextColor(titleColor);
        tvCount.setTextColor(countColor);

        if (manageSongs != null)
            manageSongs.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

        header.setOnClickListener(v -> {
            if (!isAdded()) return;
            List currentList = adapter.getItems();
            // Stops here before the consent prompt, so an empty list never reaches loadPlaylist.
            if (currentList.size() == 0) return;
            Runnable runnable = () -> {
                if (!AppStateUtils.isAvailable(activity)) {
                    AppStateUtils.showUnavailable(activity);
                    return;
                }

                Analytics.logEvent(getActivity(), "Online歌曲播放方式", "Shuffle All");
                YoutubePlayerManager playerManager = YoutubePlayerManager.getInstance();
                playerManager.loadPlaylist((List) adapter.getItems());
                // Pauses the other player so two sources do not play at once.
                PlayerManager.getInstance().pause();
                YoutubeHelper.resumeBackgroundPlayback(getActivity());

                sendPlaySourceEvent();

            };
            YoutubeHelper.runWithMobileDataConsent(activity, runnable);
        });
        headerLayout.addView(header);
    }

    /**
     * Logs which playlist a shuffle came from: ids 1 to 5, 6 to 7 and 8 to 19 each log under their
     * own category with a label; any other id logs nothing.
     */
    private void sendPlaySourceEvent() {
        switch (playlist.getId()) {
            case 1:
                Analytics.logEvent(activity, "排行榜播放情况", "Billboard");
                break;
            case 2:
                Analytics.logEvent(activity, "排行榜播放情况", "UK Charts");
                break;
            case 3:
                Analytics.logEvent(activity, "排行榜播放情况", "Spotify");
                break;
            case 4:
                Analytics.logEvent(activity, "排行榜播放情况", "iTunes");
                break;
            case 5:
                Analytics.logEvent(activity, "排行榜播放情况", "Youtube");
                break;
            case 6:
                Analytics.logEvent(activity, "推荐播放情况", "Top Tracks");
                break;
            case 7:
                Analytics.logEvent(activity, "推荐播放情况", "New Tracks");
                break;
            case 8:
                Analytics.logEvent(activity, "曲风播放情况", "Pop");
                break;
            case 9:
                Analytics.logEvent(activity, "曲风播放情况", "Hip Pop");
                break;
            case 10:
                Analytics.logEvent(activity, "曲风播放情况", "Latin");
                break;
            case 11:
                Analytics.logEvent(activity, "曲风播放情况", "EDM");
                break;
            case 12:
                Analytics.logEvent(activity, "曲风播放情况", "Country");
                break;
            case 13:
                Analytics.logEvent(activity, "曲风播放情况", "Alternative");
                break;
            case 14:
                Analytics.logEvent(activity, "曲风播放情况", "Rock");
                break;
            case 15:
                Analytics.logEvent(activity, "曲风播放情况", "Indie");
                break;
            case 16:
                Analytics.logEvent(activity, "曲风播放情况", "Regional Mexican");
                break;
            case 17:
                Analytics.logEvent(activity, "曲风播放情况", "Christian");
                break;
            case 18:
                Analytics.logEvent(activity, "曲风播放情况", "Electronic");
                break;
            case 19:
                Analytics.logEvent(activity, "曲风播放情况", "Metal");
                break;
        }
    }

    /**
     * Shows state 0, then asks the repository for just this playlist's id and uses the first
     * playlist returned. A non-empty result shows state 1, sets the song count and fills the list;
     * an empty list shows state 2; a null body or a failed call shows state 3. The retry listener
     * on stateHelper runs this again.
     */
    private void loadTrackers() {
        if (!isAdded()) return;
        stateHelper.showState(0);
        ChartRepository.getInstance()
                .getPlaylists(new int[]{playlist.getId()},
                        new Callback<List<Playlist>>() {
                            @Override
                            public void onResponse(Call<List<Playlist>> call, Response<List<Playlist>> response) {
                                // The reply can arrive after the fragment has been detached;
                                // touching views then would fail.
                                if (!isAdded()) return;
                                List<Playlist> filledPlaylists = response.body();
                                // Retrofit gives a null body for a non-success response, so this
                                // path also covers server errors.
                                if (filledPlaylists == null) {
                                    showError();
                                    return;
                                }
                                if (filledPlaylists.size() > 0) {
                                    stateHelper.showState(1);
                                    Playlist playlist = filledPlaylists.get(0);
                                    playlistDetail.setText(PlatformUtils.getQuantityString(getActivity(), R.plurals.Nsongs, playlist.getTrackerCount()));
                                    // Ids 1 to 7 use the alternate row style; for example id 9
                                    // gets false.
                                    boolean isAltStyle = playlist.getId() == 1
                                            || playlist.getId() == 7
                                            || playlist.getId() == 6
                                            || playlist.getId() == 2
                                            || playlist.getId() == 3
                                            || playlist.getId() == 4
                                            || playlist.getId() == 5;
                                    // The binder is registered with the returned playlist, not the
                                    // argument, so rows see the server's fuller data.
                                    adapter.register(Tracker.class, new TrackerBinder(activity, playlist, isAltStyle));
                                    adapter.setItems(playlist.getTrackers());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    stateHelper.showState(2);

                                }
                            }

                            @Override
                            public void onFailure(Call<List<Playlist>> call, Throwable t) {
                                showError();
                                t.printStackTrace();
                            }
                        });
    }

    /**
     * Guarded separately because onFailure calls it without checking isAdded first.
     */
    private void showError() {
        if (!isAdded()) return;
        stateHelper.showState(3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops this fragment at once; the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroyView() {
        // Views are unbound and the track observer is stopped before super, so no later event
        // redraws the adapter of a destroyed view.
        unbinder.unbind();
        disposables.clear();
        super.onDestroyView();
    }
}
