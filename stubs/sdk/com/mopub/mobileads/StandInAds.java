// Part of the stand-in for the MoPub SDK (the SDK is not served here): what its ads share. Callbacks reach the
// listeners on the main thread, as the SDK's do, and every ad that shows carries the same publisher revenue.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

final class StandInAds {
    /** Publisher revenue in USD of one impression of a stand-in ad (a CPM of 4). */
    static final double PUBLISHER_REVENUE = 0.004;

    private StandInAds() {}

    static boolean isMissing(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void postImpression(final String adUnitId, final String adUnitFormat) {
        post(new Runnable() {
            @Override
            public void run() {
                ImpressionsEmitter.send(adUnitId, new ImpressionData(adUnitId, adUnitFormat, PUBLISHER_REVENUE, "stand-in"));
            }
        });
    }
}
