/*
 * Inflates the bottom bar, opens Now Playing when the bar is tapped, and binds its art, title,
 * artist and button through follow. follow subscribes to the song and player-info streams in
 * PlayerEvents and updates the views on the main thread. The subscriptions go into the fragment's
 * disposables and are cleared in onDestroyView, so they stop once the view is gone.
 */
package musicplayer.musicapps.music.mp3player.subfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.NavigationIntents;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;

/**
 * The bar under the main screen: the playing song and a play/pause button. Tapping the bar opens
 * Now Playing.
 */
public class QuickControlsFragment extends Fragment {

    /**
     * One instance serves every view the fragment creates. clear, unlike dispose, leaves it usable
     * for the next onCreateView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_controls, container, false);
        view.setOnClickListener(v -> NavigationIntents.openNowPlaying(getActivity(), true));
        follow(disposables, (ImageView) view.findViewById(R.id.quick_album_art), (TextView) view.findViewById(R.id.quick_title),
                (TextView) view.findViewById(R.id.quick_artist), (Button) view.findViewById(R.id.quick_play_pause));
        return view;
    }

    /**
     * Shows the playing song and whether it plays in the given views until disposables is
     * cleared; the button plays or pauses. Now Playing shows the song the same way.
     */
    public static void follow(CompositeDisposable disposables, ImageView albumArt, TextView title, TextView artist, Button playPause) {
        // The toggle is queued on BackgroundRunner's single thread, behind any service work
        // already handed in.
        playPause.setOnClickListener(v -> BackgroundRunner.run(MusicServiceClient::playOrPause));
        // Shows the current state at once instead of waiting for the first player-info event.
        showPlaying(playPause, PlayerEvents.isPlaying);

        // LATEST keeps only the newest song when songs arrive faster than the main thread handles
        // them.
        disposables.add(PlayerEvents.songSubject.toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(song -> {
                    title.setText(song.title);
                    artist.setText(song.artist);
                    // Loads through the application context, so the request is not tied to this
                    // view's context. The default icon shows while loading and on failure.
                    Glide.with(albumArt.getContext().getApplicationContext()).load(song)
                            .placeholder(R.drawable.ic_music_default_big)
                            .error(R.drawable.ic_music_default_big)
                            .dontAnimate().into(albumArt);
                }, e -> e.printStackTrace()));
        disposables.add(PlayerEvents.playerInfoSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> showPlaying(playPause, info.second), e -> e.printStackTrace()));
    }

    private static void showPlaying(Button playPause, boolean playing) {
        playPause.setText(playing ? R.string.pause : R.string.play);
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }
}
