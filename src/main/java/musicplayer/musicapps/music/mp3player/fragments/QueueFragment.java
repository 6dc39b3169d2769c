/*
 * Shows the music service's queue as two-line rows and reloads it each time
 * PlayerEvents.intentSubject emits. loadQueue reads on an io thread: it maps every library song by
 * id, keeps the queue's ids that resolve, in order, and reads the playing position, then on the
 * main thread replaces songs and redraws. Rows read songs and playingIndex when bound, and a tap
 * sends the row's position back to the service off the main thread. Both subscriptions sit in
 * disposables and end in onDestroyView.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;

/**
 * The local player's queue, the playing song marked. Tapping a song plays it from the queue.
 */
public class QueueFragment extends Fragment {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<Song> songs = new ArrayList<>();
    /**
     * -1 means no row is marked; compared with each row's position when it is bound.
     */
    private int playingIndex = -1;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.queue);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads the songs field directly, so changes to that list show only after a
        // notify call.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; the row
                // views are looked up by the platform's text ids at bind time.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Song song = songs.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(song.title);
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(song.artist);
                // Only the row whose position equals playingIndex is activated; rebinding clears
                // the state on rows that are reused.
                holder.itemView.setActivated(position == playingIndex);
                holder.itemView.setOnClickListener(v -> {
                    // Read at click time rather than captured at bind, so a row that has moved
                    // since binding sends its current position.
                    int index = holder.getAdapterPosition();
                    // The service call is handed to BackgroundRunner instead of running inside the
                    // click handler.
                    BackgroundRunner.run(() -> MusicServiceClient.setQueuePosition(index));
                });
            }

            @Override
            public int getItemCount() {
                return songs.size();
            }
        };
        recyclerView.setAdapter(adapter);
        loadQueue();
        // Any emitted intent causes a full reload, whatever it carries.
        disposables.add(PlayerEvents.intentSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> loadQueue(), e -> e.printStackTrace()));
        return view;
    }

    /**
     * The queue holds song ids; their songs come from the library, in queue order.
     */
    private void loadQueue() {
        disposables.add(Single.fromCallable(() -> {
            Map<Long, Song> byId = new HashMap<>();
            // If the library stream completes without emitting, the empty default leaves the map
            // empty and no queue rows are shown.
            for (Song song : MusicApp.getInstance().getAllSongs().blockingFirst(Collections.emptyList())) {
                byId.put(song.id, song);
            }
            List<Song> queue = new ArrayList<>();
            for (long id : MusicServiceClient.getQueue()) {
                // Ids with no song in the library are skipped, so the shown list can be shorter
                // than the service's queue.
                if (byId.containsKey(id)) {
                    queue.add(byId.get(id));
                }
            }
            // read here too: the service's getters wait while it opens a song
            playingIndex = MusicServiceClient.getQueuePosition();
            return queue;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(queue -> {
            // Cleared and refilled in place, because the adapter holds this same list object.
            songs.clear();
            songs.addAll(queue);
            adapter.notifyDataSetChanged();
        }, e -> e.printStackTrace()));
    }

    @Override
    public void onDestroyView() {
        // Ends the queue load and the event subscription with the view; the container can take new
        // ones in a later onCreateView.
        disposables.clear();
        super.onDestroyView();
    }
}
