/*
 * Lifecycle order matters here. onCreate binds the service only when storage can be read, onStart
 * and onStop register and unregister the playback receiver as a pair, and onDestroy drops pending
 * messages before unbinding. The receiver maps the three player actions to the hooks
 * onMetaChanged, onPlaybackChanged and onPlaylistChanged, which subclasses override.
 * onServiceConnected also calls onMetaChanged.
 */
package musicplayer.musicapps.music.mp3player.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.afollestad.appthemeengine.ATEActivity;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.helpers.LooperHandler;
import musicplayer.musicapps.music.mp3player.slidinguppanel.SlidingUpPanelLayout;
import musicplayer.musicapps.music.mp3player.utils.AppStateUtils;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.utils.ViewUtils;

/**
 * Base of the themed screens that follow the player: binds the playback service once storage can
 * be read, hears the service's broadcasts while started, and runs delayed messages on the main
 * thread through handleMessage.
 */
public class BaseActivity extends ATEActivity implements ServiceConnection, LooperHandler.MessageListener {

    /**
     * Stays null until a bind succeeds. bindToService returns null on failure, so a later
     * onStorageReady call tries again.
     */
    private MusicServiceClient.ServiceToken serviceToken;
    // holds the activity weakly, so a pending message does not keep a finished screen alive
    private final LooperHandler<BaseActivity> handler = new LooperHandler<>(this);

    /**
     * Each action maps to exactly one hook. Actions outside the three are ignored.
     */
    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("musicplayer.musicapps.music.mp3player.metachanged".equals(action)) {
                onMetaChanged();
            } else if ("musicplayer.musicapps.music.mp3player.playstatechanged".equals(action)) {
                onPlaybackChanged();
            } else if ("musicplayer.musicapps.music.mp3player.playlistchanged".equals(action)) {
                onPlaylistChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission, no binding is made here; onStorageReady has to be called once
        // access is granted.
        if (AppStateUtils.hasStoragePermission(this)) {
            onStorageReady();
        }
    }

    /**
     * The service restores its queue from storage, so it is bound only once storage can be read.
     */
    protected void onStorageReady() {
        // The null check keeps one binding per activity. A second bind would raise
        // MusicServiceClient's bind count twice, and the count would never reach zero on unbind.
        if (serviceToken == null) {
            serviceToken = MusicServiceClient.bindToService(this, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("musicplayer.musicapps.music.mp3player.metachanged");
        filter.addAction("musicplayer.musicapps.music.mp3player.playstatechanged");
        filter.addAction("musicplayer.musicapps.music.mp3player.playlistchanged");
        // Registered only while started. onStop must unregister it, since registering a receiver
        // twice or unregistering one that is not registered fails.
        registerReceiver(playbackReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(playbackReceiver);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message and callback, so handleMessage never runs
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        if (serviceToken != null) {
            // Unbinding lowers the client's bind count; after the last screen unbinds, the static
            // service reference is cleared.
            MusicServiceClient.unbindFromService(serviceToken);
            serviceToken = null;
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Brings the screen up to date right after binding instead of waiting for the next
        // metachanged broadcast.
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    public void onMetaChanged() {
    }

    public void onPlaybackChanged() {
    }

    public void onPlaylistChanged() {
    }

    public void handleMessage(Message msg) {
    }

    /**
     * The message comes back through the handler to handleMessage on the main thread, unless
     * onDestroy removed it first.
     */
    public void sendMessageDelayed(Message msg, long delayMillis) {
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public String getATEKey() {
        return ThemeKeys.getThemeKey(this);
    }

    public void setupWindow(Activity activity) {
        ViewUtils.setupWindow(activity);
    }

    /**
     * The content keeps clear of the docked quick controls.
     */
    public void setupSlidingPanel(SlidingUpPanelLayout panel) {
        // The panel's collapsed height is set to the quick controls' height.
        panel.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.quick_controls_height));
    }
}
