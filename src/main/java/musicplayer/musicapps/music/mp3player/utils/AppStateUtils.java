/*
 * Answers state questions by handing them to other helpers: storage access to PermissionHelper,
 * network to NetworkUtils and foreground to ActivityLifecycleHelper. Each alias, such as
 * isAvailable, showUnavailable or isInForeground, calls one check directly, so changing a check
 * changes every spelling of it.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
import musicplayer.musicapps.music.mp3player.permission.PermissionHelper;
import musicplayer.musicapps.music.mp3player.permission.PermissionListener;

/**
 * Questions about the app's state that screens and the service ask before they act: storage
 * access, network, foreground. Several call forms name the same check.
 */
public final class AppStateUtils {

    /**
     * Read and write access are checked and requested as one set.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AppStateUtils() {
    }

    public static boolean hasStoragePermission(Context context) {
        return PermissionHelper.isGranted(context, STORAGE_PERMISSIONS);
    }

    public static void requestStoragePermission(Activity activity, PermissionListener listener) {
        PermissionHelper.request(activity, listener, STORAGE_PERMISSIONS);
    }

    /**
     * A screen that needs the library is ready once storage can be read.
     */
    public static boolean isReady(Context context) {
        return hasStoragePermission(context);
    }

    /**
     * The lock-screen player needs the library and stays away during a call.
     */
    public static boolean canShowLockScreen(Context context) {
        // The lock screen needs readable storage and the normal audio mode, so any other mode,
        // such as in a call, blocks it. A null AudioManager does not block it.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return hasStoragePermission(context)
                && (audioManager == null || audioManager.getMode() == AudioManager.MODE_NORMAL);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnlineAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static void showNetworkUnavailable(Context context) {
        MessageHelper.makeText(context, context.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
    }

    public static void showUnavailable(Context context) {
        showNetworkUnavailable(context);
    }

    public static void showOnlineUnavailable(Context context) {
        showNetworkUnavailable(context);
    }

    /**
     * The context is unused; the answer is the inverse of the lifecycle helper's background flag.
     */
    public static boolean isAppInForeground(Context context) {
        return !ActivityLifecycleHelper.getInstance().isInBackground();
    }

    public static boolean isInForeground(Context context) {
        return isAppInForeground(context);
    }
}
