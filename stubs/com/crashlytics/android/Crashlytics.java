// Stand-in for Crashlytics (Fabric, com.crashlytics.sdk.android:crashlytics): not the library.
// Crash reporting is a remote service; this stand-in writes the report to the log only.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
