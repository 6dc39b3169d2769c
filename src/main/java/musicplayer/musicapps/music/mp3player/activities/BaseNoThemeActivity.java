package musicplayer.musicapps.music.mp3player.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import musicplayer.musicapps.music.mp3player.MusicService;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;

/**
 * A screen outside the theme engine that stays bound to the music service while it exists:
 * onServiceConnected runs once the service is bound, onPlaybackChanged on each play state or
 * track change, and handleMessage takes the messages of the screen's handler.
 */
public class BaseNoThemeActivity extends AppCompatActivity implements ServiceConnection {

    private boolean bound;
    private Disposable playbackChanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bound = bindService(new Intent(this, MusicService.class), this, Context.BIND_AUTO_CREATE);
        playbackChanges = PlayerEvents.playerInfoSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> onPlaybackChanged(), Throwable::printStackTrace);
    }

    @Override
    protected void onDestroy() {
        playbackChanges.dispose();
        if (bound) {
            unbindService(this);
            bound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    public void onPlaybackChanged() {
    }

    public void handleMessage(Message msg) {
    }
}
