/*
 * Shows the current YouTube playback queue as a reorderable list and keeps its rows in step with
 * the player. onCreateView sets up the toolbar and RecyclerView, fills the adapter once from
 * YoutubePlayerManager's playlist items through loadQueue, and adds a drag-sort helper whose moves
 * go first to the player's queue and then to the adapter. A subscription to the player's video-id
 * subject finds the row of each new id and refreshes it on the main thread. scrollToItem and the
 * scroll listener share scrollPending and pendingScrollPosition to finish a scroll in two steps,
 * and onDestroyView disposes the subscription and detaches the adapter.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.widgets.DragSortRecycler;
import musicplayer.musicapps.music.mp3player.youtube.binders.QueueTrackerBinder;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;

public class QueueFragment extends Fragment {
    private MultiTypeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set when scrollToItem targets a row below the laid-out children; the next onScrolled call
     * clears it and retries with pendingScrollPosition.
     */
    private boolean scrollPending;
    private int pendingScrollPosition;
    private AsyncTask loadTask = null;
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private boolean autoScroll = true;

    /**
     * Brings row pos to the top edge. It reads the adapter positions of the first and last
     * attached children. A row above the top is jumped to directly. A row already laid out is
     * scrolled by its view's top offset. A row below the bottom is jumped to and finished later.
     * Example: rows 10..20 are attached and pos is 14, so offset is 4 and the list scrolls by
     * child 4's top.
     */
    private void scrollToItem(int pos) {
        int topIdx = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int bottomIdx = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (pos < topIdx) {
            recyclerView.scrollToPosition(pos);
        } else if (pos <= bottomIdx) {
            int offset = pos - topIdx;
            // Guards getChildAt, which returns null for an index outside the attached children.
            if (offset >= 0 && offset < recyclerView.getChildCount()) {
                int y = recyclerView.getChildAt(pos - topIdx).getTop();
                recyclerView.scrollBy(0, y);
            }
        } else {
            // Target not laid out yet: scroll there first and finish in the scroll listener
            recyclerView.scrollToPosition(pos);
            scrollPending = true;
            pendingScrollPosition = pos;
        }
    }

    /**
     * The fragment's own toolbar becomes the activity's support action bar, which is then given an
     * Up button and the queue title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_queue, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.playing_queue);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, the notifyItemMoved and notifyItemChanged calls below redraw rows
        // without animation.
        recyclerView.setItemAnimator(null);
        adapter = new MultiTypeAdapter();
        recyclerView.setAdapter(adapter);
        DragSortRecycler touchHelper = new DragSortRecycler();
        touchHelper.setViewHandleId(R.id.reorder);
        // The move is applied to YoutubePlayerManager before the adapter is told. This keeps the
        // player's queue order and the shown order matching. Only the rows at from and to are
        // redrawn.
        touchHelper.setOnItemMovedListener((from, to) -> {
            Log.d("queue", "onItemMoved " + from + " to " + to);
            YoutubePlayerManager.getInstance().moveItem(from, to);
            adapter.notifyItemMoved(from, to);
        });
        recyclerView.addItemDecoration(touchHelper);
        recyclerView.addOnItemTouchListener(touchHelper);
        // Two scroll listeners are added: the drag helper's own listener, and this fragment's,
        // which completes a pending scrollToItem.
        recyclerView.addOnScrollListener(touchHelper.getScrollListener());
        recyclerView.addOnScrollListener(scrollListener);

        // Runs after the adapter is attached, so the binder and items go to the adapter the
        // RecyclerView already uses.
        loadQueue();

        // The row search sits before observeOn and the refresh runs on the main thread. LATEST
        // keeps only the newest id if the consumer falls behind. Ids with no row map to -1 and are
        // filtered out.
        subscriptions.add(
                YoutubePlayerManager.getInstance().videoIdSubject
                        .toFlowable(BackpressureStrategy.LATEST)
                        .subscribeOn(Schedulers.computation())
                        .map(id -> {
                            // Linear search by id that stops at the first match, so with duplicate
                            // ids only the first row is refreshed.
                            List list = adapter.getItems();
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (((Tracker) list.get(i)).getId().equals(id))
                                        return i;
                                }
                            }
                            return -1;
                        }).filter(pos -> pos != -1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                pos -> adapter.notifyItemChanged(pos),
                                throwable -> throwable.printStackTrace()
                        ));
        return rootView;
    }

    /**
     * Registers the binder for Tracker rows and shows the player's playlist items. This class
     * reads the list only here.
     */
    private void loadQueue() {
        List<Tracker> list = YoutubePlayerManager.getInstance().getPlaylistItems();
        adapter.register(Tracker.class, new QueueTrackerBinder((AppCompatActivity) getActivity()));
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Completes a two-step scroll. When scrollToItem jumped to a row that was not yet laid out,
     * the first scroll event calls it again to align that row. scrollPending is cleared before the
     * call, so the retry only repeats if the row is still below the bottom.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollPending) {
                scrollPending = false;
                scrollToItem(pendingScrollPosition);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Only Up/home is handled: it removes this fragment and consumes the event. Any other item
     * returns false so it can be handled elsewhere. A failing commit, such as one after state is
     * saved, is logged rather than thrown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            default:
                return false;
        }

        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Turns on menu participation, so onCreateOptionsMenu and onOptionsItemSelected are called for
     * this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

    }

    /**
     * Drops the ads and search items from the shared menu while this fragment takes part in it;
     * removeItem does nothing for an id that is absent.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.action_ads);
        menu.removeItem(R.id.action_search);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picks the theme from the dark_theme preference and falls back to light when it is unset.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean darkTheme = sp.getBoolean("dark_theme", false);
        if (darkTheme) {
            com.afollestad.appthemeengine.ATE.apply(this, "dark_theme");
        } else {
            com.afollestad.appthemeengine.ATE.apply(this, "light_theme");
        }
    }

    /**
     * Disposing stops row refreshes for a view that is gone, and clearing the adapter detaches it
     * from the RecyclerView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.dispose();
        recyclerView.setAdapter(null);
    }
}
