/*
 * Lists the library's artists in a RecyclerView, with a progress bar until the first result and an
 * empty-state panel that offers a media scan. Each artist list from MusicApp is sorted by name,
 * indexed for the fast scroller and diffed against the adapter's items on a background thread. The
 * diff is then dispatched on the main thread. A second subscription refreshes the first row when a
 * home banner ad reports ready under a condition on player state. Both subscriptions live in one
 * CompositeDisposable that onDestroyView clears.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;

import mehdi.sakout.fancybuttons.FancyButton;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.ScanActivity;
import musicplayer.musicapps.music.mp3player.adapters.ArtistsAdapter;
import musicplayer.musicapps.music.mp3player.ads.AdPlacement;
import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.diff.ArtistDiffCallback;
import musicplayer.musicapps.music.mp3player.model.Artist;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.utils.WrapLinearLayoutManager;
import musicplayer.musicapps.music.mp3player.widgets.indexScroller.IndexHelper;

public class ArtistsFragment extends BaseListFragment {

    private RecyclerView recyclerView;
    private ArtistsAdapter adapter;
    private AppPreferences preferences;

    private ProgressBar progressBar;
    private View noDataLayout;

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = AppPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        noDataLayout= view.findViewById(R.id.no_data_layout);
        com.afollestad.appthemeengine.util.TintHelper.setTintAuto(progressBar, Config.accentColor(getActivity(),
                ThemeKeys.current(getActivity())), false);

        // The adapter starts with an empty list; loadArtists fills it by diff, so the first result
        // appears as insertions.
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new ArtistsAdapter(getActivity(), new ArrayList<Artist>());
        recyclerView.setAdapter(adapter);
        updateSortMode();
        loadArtists();

        // Reacts only to the home banner placement when the PlayerEvents check passes, and needs
        // at least one row. It rebinds row 0 and scrolls by one pixel to make the list lay out
        // again.
        disposables.add(PlayerEvents.adReadySubject.observeOn(AndroidSchedulers.mainThread()).subscribe(e->{
            if(e ==AdPlacement.HOME_BANNER && PlayerEvents.currentSongId==(PlayerEvents.playerTypeReady?1:0) + 4) {
                if (adapter.getItemCount() <= 0) return;
                adapter.notifyItemChanged(0);
                recyclerView.scrollBy(0, 1);
            }
        },e->{e.printStackTrace();}));

        return view;
    }

    private void updateSortMode() {
        // Name-sorted mode applies only to the list layout with the artist_key order; grid mode
        // always turns it off.
        if (preferences.getArtistSortOrder().equals("artist_key") && !preferences.isArtistGridEnabled()) {
            adapter.setSortedByName(true);
        } else {
            adapter.setSortedByName(false);
        }
    }

    private void loadArtists() {
        // flatMapSingle repeats sort, index and diff for each artist list the source emits, all on
        // Schedulers.single().
        disposables.add(MusicApp.getInstance().getArtists()
                        .flatMapSingle(artists -> {
                            // compareTo is case-sensitive, so "Zed" sorts before "abba" because
                            // upper-case letters come first.
                            Collections.sort(artists, (first, second) ->
                                    first.name.compareTo(second.name));
                            // Sections are built from the sorted list and so must follow the sort.
                            IndexHelper.buildSections(artists);
                            android.support.v7.util.DiffUtil.DiffResult result = android.support.v7.util.DiffUtil
                                    .calculateDiff(new ArtistDiffCallback(artists, adapter.getItems()));
                            return io.reactivex.Single.fromCallable(() -> {
                                return Pair.create(artists, result);
                            });
                        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    if (!isAdded()) return;
                    // The new items are set before dispatching the diff, so the adapter already
                    // holds the list the diff describes when it is notified.
                    adapter.setItems(pair.first);
                    updateSortMode();
                    pair.second.dispatchUpdatesTo(adapter);
                    progressBar.setVisibility(View.GONE);
                    // The progress bar hides after every result; an empty list shows the scan
                    // panel, and any other hides it.
                    if(pair.first.isEmpty()) showNoData();
                    else
                        noDataLayout.setVisibility(View.GONE);
        },e-> {e.printStackTrace();}));

    }
    private void showNoData() {
        noDataLayout.setVisibility(View.VISIBLE);
        FancyButton scanButton=(FancyButton)noDataLayout.findViewById(R.id.scan_button);
        // Attaches the listener each time the panel is shown; it starts ScanActivity.
        noDataLayout.findViewById(R.id.scan_button).setOnClickListener(v->openScanner());
        TextView tip_text=(TextView)noDataLayout.findViewById(R.id.tip_text);
        FragmentActivity ctx = getActivity();
        tip_text.setTextColor(ThemeUtils.getTextColor(ctx));
        scanButton.setTextColor(ThemeUtils.getButtonColor(ctx));
        scanButton.setBorderColor(ThemeUtils.getButtonColor(ctx));
    }

    private void openScanner() {
        Intent intent=new Intent(getActivity(),ScanActivity.class);
        getActivity().startActivity(intent);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility is reported through this hint, so the screen is tracked each time it becomes
        // visible to the user.
        if(getUserVisibleHint()) {
            Analytics.trackScreen(getActivity(),"Artists页面");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns off options-menu callbacks for this fragment.
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroyView() {
        // Clears before super so a pending result cannot touch views that are being destroyed.
        disposables.clear();
        super.onDestroyView();
    }

}
