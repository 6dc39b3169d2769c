/*
 * Shows one album's artwork, title line and track list, and lets the user play it, re-sort it or
 * open its tag editor. The album arrives in the arguments bundle written by newInstance.
 * onCreateView binds the views. onViewCreated then tints the button, starts the Glide artwork
 * load, builds the toolbar, the title text, a shuffle header and the song adapter, and wires the
 * button and a player-event subscription. Songs are queried and sorted off the main thread and
 * handed to the adapter on it. The sort key lives in AppPreferences, so a menu choice persists and
 * each change reloads the list. All Rx work goes into one CompositeDisposable that onDestroyView
 * clears.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.request.target.SimpleTarget;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.AlbumEditorActivity;
import musicplayer.musicapps.music.mp3player.adapters.AlbumSongsAdapter;
import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.FabTint;
import musicplayer.musicapps.music.mp3player.utils.NavigationIntents;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;

public class AlbumDetailFragment extends BaseDetailFragment {

    ImageView albumArt;
    ImageView artistArt;
    TextView albumTitle;
    TextView albumDetails;
    RecyclerView recyclerView;
    AlbumSongsAdapter adapter;
    Toolbar toolbar;
    /**
     * Read from the arguments in onCreate; every later step (title, query filter, play calls,
     * editor intent) dereferences it without a null check.
     */
    Album album;
    AppBarLayout appBarLayout;
    FloatingActionButton fab;

    private AppPreferences preferences;
    private Context context;
    /**
     * Scratch value that carries the first visible row across a list refresh in loadSongs.
     */
    private int firstVisiblePosition;
    private LinearLayoutManager layoutManager;

    /**
     * Collects the button click work, the player-event subscription and each song query, so
     * clearing it in onDestroyView stops callbacks from reaching released views.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The transition name is stored only when transition is true; onCreateView reads it back under
     * the same flag.
     */
    public static AlbumDetailFragment newInstance(Album album, boolean transition, String transitionName) {
        final AlbumDetailFragment fragment = new AlbumDetailFragment();
        final Bundle extras = new Bundle();
        extras.putSerializable("album", album);
        extras.putBoolean("transition", transition);
        if (transition) {
            extras.putString("transition_name", transitionName);
        }
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            album = (Album) getArguments().getSerializable("album");
        }
        // Kept as a field for AppPreferences only; the rest of the class calls getActivity()
        // directly.
        context = getActivity();
        preferences = AppPreferences.getInstance(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_album_detail, container, false);
        albumArt = (ImageView) view.findViewById(R.id.album_art);
        artistArt = (ImageView) view.findViewById(R.id.artist_art);
        albumTitle = (TextView) view.findViewById(R.id.album_title);
        albumDetails = (TextView) view.findViewById(R.id.album_details);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Gives the art view the shared-element name the caller used, so the opening transition
        // can match it.
        if (getArguments().getBoolean("transition")) {
            albumArt.setTransitionName(getArguments().getString("transition_name"));
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // collapsingToolbar is a field of BaseDetailFragment; the title and the scrim colour in
        // onResume are set on it.
        collapsingToolbar = (CollapsingToolbarLayout)view.findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen(getActivity(),"Album详情页面");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes pending queries and subscriptions, then drops the button listener and the
        // adapter so nothing keeps the old view tree alive.
        disposables.clear();
        fab.setOnClickListener(null);
        recyclerView.setAdapter(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the tint and the artwork load need the button and art view, and
        // setupViews needs getView() for the header, which is set from this callback on.
        applyAccentColor();
        loadAlbumArt();
        setupViews();
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A click that arrives after the fragment is detached would have no activity for
                // playAll or navigation, so it is ignored.
                if (!isAdded()) return;
                disposables.add(Completable.fromAction(() -> {
                    // Runs on Schedulers.single(), so it reads the adapter's current items off the
                    // main thread and starts at index 0 with the album id as the play source.
                    final AlbumSongsAdapter adapter = (AlbumSongsAdapter) recyclerView.getAdapter();
                    MusicServiceClient.playAll(getActivity(), adapter.getItems(), 0, album.id, PlatformUtils.PlaySource.Album,true);
                }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    // The now-playing screen opens only after playAll has returned without error;
                    // on failure the stack trace is printed and nothing opens.
                    NavigationIntents.openNowPlaying(getActivity(), false);
                }, e -> {
                    e.printStackTrace();
                }));
            }
        });

        // hide() subscribes without exposing the subject itself; each player event redraws every
        // row so the adapter can mark the playing song.
        disposables.add(PlayerEvents.playerInfoSubject.hide().observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            adapter.notifyItemRangeChanged(0,adapter.getItemCount());
        },e-> {e.printStackTrace();}));
    }

    private void applyAccentColor() {
        int accentColor = ThemeUtils.getAccentColor(getActivity());
        fab.setBackgroundTintList(ColorStateList.valueOf(accentColor));
    }

    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadAlbumArt() {
        // getActivity() is needed for the placeholder and the Glide context, so nothing loads when
        // detached.
        if (!isAdded()) return;
        Drawable error = android.support.v7.content.res.AppCompatResources.getDrawable(getActivity(), ThemeUtils.getAlbumPlaceholder(getActivity()));
        // Loads through the application context so the request does not hold the activity. The
        // same drawable serves as placeholder and error image, and the result is delivered as a
        // Bitmap to the custom target below.
        com.bumptech.glide.Glide.with(getActivity().getApplicationContext()).load(album).asBitmap().placeholder(error).error(error)
                .centerCrop().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                if (!isAdded()) return;
                albumArt.setImageBitmap(resource);
                // Hands the bitmap to BaseDetailFragment, which derives the colours used by the
                // header and button.
                onArtworkLoaded(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (!isAdded()) return;
                super.onLoadFailed(e, errorDrawable);
                // Passing -1 selects the theme-accent branch of updateFabIcon, since there is no
                // artwork to take a colour from.
                updateFabIcon(-1);
                albumArt.setImageResource(ThemeUtils.getAlbumPlaceholder(getActivity()));
            }
        });
    }

    @Override
    protected void updateFabIcon(int color) {

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        net.steamcrafted.materialiconlib.MaterialDrawableBuilder shuffleIcon = net.steamcrafted.materialiconlib.MaterialDrawableBuilder.with(activity)
                .setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.SHUFFLE)
                .setSizeDp(30);

        // -1 means no colour is available. Any other value tints the button with it and picks a
        // contrasting icon colour through getIconColor; the else branch does the same with the
        // current theme's accent.
        if (color != -1) {
            shuffleIcon.setColor(PlatformUtils.getIconColor(color));
            FabTint.apply(fab,color);
            fab.setImageDrawable(shuffleIcon.build());
        } else {
            FabTint.apply(fab,Config.accentColor(activity, ThemeKeys.current(activity)));
            shuffleIcon.setColor(PlatformUtils
                    .getIconColor(Config.accentColor(activity, ThemeKeys.current(activity))));
            fab.setImageDrawable(shuffleIcon.build());
        }
    }

    private void bindAlbumInfo() {
        String title = album.album;
        collapsingToolbar.setTitle(title);

        String sSongCount = PlatformUtils.formatCount(getActivity(),
                R.plurals.Nsongs, album.songCount);

        // A year of 0 is treated as missing and adds nothing. For example, year 1999 appends " -
        // 1999".
        String year = album.year == 0 ? "" : " - " + String.valueOf(album.year);
        albumTitle.setText(album.album);
        // Reads as artist, then the plural-formatted song count, then the optional year, each
        // joined by " - ".
        albumDetails.setText(album.artist + " - " + sSongCount + year);
    }

    private void setupAdapter() {
        setupHeader();
        // The adapter starts empty and is stored in the field before loadSongs, because the query
        // callback fills this same instance.
        adapter = new AlbumSongsAdapter(getActivity(), Collections.<Song>emptyList(),album.id);
        loadSongs();
        // Sets the title-sort flag now as well, since loadSongs applies it only when its result
        // arrives.
        updateSortOrder();
        recyclerView.setAdapter(adapter);
    }

    private void setupHeader() {
        FragmentActivity context = getActivity();
        // Inflated with no parent and added by hand to the header layout inside the fragment's own
        // view.
        View header = LayoutInflater.from(context).inflate(R.layout.header_shuffle_songs, null /* root */);
        ImageView image = (ImageView) header.findViewById(R.id.shuffle_image_view);
        image.setColorFilter(ThemeUtils.getAccentColor(getActivity()), PorterDuff.Mode.SRC_IN);

        ImageView optionButton = (ImageView) header.findViewById(R.id.manage_songs);
        optionButton.setVisibility(View.VISIBLE);
        // Opens the song manager for this album; the same view is looked up again below to tint
        // it.
        optionButton.setOnClickListener(view -> NavigationIntents.openSongManager(getActivity(), album));

        String theme= ThemeKeys.current(context);
        int primaryBgColor = Config.textColorPrimary(context, theme);
        int secondaryBgColor = Config.textColorSecondary(context, theme);
        int buttonColor = Config.iconColor(context,theme);

        TextView tvCount = (TextView) header.findViewById(R.id.tv_count);
        TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
        tvCount.setTextColor(secondaryBgColor);
        tvTitle.setTextColor(primaryBgColor);

        ImageView manageSongsButton = (ImageView) header.findViewById(R.id.manage_songs);
        // Guards the tint only; the earlier lookup of the same id already assumes the view exists.
        if (manageSongsButton != null) {
        manageSongsButton.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
        }
        // Tapping the header plays every loaded song in the background. Unlike the button, it
        // passes -1 for the position and the id with source NA, and it does not open the
        // now-playing screen.
        header.setOnClickListener(v -> {
            if (!isAdded()) return;
            disposables.add(
                    BackgroundRunner.run(() -> {
                        MusicServiceClient.playAll(getActivity(), adapter.getItems(), -1, -1L, PlatformUtils.PlaySource.NA,true);
                    })
            );
        });
        // Requires getView() to be non-null, which is why this runs from onViewCreated and not
        // earlier.
        LinearLayout headerLayout= (LinearLayout) getView().findViewById(R.id.header_layout);
        headerLayout.addView(header);
    }

    /**
     * The toolbar is set first; bindAlbumInfo and setupAdapter both write into views of the
     * collapsing header.
     */
    private void setupViews() {
        setupToolbar();
        bindAlbumInfo();
        setupAdapter();
    }

    /**
     * Keeps songs whose albumId matches, then sorts them in the chosen order on a worker
     * thread. By default tracks 3, 1, 2 come out as 1, 2, 3.
     */
    private void loadSongs() {
    // Each emission from querySongs is filtered to this album on Schedulers.io(), sorted by
    // songOrder(), and delivered on the main thread.
    disposables.add( MusicApp.getInstance().querySongs(song -> song.albumId == album.id)
            .map(songs -> {
                return com.annimon.stream.Stream.of(songs).sorted(songOrder())
                        .toList();
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    if (!isAdded()) return;
                    adapter.setItems(songs);
                    updateSortOrder();
                    // Reads the top row before the refresh and restores it afterwards, so
                    // re-sorting keeps the same scroll position instead of jumping to the start.
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(firstVisiblePosition);

            }, e -> e.printStackTrace()));
    }

    /**
     * The order chosen in the sort menu: title A-Z, title Z-A, else track number (the songs of one
     * album share one year, so "year DESC" keeps the track order).
     */
    private Comparator<Song> songOrder() {
        String order = preferences.getAlbumSongSortOrder();
        if (order.equals("title_key")) {
            return (first, second) -> first.title.compareToIgnoreCase(second.title);
        }
        if (order.equals("title_key DESC")) {
            return (first, second) -> second.title.compareToIgnoreCase(first.title);
        }
        return (first, second) -> first.track - second.track;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void updateSortOrder() {
        // Only ascending title order enables the title flag; Z-A and track order both clear it.
        if (preferences.getAlbumSongSortOrder().equals("title_key")) {
            adapter.setSortedByTitle(true);
        } else {
            adapter.setSortedByTitle(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_album_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort entry saves the key before loadSongs, because songOrder() and
        // updateSortOrder() read it back from preferences.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_za:
                preferences.setAlbumSongSortOrder("title_key DESC");
                loadSongs();
                return true;
            case R.id.menu_sort_by_az:
                preferences.setAlbumSongSortOrder("title_key");
                loadSongs();
                return true;
            case R.id.menu_sort_by_year:
                preferences.setAlbumSongSortOrder("year DESC");
                loadSongs();
                return true;
            case R.id.edit_tags:
                // Opens the tag editor for this album; the list is not reloaded here.
                startActivity(AlbumEditorActivity.newIntent(getActivity(), album));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // accentColor comes from BaseDetailFragment, with -1 as its unset value. Once it is set,
        // the collapsed toolbar scrim and the button take the artwork colour again on each resume.
        if (accentColor != -1 && getActivity() != null) {
            collapsingToolbar.setContentScrimColor(accentColor);
            FabTint.apply(fab,accentColor);
            ThemeKeys.current(getActivity());
        }

    }
}
