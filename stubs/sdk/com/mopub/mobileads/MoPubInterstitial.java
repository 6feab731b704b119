// Stand-in for the MoPub SDK's MoPubInterstitial (the SDK is not served here): no network. A load with an ad unit
// id makes the ad ready and reports it loaded; show() reports shown, emits its impression, then reports dismissed.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        // The activity is ignored here.
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.interstitialAdListener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isMissing(adUnitId)) {
                    ready = false;
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                    return;
                }
                ready = true;
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public void forceRefresh() {
        ready = false;
        load();
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialShown(MoPubInterstitial.this);
                }
            }
        });
        StandInAds.postImpression(adUnitId, "Fullscreen");
        // Posted right after being shown, so dismissal needs no user action; the SDK reports it
        // when the user closes the ad.
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        return true;
    }
}
