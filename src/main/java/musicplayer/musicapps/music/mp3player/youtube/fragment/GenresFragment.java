/*
 * Shows genre playlists in a three-column grid under a toolbar with an up button. onCreateView
 * binds the views, installs the toolbar as the action bar and registers GenreBinder for Playlist
 * items. onViewCreated applies the light or dark theme from the "dark_theme" preference.
 * onActivityCreated starts an asynchronous fetch from ChartRepository, and a successful result
 * replaces the adapter's items; because onCreateView runs first, the adapter already exists when
 * the fetch starts.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATE;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.BaseFragment;
import musicplayer.musicapps.music.mp3player.utils.WrapGridLayoutManager;
import musicplayer.musicapps.music.mp3player.youtube.binders.GenreBinder;
import musicplayer.musicapps.music.mp3player.youtube.data.ChartRepository;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenresFragment extends BaseFragment {

    Unbinder unbinder;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    MultiTypeAdapter adapter;

    @Override public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.single_recyclerview, container, false);
        unbinder = ButterKnife.bind(this, root);

        // The host must be an AppCompatActivity, or this cast throws; setSupportActionBar needs
        // one.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.genre_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        adapter = new MultiTypeAdapter();
        // Each Playlist in the list is drawn by GenreBinder; no other item class is registered.
        adapter.register(Playlist.class, new GenreBinder(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapGridLayoutManager(activity, 3));

        return root;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing preference counts as false, which gives the light theme.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity())
            .getBoolean("dark_theme", false)) {
            ATE.apply(this, "dark_theme");
        } else {
            ATE.apply(this, "light_theme");
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The fetch starts after onCreateView has set the adapter that its callback writes to.
        loadGenres();
    }

    private void loadGenres() {
        // Retrofit runs the request off the main thread and, on Android, delivers these callbacks
        // on it, so the adapter can be updated directly.
        ChartRepository.fetchGenreCharts().enqueue(new Callback<List<Playlist>>() {
            @Override public void onResponse(Call<List<Playlist>> call, Response<List<Playlist>> response) {
                List<Playlist> genres = response.body();
                // Retrofit gives a null body for unsuccessful responses, which leaves the grid as
                // it was.
                if (genres == null) return;
                adapter.setItems(genres);
                adapter.notifyDataSetChanged();
            }

            // A failed request is dropped without a message, and the grid keeps its current items.
            @Override public void onFailure(Call<List<Playlist>> call, Throwable t) {
            }
        });
    }

    @Override public void onDestroyView() {
        // Clears recyclerView and toolbar; the adapter field keeps its value.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up pops the fragment back stack at once; with no break or return the call still
                // falls through to super.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
        return super.onOptionsItemSelected(item);
    }
}
