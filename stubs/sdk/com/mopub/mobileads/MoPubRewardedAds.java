// Stand-in for the MoPub SDK's MoPubRewardedAds (the SDK is not served here): no network. A load with an ad unit id
// makes the ad available and reports success; showing it reports started, emits its impression, reports completed
// with a MoPubReward, then closed. Showing an ad that is not loaded reports a show error.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedAds {
    private static final Set<String> loadedAdUnitIds = Collections.synchronizedSet(new HashSet<String>());
    private static volatile MoPubRewardedAdListener rewardedAdListener;

    public static void setRewardedAdListener(MoPubRewardedAdListener listener) {
        rewardedAdListener = listener;
    }

    public static void loadRewardedAd(final String adUnitId) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedAdListener listener = rewardedAdListener;
                if (StandInAds.isMissing(adUnitId)) {
                    if (listener != null) {
                        listener.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                    return;
                }
                loadedAdUnitIds.add(adUnitId);
                if (listener != null) {
                    listener.onRewardedAdLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static boolean hasRewardedAd(String adUnitId) {
        return loadedAdUnitIds.contains(adUnitId);
    }

    public static void showRewardedAd(final String adUnitId) {
        if (!loadedAdUnitIds.remove(adUnitId)) {
            StandInAds.post(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedAdListener listener = rewardedAdListener;
                    if (listener != null) {
                        listener.onRewardedAdShowError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    }
                }
            });
            return;
        }
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedAdListener listener = rewardedAdListener;
                if (listener != null) {
                    listener.onRewardedAdStarted(adUnitId);
                }
            }
        });
        StandInAds.postImpression(adUnitId, "Fullscreen");
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedAdListener listener = rewardedAdListener;
                if (listener != null) {
                    // The reward is always an empty label with amount 0 and comes at once; the SDK
                    // passes the reward set up for the ad unit after the video plays.
                    listener.onRewardedAdCompleted(Collections.singleton(adUnitId), MoPubReward.success("", 0));
                    listener.onRewardedAdClosed(adUnitId);
                }
            }
        });
    }
}
