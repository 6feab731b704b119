// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (the SDK is not served here): no network. It logs and
// keeps the user id and the recorded exceptions that the app hands it, so that they can be read back (getUserId,
// getRecordedExceptions: members of the stand-in only).
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {
    /**
     * Needs no FirebaseApp, unlike the SDK's getInstance.
     */
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private volatile String userId;
    private final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        Log.d("FirebaseCrashlytics", "setUserId " + identifier);
        userId = identifier;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recordException", throwable);
        // A null throwable is kept here; the SDK ignores it with a warning.
        recordedExceptions.add(throwable);
    }

    /** Stand-in only: the last user id set. */
    public String getUserId() {
        return userId;
    }

    /** Stand-in only: the exceptions recorded so far, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        synchronized (recordedExceptions) {
            return new ArrayList<>(recordedExceptions);
        }
    }
}
