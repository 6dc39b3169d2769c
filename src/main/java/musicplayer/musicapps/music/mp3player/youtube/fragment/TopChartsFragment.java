/*
 * Fills a list screen with chart playlists, each row bound by TopChartBinder. onCreateView makes
 * the screen's own toolbar the action bar with an up arrow, wires the RecyclerView to a
 * MultiTypeAdapter and starts loadCharts. loadCharts asks ChartRepository for charts 1 to 5 and
 * puts the answer into the adapter when it arrives. The up arrow pops this fragment off the back
 * stack.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.BaseFragment;
import musicplayer.musicapps.music.mp3player.youtube.binders.TopChartBinder;
import musicplayer.musicapps.music.mp3player.youtube.data.ChartRepository;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All charts (ids 1 to 5), each row with its top three tracks; a row opens the chart.
 */
public class TopChartsFragment extends BaseFragment {
    private MultiTypeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.single_recyclerview, container, false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // This layout's toolbar becomes the activity's action bar, so the title and up arrow set
        // next appear on it.
        activity.setSupportActionBar((Toolbar) root.findViewById(R.id.toolbar));
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.top_charts);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Without this the fragment is never asked about menu items, and onOptionsItemSelected
        // would not see the up arrow.
        setHasOptionsMenu(true);

        adapter = new MultiTypeAdapter();
        // Only items of the youtube Playlist class have a binder here; the chart answer must hold
        // that type.
        adapter.register(Playlist.class, new TopChartBinder(activity));
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        loadCharts();
        return root;
    }

    private void loadCharts() {
        ChartRepository.getInstance().getPlaylists(new int[]{1, 2, 3, 4, 5}, new Callback<List<Playlist>>() {
            @Override
            public void onResponse(Call<List<Playlist>> call, Response<List<Playlist>> response) {
                // The answer can come after the fragment has left its activity, so it is dropped
                // then. An empty body also leaves the list as it was.
                if (!isAdded() || response.body() == null) return;
                // setItems replaces the whole list, so the full list is redrawn.
                adapter.setItems(response.body());
                adapter.notifyDataSetChanged();
            }

            // A failed request leaves the list empty, with nothing shown to the user.
            @Override
            public void onFailure(Call<List<Playlist>> call, Throwable t) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Pops the back stack at once and consumes the click.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
