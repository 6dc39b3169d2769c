/*
 * Shows the songs of one playlist under a collapsing toolbar whose header art comes from the first
 * song. The playlist is read in onCreate from the serialized "Extra_Playlist" argument.
 * onCreateView binds the views. onViewCreated then adds a shuffle header, installs the toolbar and
 * builds the list, which follows the playlist's song stream through DiffUtil results applied on
 * the main thread. For NativeList playlists rows can be dragged to reorder and the header gets an
 * extra button that opens SetNewPlaylistActivity. The options menu clears or deletes depending on
 * type, and every Rx subscription lives in one CompositeDisposable that is cleared when the view
 * goes.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.SetNewPlaylistActivity;
import musicplayer.musicapps.music.mp3player.adapters.SongsListAdapter;
import musicplayer.musicapps.music.mp3player.diff.SongDiffCallback;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.BlurUtils;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.utils.WrapLinearLayoutManager;
import musicplayer.musicapps.music.mp3player.widgets.DragReorderHelper;

public class PlaylistDetailFragment extends PaletteFragment {

    /**
     * The transition name is stored only when transition is true, and onCreateView reads it under
     * the same flag, so a false flag never sets a transition name on the art view.
     */
    public static PlaylistDetailFragment newInstance(Playlist playlist, boolean transition, String transitionName) {
        PlaylistDetailFragment playlistDetailFragment = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("Extra_Playlist", playlist);
        args.putBoolean("transition", transition);
        if (transition) {
            args.putString("transition_name", transitionName);
        }
        playlistDetailFragment.setArguments(args);
        return playlistDetailFragment;
    }

    ImageView playlistArt;

    ImageView playlistSmallArt;

    Toolbar toolbar;

    AppBarLayout appBar;

    private SongsListAdapter songsAdapter;
    /**
     * Read by nearly every method here without a null check, so the fragment has to be built
     * through newInstance or given the same "Extra_Playlist" argument.
     */
    Playlist playlist;

    private RecyclerView recyclerView;

    @SuppressWarnings("null")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments playlist stays null, and every later use of playlist.id or
        // playlist.name would then throw.
        if (getArguments() != null) {
            playlist = (Playlist) getArguments().getSerializable("Extra_Playlist");
        }
    }

    /**
     * Holds each subscription this fragment starts. onDestroyView calls clear rather than dispose,
     * which disposes the current entries but leaves the container usable for subscriptions made
     * when the view is recreated.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("null")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist_detail, container, false);
        playlistArt = (ImageView) rootView.findViewById(R.id.playlist_art);
        playlistSmallArt = (ImageView) rootView.findViewById(R.id.playlist_small_art);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_songs);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        // Add and change animations are set to zero so diff updates and the row-0 refresh in
        // applySongsDiff redraw at once instead of animating.
        recyclerView.getItemAnimator().setAddDuration(0L);
        recyclerView.getItemAnimator().setChangeDuration(0L);

        // setTransitionName exists only from Lollipop on, which is why this method carries the
        // TargetApi annotation.
        if (getArguments().getBoolean("transition")) {
            playlistArt.setTransitionName(getArguments().getString("transition_name"));
        }
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The favourite-id lookup and the analytics call run on an io thread, and the empty
        // success handler returns nothing to the UI. The favourite playlist is a NativeList told
        // apart only by its id, and a type with no case here logs nothing.
        disposables.add(Completable.fromAction(() -> {
            switch (Playlist.PlaylistType.fromId(playlist.id)) {
                case NativeList:
                    if (PlaylistStore.getFavouritePlaylistId(getActivity()) == playlist.id) {
                        Analytics.logEvent(getActivity(), "My favourite详情页面");
                    } else {
                        Analytics.logEvent(getActivity(), "Other playlist详情页面");
                    }
                    break;
                case RecentlyPlayed:
                    Analytics.logEvent(getActivity(), "Recently played详情页面");
                    break;
                case TopTracks:
                    Analytics.logEvent(getActivity(), "Top trackers详情页面");
                    break;
                case LastAdded:
                    Analytics.logEvent(getActivity(), "Last added详情页面");
                    break;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, e ->
                        e.printStackTrace()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops song emissions, blur results and player-event refreshes from
        // reaching views that no longer exist. Detaching the adapter makes the RecyclerView drop
        // its reference to it.
        disposables.clear();
        recyclerView.setAdapter(null);

        // Each AsyncTask slot is cancelled and then nulled so the fragment holds no task past its
        // view.
        PlatformUtils.cancelTask(pendingTask1);
        PlatformUtils.cancelTask(pendingTask2);
        PlatformUtils.cancelTask(pendingTask3);
        PlatformUtils.cancelTask(pendingTask4);
        PlatformUtils.cancelTask(pendingTask5);
        PlatformUtils.cancelTask(pendingTask6);
        pendingTask1 = null;
        pendingTask2 = null;
        pendingTask3 = null;
        pendingTask4 = null;
        pendingTask5 = null;
        pendingTask6 = null;
    }

    @Override
    @SuppressWarnings("null")
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. addShuffleHeader needs getView(), which only exists once onCreateView
        // has returned. setupSongsList creates songsAdapter, which the player-event subscription
        // below dereferences on each emission.
        addShuffleHeader();
        setupToolbar();
        setupSongsList();
        // The emitted value is ignored, and every emission rebinds all rows from 0 to the current
        // item count.
        disposables.add(PlayerEvents.playerInfoSubject.hide()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> songsAdapter.notifyItemRangeChanged(0, songsAdapter.getItemCount()),
                        e -> e.printStackTrace()));
    }

    @SuppressWarnings("null")
    private void addShuffleHeader() {
        // Captured once, so the add-songs click later uses the activity from setup time.
        Activity context = getActivity();
        View header = LayoutInflater.from(context).inflate(R.layout.header_shuffle_songs, null);
        ImageView iv_shuffle_image_view = (ImageView) header.findViewById(R.id.shuffle_image_view);
        iv_shuffle_image_view.setColorFilter(ThemeUtils.getIconColor(getActivity()), PorterDuff.Mode.SRC_IN);
        String key = ThemeKeys.getThemeKey(context);
        int primaryColor = Config.textColorPrimary(context, key);
        int subTextcolor = Config.textColorSecondary(context, key);
        int accentColor = Config.iconColor(context, key);

        TextView tv_counts = (TextView) header.findViewById(R.id.tv_count);
        TextView tv_title = (TextView) header.findViewById(R.id.tv_title);
        tv_counts.setTextColor(subTextcolor);
        tv_title.setTextColor(primaryColor);
        // Only NativeList playlists get the add-songs button made visible. Other types keep the
        // visibility the layout gives it.
        if (Playlist.PlaylistType.fromId(playlist.id) == Playlist.PlaylistType.NativeList) {
            ImageView iv_add_songs = (ImageView) header.findViewById(R.id.iv_add_songs);
            iv_add_songs.setVisibility(View.VISIBLE);
            iv_add_songs.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            iv_add_songs.setOnClickListener(view -> {
                if (!isAdded()) {
                    return;
                }
                SetNewPlaylistActivity.start(context, playlist, true);
            });
        }
        // Song ids are read from the adapter at tap time, so playback follows the current order,
        // including any drags. The isAdded guard skips taps that arrive after the fragment has
        // left its activity.
        header.setOnClickListener(view -> {
            if (!isAdded()) {
                return;
            }
            disposables.add(BackgroundRunner.run(() ->
                    MusicServiceClient.playAll(getActivity(), songsAdapter.getSongIds(), -1, -1L, PlatformUtils.PlaySource.NA, true)));
        });
        ((LinearLayout) getView().findViewById(R.id.header_layout)).addView(header);
    }

    /**
     * The pair holds the new song list and its diff against the adapter's previous list. setSongs
     * runs before dispatchUpdatesTo so rows bound during the notifications read the new list. Row
     * 0 is refreshed and the art reloaded after each update because the header art comes from the
     * first song. For RecentlyPlayed the list is also scrolled back to the top after each update.
     */
    private void applySongsDiff(Pair<List<Song>, android.support.v7.util.DiffUtil.DiffResult> pair) {
        if (!isAdded()) {
            return;
        }
        if (pair != null) {
            if (songsAdapter != null) {
                songsAdapter.setSongs(pair.first);
                pair.second.dispatchUpdatesTo(songsAdapter);
                if (songsAdapter.getItemCount() > 0) {
                    loadFirstArt();
                    songsAdapter.notifyItemChanged(0);
                }
                if (Playlist.PlaylistType.fromId(playlist.id) == Playlist.PlaylistType.RecentlyPlayed) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    @SuppressWarnings("null")
    private void setupToolbar() {
        // The toolbar becomes the activity's action bar. Its own title is hidden because
        // collapsingToolbar shows the playlist name, and home-as-up shows the back arrow.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @SuppressWarnings("null")
    private void setupSongsList() {
        // canEdit both puts the adapter in editable mode and decides whether drag reordering is
        // wired below.
        boolean canEdit = Playlist.PlaylistType.fromId(playlist.id) == Playlist.PlaylistType.NativeList;
        // Starts empty, and the first emission from loadSongs fills it through applySongsDiff.
        songsAdapter = new SongsListAdapter(getActivity(), new ArrayList<>(), null, true, false, canEdit);
        songsAdapter.setPlaylist(playlist);
        songsAdapter.setHeaderEnabled(false);
        recyclerView.setAdapter(songsAdapter);

        if (canEdit) {
            DragReorderHelper touchCallback = new DragReorderHelper();
            touchCallback.setViewHandleId(R.id.reorder);
            // Moves with a negative index or unchanged position are ignored. The adapter is
            // updated first so the row follows the drag at once; the stored order gets the same
            // indices through BackgroundRunner.
            touchCallback.setOnItemMovedListener((fromPosition, toPosition) -> {
                if (fromPosition < 0 || toPosition < 0) return;
                if (fromPosition == toPosition) return;
                Log.d("playlist", "onItemMoved " + fromPosition + " to " + toPosition);
                Song song = songsAdapter.getSong(fromPosition);
                songsAdapter.removeSong(fromPosition);
                songsAdapter.addSong(toPosition, song);
                songsAdapter.notifyItemMoved(fromPosition, toPosition);
                disposables.add(BackgroundRunner.run(() -> {
                    PlaylistStore.moveSong(playlist, fromPosition, toPosition);
                    // Only a move touching index 0 changes which song comes first, so only then is
                    // the playlist overview refreshed. For example, 3 to 0 triggers
                    // refreshPlaylist, while 2 to 5 does not.
                    if (fromPosition == 0 || toPosition == 0) {
                        PlaylistFragment.refreshPlaylist(hostActivity, playlist.id);
                    }
                }));
            });
            // One helper serves as item decoration, touch listener and scroll listener, so drags
            // are drawn, tracked and kept in step while the list scrolls.
            recyclerView.addItemDecoration(touchCallback);
            recyclerView.addOnItemTouchListener(touchCallback);
            recyclerView.addOnScrollListener(touchCallback.getScrollListener());
        }

        loadSongs();

        // The favourite playlist is recognised by its stored name matching my_favourite_title and
        // is shown under the my_favourite string instead.
        if (playlist.name.equals(getString(R.string.my_favourite_title))) {
            collapsingToolbar.setTitle(getString(R.string.my_favourite));
        } else {
            collapsingToolbar.setTitle(playlist.name);
        }
        // Default art stays up until loadFirstArt delivers the first song's bitmap.
        showDefaultArt();
    }

    @SuppressWarnings("null")
    private void showDefaultArt() {
        if (!isAdded()) {
            return;
        }
        playlistArt.setImageResource(R.drawable.ic_music_default_big);
        playlistSmallArt.setImageDrawable(null);
    }

    @SuppressWarnings("null")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would
        // never run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_playlist_detail, menu);
    }

    @SuppressWarnings("null")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // An exception while setting up items is printed, and any items not yet reached keep their
        // inflated state.
        try {
            Playlist.PlaylistType type = Playlist.PlaylistType.fromId(playlist.id);
            // Favourite: delete is hidden and clear is shown, titled with my_favourite. Other
            // NativeList playlists: delete is shown and clear is hidden. Every automatic type:
            // delete is hidden and clear is retitled with the playlist name, with its visibility
            // left as inflated.
            switch (type) {
                case NativeList:
                    if (playlist.name.equals(getString(R.string.my_favourite_title))) {
                        menu.findItem(R.id.action_delete_playlist).setVisible(false);
                        menu.findItem(R.id.action_clear_auto_playlist).setVisible(true);
                        menu.findItem(R.id.action_clear_auto_playlist).setTitle(getString(R.string.clear_playlist, getString(R.string.my_favourite)));
                    } else {
                        menu.findItem(R.id.action_delete_playlist).setVisible(true);
                        menu.findItem(R.id.action_clear_auto_playlist).setVisible(false);
                    }
                    break;
                default:
                    menu.findItem(R.id.action_delete_playlist).setVisible(false);
                    menu.findItem(R.id.action_clear_auto_playlist).setTitle(getString(R.string.clear_playlist, playlist.name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("null")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_clear_auto_playlist:
                clearPlaylistAction();
                break;
            case R.id.action_delete_playlist:
                // Other playlists confirm through showDeleteDialog first. A playlist named
                // my_favourite_title goes straight to clearPlaylist with no dialog.
                if (!getString(R.string.my_favourite_title).equals(playlist.name)) {
                    showDeleteDialog();
                } else {
                    clearPlaylist();
                }
                break;
            default:
                // Returning false lets other handlers, such as the activity's home/up handling,
                // take the item.
                return false;
        }
        return true;
    }

    @SuppressWarnings("null")
    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is kept transparent so the collapsing art shows through. A scrim colour is
        // applied only when scrimColor is not -1 and the fragment still has an activity.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        if (scrimColor != -1 && getActivity() != null) {
            collapsingToolbar.setContentScrimColor(scrimColor);
            ThemeKeys.getThemeKey(getActivity());
        }
    }

    /**
     * Removes the playlist with PlaylistStore.deletePlaylist on an io thread and pops the back
     * stack only on success. A failure is printed and the screen stays.
     */
    private void clearPlaylist() {
        disposables.add(Completable.fromAction(() -> PlaylistStore.deletePlaylist(playlist)).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            getFragmentManager().popBackStack();
        }, e -> e.printStackTrace()));
    }

    @SuppressWarnings("null")
    private void showDeleteDialog() {
        // If building or showing the dialog throws, the error is printed and no dialog appears.
        // Confirming runs clearPlaylist; cancelling only dismisses.
        MaterialDialog.Builder builder = null;
        try {
            builder = new MaterialDialog.Builder(getActivity())
                    .title(R.string.delete_playlist_title)
                    .content(getString(R.string.delete_playlist_message, playlist.name))
                    .positiveText(R.string.delete)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive((dialog, which) -> clearPlaylist())
                    .onNegative((dialog, which) -> dialog.dismiss());
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("null")
    private void clearPlaylistAction() {
        // Each automatic type clears its own history through PlatformUtils, and the favourite
        // playlist is emptied in the background. Any other NativeList falls through without
        // clearing anything.
        switch (Playlist.PlaylistType.fromId(playlist.id)) {
            case LastAdded:
                PlatformUtils.clearLastAdded(getActivity());
                break;
            case RecentlyPlayed:
                PlatformUtils.clearRecentlyPlayed(getActivity());
                break;
            case TopTracks:
                PlatformUtils.clearTopTracks(getActivity());
                break;
            case NativeList:
                if (getString(R.string.my_favourite_title).equals(playlist.name)) {
                    // Not tied to this screen: the pop below must not drop the clear.
                    Activity activity = getActivity();
                    BackgroundRunner.run(() -> PlaylistStore.clearFavourites(activity));
                    break;
                }
                break;
        }
        // The refresh and the back-stack pop run for every type and right away, without waiting
        // for the background clear of favourites to finish.
        PlaylistFragment.refreshPlaylist(getActivity(), playlist.id);
        getFragmentManager().popBackStack();
    }

    /**
     * The blur runs on a fresh thread and the result is set on playlistArt on the main thread.
     * Because the subscription sits in disposables, a blur still running when the view is
     * destroyed never touches the old view.
     */
    private void applyBlurredArt(final Bitmap bmp) {
        disposables.add(Single.fromCallable(() -> BlurUtils.blur(bmp, getActivity(), 4, 20))
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> {
                    playlistArt.setImageDrawable(drawable);
                }, e -> e.printStackTrace())
        );
    }

    /**
     * Each emission of the playlist's song stream is fetched on io, paired with its DiffUtil
     * result and passed to applySongsDiff. Errors are only printed, and no further lists arrive
     * after an error.
     */
    private void loadSongs() {
        // The diff is built against the adapter's current songs, so it is built on the main thread
        // and applied in the same step: neither a drag nor an earlier emission can change the list
        // in between.
        disposables.add(playlist.observeSongs().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(songs -> Pair.create(songs,
                        android.support.v7.util.DiffUtil.calculateDiff(new SongDiffCallback(songs, songsAdapter.getSongs()))))
                .subscribe(pair -> applySongsDiff(pair), e -> e.printStackTrace()));
    }

    @SuppressWarnings("null")
    private void loadFirstArt() {
        // An empty adapter shows the default art. Otherwise Glide loads the first Song as a bitmap
        // using the application context, so the request is not tied to this fragment's lifecycle.
        if (songsAdapter.getSongs().isEmpty()) {
            showDefaultArt();
        } else {
            com.bumptech.glide.Glide.with(getActivity().getApplicationContext())
                    .load(songsAdapter.getSongs().get(0))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            // Because the request outlives the fragment, a bitmap that arrives
                            // after detach is dropped here instead of touching views.
                            if (getActivity() == null) {
                                return;
                            }
                            // The same bitmap feeds the blurred large art, the small art and the
                            // palette colours.
                            applyBlurredArt(resource);
                            playlistSmallArt.setImageBitmap(resource);
                            PlaylistDetailFragment.this.applyPalette(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed load only runs the base handling, so whatever art was
                            // already shown stays.
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });
        }
    }

    /**
     * onDestroyView cancels and nulls these six AsyncTask slots.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private AsyncTask pendingTask1 = null;
    @SuppressWarnings("FieldCanBeLocal")
    private AsyncTask pendingTask2 = null;
    @SuppressWarnings("FieldCanBeLocal")
    private AsyncTask pendingTask3 = null;
    @SuppressWarnings("FieldCanBeLocal")
    private AsyncTask pendingTask4 = null;
    @SuppressWarnings("FieldCanBeLocal")
    private AsyncTask pendingTask5 = null;
    @SuppressWarnings("FieldCanBeLocal")
    private AsyncTask pendingTask6 = null;
}
