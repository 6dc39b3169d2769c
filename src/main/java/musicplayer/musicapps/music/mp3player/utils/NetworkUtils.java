/*
 * Each check asks the ConnectivityManager for a NetworkInfo and returns false, rather than
 * failing, when the manager or the info is missing.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state: any network, or Wi-Fi and mobile data each on its own (both can be connected
 * at once).
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static boolean isConnected(NetworkInfo info) {
        // getNetworkInfo gives null when the device has no network of that type, for example a
        // tablet without mobile data, and null counts as disconnected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = manager(context);
        return manager != null && isConnected(manager.getActiveNetworkInfo());
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = manager(context);
        return manager != null && isConnected(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager manager = manager(context);
        return manager != null && isConnected(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }
}
