// Stand-in for the AdColony SDK's AdColony class (the SDK is not served here): no network; configuring only logs
// and succeeds.
package com.adcolony.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class AdColony {
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        Log.i("AdColony", "Stand-in SDK configured for " + appId + " with zones " + Arrays.toString(zoneIds));
        // Always true, unlike the SDK, whose configure can fail.
        return true;
    }
}
