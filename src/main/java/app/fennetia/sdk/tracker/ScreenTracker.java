/*
 * Times stretches of the app. init stores the package name once for all trackers, start records
 * the elapsed-realtime clock, and stop logs the difference in milliseconds.
 */
package app.fennetia.sdk.tracker;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Times a named stretch of the app, from start to stop, and logs how long it took.
 */
public class ScreenTracker {
    private static final String TAG = "ScreenTracker";
    private static String packageName;

    private final String name;
    private long startTime;

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public ScreenTracker(String name) {
        this.name = name;
    }

    public ScreenTracker start() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
        return this;
    }

    public void stop() {
        // Calling stop without start logs the time since boot, because startTime is then 0; before
        // init, the package shows as null.
        Log.d(TAG, packageName + " " + name + ": " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
