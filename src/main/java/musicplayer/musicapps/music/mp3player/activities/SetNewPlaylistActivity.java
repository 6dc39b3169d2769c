/*
 * Loads every song in the library once and shows them as a selectable list under a select-all
 * header. The add button writes the paths of the checked songs into the playlist taken from the
 * launching intent. start launches this screen for a result with request code 120. On success it
 * returns RESULT_OK with the playlist, its count updated, and the from_playlist_detail flag. Both
 * background jobs are held in one CompositeDisposable that onDestroy clears, so a load or write
 * still running when the screen goes away delivers nothing to it.
 */
package musicplayer.musicapps.music.mp3player.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.adapters.SongSelectionListAdapter;
import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.model.SelectableSong;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;

/**
 * Picks songs to add to a playlist. The result (request 120) carries the playlist under
 * "Extra_Playlist" with songCount set to the number of songs added, and "from_playlist_detail".
 */
public class SetNewPlaylistActivity extends BaseThemedActivity {

    private Playlist playlist;
    private SongSelectionListAdapter adapter;
    /**
     * Starts empty, so a tap on add before the library has loaded finds nothing to add.
     */
    private List<SelectableSong> songs = Collections.emptyList();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Activity activity, Playlist playlist, boolean fromPlaylistDetail) {
        Intent intent = new Intent(activity, SetNewPlaylistActivity.class);
        intent.putExtra("Extra_Playlist", playlist);
        intent.putExtra("from_playlist_detail", fromPlaylistDetail);
        activity.startActivityForResult(intent, 120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra has to be present: playlist is used right away for the title and later for its
        // id.
        playlist = (Playlist) getIntent().getSerializableExtra("Extra_Playlist");
        setContentView(R.layout.fragment_item_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(playlist.name);
        findViewById(R.id.delete_layout).setVisibility(View.GONE);
        findViewById(R.id.add_to_playlist_layout).setOnClickListener(v -> addSelectedSongs());

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        View header = LayoutInflater.from(this).inflate(R.layout.header_select_all, null, false);
        // The listener replaces the toolbar title, which starts as the playlist name, with the
        // selected-track count; for example, three checked songs give the plural text for 3.
        adapter = new SongSelectionListAdapter(this, Collections.emptyList(), header, (oldCount, newCount) ->
                getSupportActionBar().setTitle(PlatformUtils.getQuantityString(this, R.plurals.NNNtracks_selected, newCount)));
        adapter.setSelectionMode(true);
        list.setAdapter(adapter);
        // firstOrError takes only the library's first emission, so later library changes do not
        // reload the list while the user picks. An empty stream goes to the error branch, which
        // only prints the trace.
        disposables.add(MusicApp.getInstance().getAllSongs().firstOrError()
                .map(songs -> Stream.of(songs).map(SelectableSong::new).toList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // The adapter gets these same objects and flips their selected flag on each
                    // tap, which is why addSelectedSongs can read the selection from this field.
                    songs = items;
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace));
    }

    private void addSelectedSongs() {
        // The selection is read from each song's selected flag, not from the adapter's id list.
        // With nothing selected the tap does nothing and the screen stays open.
        List<String> paths = Stream.of(songs).filter(song -> song.selected).map(song -> song.path).toList();
        if (paths.isEmpty()) return;
        // The write runs on an io thread and its result replaces playlist.count before the
        // playlist is sent back. On failure the trace is printed and the screen stays open.
        disposables.add(Single.fromCallable(() -> PlaylistStore.addToPlaylist(playlist.id, paths)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(count -> {
            playlist.count = count;
            Intent result = new Intent();
            result.putExtra("Extra_Playlist", playlist);
            // The flag is copied from the launching intent, and is false if it was never set.
            result.putExtra("from_playlist_detail", getIntent().getBooleanExtra("from_playlist_detail", false));
            setResult(RESULT_OK, result);
            finish();
        }, Throwable::printStackTrace));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
