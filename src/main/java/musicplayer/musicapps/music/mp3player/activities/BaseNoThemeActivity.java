package musicplayer.musicapps.music.mp3player.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;

/**
 * A screen outside the theme engine that stays bound to the music service while it exists:
 * onServiceConnected runs once the service is bound, onPlaybackChanged on each play state change
 * while the screen is started, and handleMessage takes the messages of the screen's handler.
 */
public class BaseNoThemeActivity extends AppCompatActivity implements ServiceConnection {

    private MusicServiceClient.ServiceToken serviceToken;

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlaybackChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceToken = MusicServiceClient.bindToService(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(playbackReceiver, new IntentFilter("musicplayer.musicapps.music.mp3player.playstatechanged"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(playbackReceiver);
    }

    @Override
    protected void onDestroy() {
        if (serviceToken != null) {
            MusicServiceClient.unbindFromService(serviceToken);
            serviceToken = null;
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

    public void onPlaylistChanged() {
    }

    public void updatePlayedTime() {
    }

    public void handleMessage(Message msg) {
    }
}
