/*
 * Shows an artist's page: a collapsing app bar with the name and Last.fm artwork, above a child
 * fragment holding the artist's content. onCreateView sets up the toolbar, starts the Last.fm
 * lookup and places the child fragment. The lookup loads a blurred small image into the header,
 * then a larger bitmap. The larger image goes in only while the app bar is fully expanded;
 * otherwise pendingReload is set, and onOffsetChanged repeats the lookup once the bar is expanded
 * again. The flags fetchingInfo, pendingReload and artworkLoaded, together with verticalOffset,
 * are the state these callbacks share.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.LastfmClient;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.callbacks.ArtistInfoCallback;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.ArtistQuery;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.LastfmArtist;
import musicplayer.musicapps.music.mp3player.model.Artist;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;

public class ArtistDetailFragment extends BaseDetailFragment implements AppBarLayout.OnOffsetChangedListener {

    Artist artist;

    ImageView artistArt;

    Toolbar toolbar;

    AppBarLayout appBarLayout;

    /**
     * Set once the large bitmap has arrived; nothing in this class reads it back.
     */
    boolean artworkLoaded = false;
    /**
     * True when a large image arrived while the bar was not fully expanded; onOffsetChanged
     * consumes it.
     */
    boolean pendingReload = false;
    /**
     * Marks a Last.fm lookup in flight; cleared in both callback paths so a later non-forced
     * reload can run.
     */
    boolean fetchingInfo = false;
    /**
     * Last offset reported by the app bar; 0 means fully expanded, and negative values mean partly
     * or fully collapsed.
     */
    int verticalOffset = 0;

    public static ArtistDetailFragment newInstance(Artist artist, boolean transition, String transitionName) {
        final ArtistDetailFragment fragment = new ArtistDetailFragment();
        final Bundle args = new Bundle();
        args.putSerializable("Extra_Artist", artist);
        args.putBoolean("transition", transition);
        if (transition) {
            args.putString("transition_name", transitionName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            artist = (Artist) getArguments().getSerializable("Extra_Artist");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_artist_detail, container, false);
        artistArt = (ImageView) view.findViewById(R.id.artist_art);
        collapsingToolbar = (CollapsingToolbarLayout)view.findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);

        // Registered on each new view and removed in onDestroyView, so offset updates never reach
        // a released view.
        appBarLayout.addOnOffsetChangedListener(this);

        if (getArguments().getBoolean("transition")) {
            // setTransitionName exists only from Lollipop on, so older devices skip it even when a
            // transition was requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                artistArt.setTransitionName(getArguments().getString("transition_name"));
            }
        }

        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setupToolbar();

        // Forced reload: each newly created view gets the title and placeholder before the lookup
        // answers.
        loadArtistInfo(true);

        // child
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, ArtistContentFragment.newInstance(artist.id))
                .commit();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen(getActivity(),"Artist详情页面");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment != null) {
            // Removes the child with commitAllowingStateLoss because the view may be torn down
            // after the state has been saved, when a plain commit would throw.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Hides the action-bar title so only the collapsing toolbar shows the name, and adds the
        // up arrow.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * With reload true, the title and placeholder are set before any fetch, also while an earlier
     * lookup is still running (a view made anew). With false, the current image stays until new
     * artwork replaces it.
     */
    private void loadArtistInfo(boolean reload) {
        // Skips only non-forced reloads while a lookup runs; a forced reload always goes ahead.
        if (fetchingInfo && !reload) {
            return;
        }

        if (reload) {
            collapsingToolbar.setTitle(artist.name);
            artistArt.setImageResource(ThemeUtils.getArtistPlaceholder(getActivity()));
        }

        // An artist named "<unknown>" is never looked up, so its header keeps the placeholder.
        if ("<unknown>".equals(artist.name)) {
            return;
        }

        fetchingInfo = true;
        LastfmClient.getInstance(getActivity().getApplicationContext())
                .getArtistInfo(new ArtistQuery(artist.name), new ArtistInfoCallback() {
                    @Override
                    public void onArtistLoaded(LastfmArtist artist) {
                        // The callback can arrive after the fragment has left its activity, and
                        // then nothing is changed.
                        if (getActivity() == null) {
                            return;
                        }

                        fetchingInfo = false;

                        if (artist != null && artist.mArtwork != null) {
                            // The blurred image at artwork index 1 is loaded straight into the
                            // header, then the image at index 4 is fetched as a bitmap. The list
                            // must therefore hold at least five entries.
                            loadArtistImage(artist);
                            String mUrl = artist.mArtwork.get(4).mUrl;
                            Glide.with(getActivity().getApplicationContext())
                                    .load(mUrl)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            if (!isAdded()) return;

                                            artistArt.setImageResource(ThemeUtils.getArtistPlaceholder(getActivity()));
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                            if (getActivity() == null) return;

                                            // Only swap the image while the app bar is fully expanded
                                            if (verticalOffset == 0) {
                                                artistArt.setImageBitmap(resource);
                                            } else {
                                                pendingReload = true;
                                            }

                                            artworkLoaded = true;
                                            // Passes the bitmap to BaseDetailFragment for colour
                                            // extraction even when it is not shown yet.
                                            onArtworkLoaded(resource);
                                        }
                                    });
                        }
            }

            @Override
            public void onError() {
                // Only clears the flag; the header keeps whatever image it already has.
                fetchingInfo = false;
            }
        });
    }

    private void loadArtistImage(LastfmArtist artist) {
        Glide.with(getActivity().getApplicationContext())
                .load(artist.mArtwork.get(1).mUrl)
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on to its normal target handling, so the
                        // target still gets the failure.
                        if (!isAdded()) return false;

                        artistArt.setImageResource(ThemeUtils.getArtistPlaceholder(getActivity()));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .bitmapTransform(new com.zjs.glidetransform.BlurTransformation(getActivity(), 3))
                .into(artistArt);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        // accentColor is inherited, with -1 meaning not yet derived; once set, it colours the
        // collapsed toolbar scrim on each resume.
        if (accentColor != -1 && getActivity() != null) {
            collapsingToolbar.setContentScrimColor(accentColor);
            ThemeKeys.current(getActivity());
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Stored on every report so the image callback can tell whether the bar is fully expanded
        // right now.
        this.verticalOffset = verticalOffset;
        // Apply artwork that arrived while the app bar was collapsed
        if (this.verticalOffset == 0 && pendingReload) {
            pendingReload = false;
            // Non-forced, so it is skipped while a lookup runs, and the current image stays until
            // new artwork replaces it.
            loadArtistInfo(false);
        }
    }
}
