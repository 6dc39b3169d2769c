/*
 * Builds the home screen of the online section and themes its titles, dividers and "more" labels
 * from the current theme settings. Taps on cards, charts and genres open a playlist-details
 * screen, and the all-charts title swaps in a TopChartsFragment. For users who are not ad-free or
 * VIP, it starts the ad SDK, loads two ads on each resume, and shows a banner in adContainer. The
 * banner is shown when an ad is already available, or when PlayerEvents later reports a
 * YOUTUBE_BANNER placement. All Rx subscriptions go into one CompositeDisposable, which is cleared
 * together with the view bindings in onDestroyView.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.Config;
import com.obrobex.admob.AdmobHelper;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.ads.AdManager;
import musicplayer.musicapps.music.mp3player.ads.AdPlacement;
import musicplayer.musicapps.music.mp3player.fragments.BaseFragment;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

public class OnlineHomeFragment extends BaseFragment {

    @BindView(R.id.ad_container)
    FrameLayout adContainer;


    /**
     * Assigned in onCreateView and used in onDestroyView; it stays null until the view is created.
     */
    Unbinder unbinder;
    /**
     * Filled in the listed order by the binding class, then tinted with the theme's primary text
     * colour.
     */
    @BindViews({R.id.top_chart_title, R.id.latest_tracker_tv, R.id.recommend_tv, R.id.top_tracker_tv, R.id.genre_title})
    List<TextView> primaryTextViews;

    @BindViews({R.id.divider_1, R.id.divider_2})
    List<View> dividers;

    /**
     * Single-element list tinted with the accent colour for the current theme key.
     */
    @BindViews({R.id.top_chart_more})
    List<TextView> moreTextViews;


    /**
     * Holds the ad-ready subscription and each resume's ad-loading chain; clear() rather than
     * dispose() keeps it usable when the view is created again.
     */
    CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast throws if the host activity is not an AppCompatActivity; the lambdas below
        // capture this local.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        View layout = inflater.inflate(R.layout.fragment_online_home, container, false);
        // Must come before the apply calls, because the view lists are null until binding.
        unbinder = ButterKnife.bind(this, layout);

        ButterKnife.apply(primaryTextViews, (TextView view, int index) ->
                view.setTextColor(ThemeUtils.getTextColorPrimary(activity)));

        ButterKnife.apply(moreTextViews, (TextView view, int index) ->
                view.setTextColor(Config.accentColor(activity, ThemeKeys.getThemeKey(activity))));

        // Dividers take the blur colour under a blur theme and the white colour otherwise.
        ButterKnife.apply(dividers, (View view, int index) -> {
            if (ThemeUtils.isBlurTheme(activity)) {
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.divider_blur));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.divider_white));
            }
        });

        // Ad-free or VIP users never subscribe, so no banner is ever requested for them.
        if (!AppPreferences.getInstance(activity).isAdFreeOrVip()) {
            disposables.add(PlayerEvents.adReadySubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((placement) -> {
                        // The subject carries every placement, and only YOUTUBE_BANNER is handled
                        // here.
                        if(placement!= AdPlacement.YOUTUBE_BANNER){
                            return;
                        }
                        showBannerAd();
                    }, (e) -> e.printStackTrace()));
        }

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the "dark_theme" preference, which defaults to false and so to the light theme.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dark_theme", false)) {
            com.afollestad.appthemeengine.ATE.apply(this, "dark_theme");
        } else {
            com.afollestad.appthemeengine.ATE.apply(this, "light_theme");
        }
    }



    @Override
    public void onDestroyView() {
        // Cancels pending ad callbacks, which touch adContainer, before unbind() sets the bound
        // fields to null.
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logScreenView(getActivity(),"Online Home");
    }

    /**
     * Wired to top_tracker_layout by the binding class, not by ids in this annotation.
     */
    @OnClick
    public void topTrackersClicked(View view) {
        Analytics.logEvent(getActivity(), "推荐卡片点击数", "Top tracks");
        // Passes the fixed playlist id 6, the localised title and an empty track list.
        Playlist playlist = new Playlist(6,
                getString(R.string.top_tracks), new ArrayList<>());
        YoutubeHelper.showPlaylistDetails(getActivity(), playlist);
    }

    @OnClick
    public void latestTrackersClicked(View view) {
        Analytics.logEvent(getActivity(), "推荐卡片点击数", "New tracks");
        Playlist playlist = new Playlist(7,
                getString(R.string.latest_tracks), new ArrayList<>());
        YoutubeHelper.showPlaylistDetails(getActivity(), playlist);
    }

    /**
     * Reuses a TopChartsFragment already registered under its class-name tag, or else creates one.
     */
    @OnClick
    public void allChartsClicked() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment;
        fragment = fragmentManager.findFragmentByTag(TopChartsFragment.class.getSimpleName());
        if (fragment == null){
            fragment = new TopChartsFragment();
        }
        try {
            // Replaces fragment_container and adds a back-stack entry under the same tag, so Back
            // returns here. commitAllowingStateLoss does not throw after state has been saved, and
            // any other exception is printed and ignored.
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment,
                    TopChartsFragment.class.getSimpleName())
                    .addToBackStack(TopChartsFragment.class.getSimpleName()).commitAllowingStateLoss();
        }catch (Exception e){
        e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen starts ad loading again.
        loadAds();
    }

    private void loadAds(){
        // Calls after detachment would have no activity to use, so they stop here.
        if(!isAdded()){
            return;
        }
        if (!AppPreferences.getInstance(getActivity())
                .isAdFreeOrVip()) {
            // Initialise the ad SDK off the main thread after a short delay, then prepare the ads on the main thread
            disposables.add(Completable.timer(500L, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.newThread())
                    .andThen(Completable.fromAction(() -> {
                        AdmobHelper.init(getActivity());
                    }))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        AdManager.getInstance().loadFirstAd(getActivity());
                        AdManager.getInstance().loadSecondAd(getActivity());
                    }, (e) -> e.printStackTrace()));
            // Runs right away without waiting for the chain above, so a banner appears now only if
            // an ad is already held; otherwise the ad-ready subscription shows it later.
            showBannerAd();
            return;
        }
    }

    private void showBannerAd() {
        if (!isAdded()) {
            return;
        }
        // With no ad the container is left as it is, background included.
        if (AdManager.getInstance().hasAd()) {
            if (ThemeUtils.isBlurTheme(getActivity())) {
                adContainer.setBackgroundResource(R.drawable.ad_bg_blur);
            } else {
                adContainer.setBackgroundResource(R.drawable.ad_bg_white);
            }
            // Sets the background to match the theme before the ad is placed in the container.
            AdManager.getInstance().showAd(getActivity(), adContainer);
        }
    }


    @OnClick
    public void chartClicked(View view) {
        // The clicked view's id picks the chart, and each case logs its own analytics label before
        // building a playlist with a fixed id and an empty track list.
        Playlist playlist = null;
        switch (view.getId()) {
            case R.id.chart_uk:
                Analytics.logEvent(getActivity(), "排行榜点击数", "UK Charts");
                playlist = new Playlist(2,
                        getString(R.string.uk_chart), new ArrayList<>());
                break;
            case R.id.chart_spotify:
                Analytics.logEvent(getActivity(), "排行榜点击数", "Spotify");
                playlist = new Playlist(3,
                        getString(R.string.spotify), new ArrayList<>());
                break;
            case R.id.chart_billboard:
                Analytics.logEvent(getActivity(), "排行榜点击数", "Billboard");
                playlist = new Playlist(1,
                        getString(R.string.billboard), new ArrayList<>());
                break;
        }
        YoutubeHelper.showPlaylistDetails(getActivity(), playlist);
    }

    @OnClick
    public void genreClicked(View view) {
        // Genre playlists use the two-argument constructor with no track list. The ids do not
        // follow case order (for example latin is 10 and edm is 11), so each case must keep its
        // own number.
        Playlist playlist = null;
        switch (view.getId()) {
            case R.id.genre_pop:
                Analytics.logEvent(getActivity(), "曲风点击数", "Pop");
                playlist = new Playlist(8,
                        getString(R.string.pop));
                break;
            case R.id.genre_rb:
                Analytics.logEvent(getActivity(), "曲风点击数", "Hip Pop");
                playlist = new Playlist(9,
                        getString(R.string.hip_hop));
                break;
            case R.id.genre_edm:
                Analytics.logEvent(getActivity(), "曲风点击数", "EDM");
                playlist = new Playlist(11,
                        getString(R.string.edm));
                break;
            case R.id.genre_country:
                Analytics.logEvent(getActivity(), "曲风点击数", "Country");
                playlist = new Playlist(12,
                        getString(R.string.country));
                break;
            case R.id.genre_latin:
                Analytics.logEvent(getActivity(), "曲风点击数", "Latin");
                playlist = new Playlist(10,
                        getString(R.string.latin));
                break;
            case R.id.genre_rock:
                Analytics.logEvent(getActivity(), "曲风点击数", "Rock");
                playlist = new Playlist(14,
                        getString(R.string.rock));
                break;
            case R.id.genre_alternative:
                Analytics.logEvent(getActivity(), "曲风点击数", "Alternative");
                playlist = new Playlist(13,
                        getString(R.string.alternative));
                break;
            case R.id.genre_electronic:
                Analytics.logEvent(getActivity(), "曲风点击数", "Electronic");
                playlist = new Playlist(18,
                        getString(R.string.electronic));
                break;
            case R.id.genre_indie:
                Analytics.logEvent(getActivity(), "曲风点击数", "Indie");
                playlist = new Playlist(15,
                        getString(R.string.indie));
                break;
            case R.id.genre_christian:
                Analytics.logEvent(getActivity(), "曲风点击数", "Christian");
                playlist = new Playlist(17,
                        getString(R.string.christian));
                break;
            case R.id.genre_regional_mexican:
                Analytics.logEvent(getActivity(), "曲风点击数", "Regional Mexican");
                playlist = new Playlist(16,
                        getString(R.string.regional_mexican));
                break;
            case R.id.genre_metal:
                Analytics.logEvent(getActivity(), "曲风点击数", "Metal");
                playlist = new Playlist(19,
                        getString(R.string.metal));
                break;
        }
        YoutubeHelper.showPlaylistDetails(getActivity(), playlist);
    }


}
