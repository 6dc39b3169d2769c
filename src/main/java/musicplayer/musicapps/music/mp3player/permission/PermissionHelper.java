package musicplayer.musicapps.music.mp3player.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Asks for runtime permissions and hands the answer to the listener given with the request. The
 * activity forwards onRequestPermissionsResult here.
 */
public final class PermissionHelper {

    private static final SparseArray<PermissionListener> pending = new SparseArray<>();
    private static int nextRequestCode = 1;

    private PermissionHelper() {
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Already granted permissions answer at once; otherwise the system dialog is shown.
     */
    public static void request(Activity activity, PermissionListener listener, String... permissions) {
        if (isGranted(activity, permissions)) {
            listener.onAccepted();
            return;
        }
        int requestCode;
        synchronized (pending) {
            // request codes for permissions must fit in the lower 8 bits
            requestCode = nextRequestCode;
            nextRequestCode = nextRequestCode % 255 + 1;
            pending.put(requestCode, listener);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener;
        synchronized (pending) {
            listener = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        // An empty result means the request was interrupted, which counts as a denial.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onAccepted();
        } else {
            listener.onDenied();
        }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Opens this app's page in the system settings, where a permission denied for good can be
     * granted.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
