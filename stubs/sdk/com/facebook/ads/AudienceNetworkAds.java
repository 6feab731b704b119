// Stand-in for Facebook Audience Network's AudienceNetworkAds (the SDK is not served here): no network;
// initialising only logs.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "Stand-in SDK initialized");
    }
}
