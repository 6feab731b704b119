// Stand-in for the AppLovin SDK's AppLovinSdk (the SDK is not served here): no network; initialising only logs.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "Stand-in SDK initialized");
    }
}
