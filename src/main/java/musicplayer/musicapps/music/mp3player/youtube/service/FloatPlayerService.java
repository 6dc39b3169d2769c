/*
 * Runs the online player in a small floating window while the app's screens are gone. On the start
 * action it adds a 160 by 90 dp overlay at the bottom end of the screen and moves the player view
 * into it through YoutubePlayerManager. A start intent with any other action, or none, leaves the
 * foreground and stops the service. onDestroy empties and removes the overlay. The notification
 * required for the foreground opens the online player screen.
 */
package musicplayer.musicapps.music.mp3player.youtube.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

/**
 * Background (power-saving) player: a foreground service that keeps the online player view in a
 * small floating window while the app's screens are away, so playback goes on. Started with the
 * actions power_saving_start and power_saving_stop (YoutubeHelper).
 */
public class FloatPlayerService extends Service {
    /**
     * The same id creates the channel and builds the notification; on Android O and later they
     * must match for the notification to show.
     */
    private static final String CHANNEL_ID = "music_player_online";
    /**
     * A fixed, non-zero id, so every start replaces the same notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 10011;

    private WindowManager windowManager;
    private FrameLayout floatView;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started through startForegroundService, so the service goes to the foreground even
        // when it is only asked to stop.
        startForeground(NOTIFICATION_ID, buildNotification());
        String action = intent == null ? null : intent.getAction();
        if ("musicplayer.musicapps.music.mp3player.power_saving_start".equals(action)) {
            showFloatView();
        } else {
            stopForeground(true);
            stopSelf();
        }
        // If the process is killed, the service is not recreated until it is explicitly started
        // again.
        return START_NOT_STICKY;
    }

    private void showFloatView() {
        // A second start action keeps the existing window instead of adding a second one.
        if (floatView != null) return;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = new FrameLayout(this);
        // Converts dp to pixels: at density 2.0 the window is 320 by 180 px.
        float density = getResources().getDisplayMetrics().density;
        // Android O and later require the overlay type, older versions use the phone type; both
        // need the draw-over-other-apps permission. Not focusable keeps key input with the windows
        // below, and not-touch-modal lets touches outside the window pass through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                (int) (160 * density), (int) (90 * density),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        windowManager.addView(floatView, params);
        // The view is attached only after the window exists, so the player is drawn inside the
        // overlay.
        YoutubePlayerManager.getInstance().attachTo(floatView);
    }

    @Override
    public void onDestroy() {
        if (floatView != null) {
            // Detaches the player view from the floating frame first, so it no longer has a parent
            // and can be attached elsewhere.
            floatView.removeAllViews();
            windowManager.removeView(floatView);
            floatView = null;
        }
        super.onDestroy();
    }

    private android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel that already exists has no effect, so calling this on every start
            // is harmless; low importance makes no sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 and update-current make each start reuse one pending intent and refresh
        // its extras. Immutable is required from Android 12.
        PendingIntent open = PendingIntent.getActivity(this, 0, YoutubeHelper.createYoutubePlayerIntent(this),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(open)
                .build();
    }
}
