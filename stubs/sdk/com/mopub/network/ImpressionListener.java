// Stand-in for the MoPub SDK's ImpressionListener (the SDK is not served here).
package com.mopub.network;

public interface ImpressionListener {
    void onImpression(String adUnitId, ImpressionData impressionData);
}
