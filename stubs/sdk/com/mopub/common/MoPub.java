// Stand-in for the MoPub SDK's MoPub class (the SDK is not served here): no network; initialisation
// completes at once and reports to its listener on the main thread.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {
    private static volatile boolean sdkInitialized;

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration, final SdkInitializationListener sdkInitializationListener) {
        Log.i("MoPub", "Stand-in SDK initialized with ad unit " + sdkConfiguration.getAdUnitId());
        // True at once, before the listener runs; the SDK sets it only when initialisation
        // finishes.
        sdkInitialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkInitializationListener.onInitializationFinished();
            }
        });
    }
}
