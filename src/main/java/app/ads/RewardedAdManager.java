/*
 * Wraps the MoPub rewarded ads so that each ad unit id gets a RewardedAd, which loads, shows and
 * checks its state through the static MoPubRewardedAds calls. createAds builds one RewardedAd per
 * id and then installs one listener that maps each SDK event back to its RewardedAd by id. A load
 * success clears the retry state, a load failure schedules a retry, and a close reloads ads made
 * with autoRetry. Every event is then passed on to the caller's listener when there is one. Each
 * RewardedAd relies on prepare having set its id before load, show or isLoaded are called.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubRewardedAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * The SDK keeps rewarded ads by ad unit id, so the ad object is the id itself. It takes one
 * listener for all rewarded ads, and the wrapper passes each event to the ad with that id.
 */
public final class RewardedAdManager extends BaseAdManager<String, MoPubRewardedAdListener> {
    /**
     * Keeps no loaded flag of its own. Whether it is loaded is asked of the SDK on each call, and
     * the retry task and delay it touches are inherited from BaseAd.
     */
    public static final class RewardedAd extends BaseAd<String, MoPubRewardedAdListener> {
        public RewardedAd(Activity activity, boolean autoRetry) {
            super(activity, autoRetry);
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public String getAdUnitId() {
            return this.getAd();
        }

        @Override
        public boolean isLoaded() {
            return MoPubRewardedAds.hasRewardedAd(this.getAd());
        }

        @Override
        public void load(boolean forceRefresh) {
            // A plain load is skipped while a rewarded ad is already loaded.
            if(forceRefresh || !this.isLoaded()) {
                MoPubRewardedAds.loadRewardedAd(this.getAd());
            }
        }

        @Override
        public void show() {
            MoPubRewardedAds.showRewardedAd(this.getAd());
        }

        /**
         * Stores the unit id as the ad and returns this, so createAds can build and prepare an ad
         * in one expression.
         */
        public RewardedAd prepare(String adUnitId) {
            Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
            this.setAd(adUnitId);
            return this;
        }

        /**
         * Called only from the listener below, and only for the first RewardedAd whose id matches
         * the one the SDK reports.
         */
        void onLoaded() {
            // Success cancels any pending retry and puts the delay back at 5 seconds.
            TimerTask retryTask = this.getRetryTask();
            if(retryTask != null) {
                retryTask.cancel();
            }
            this.setRetryDelay(5L);
        }
    }

    public RewardedAdManager(Activity activity) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    /**
     * Replaces the SDK's rewarded listener with one that handles retries and reloads for these ads
     * around the forwarding to adListener, which may be null.
     */
    @Override  // app.ads.BaseAdManager
    public List<BaseAd<String, MoPubRewardedAdListener>> createAds(List<String> adUnitIds, boolean autoRetry, final MoPubRewardedAdListener adListener) {
        Intrinsics.checkNotNullParameter(adUnitIds, "adUnitIds");
        // adUnitIds is a List, so the initial capacity is always its size; the fallback of 10
        // applies only to an Iterable that is not a Collection.
        final ArrayList<BaseAd<String, MoPubRewardedAdListener>> rewardedAds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(adUnitIds, 10));
        for(String adUnitId: adUnitIds) {
            rewardedAds.add(new RewardedAd(this.getActivity(), autoRetry).prepare(adUnitId));
        }
        // The listener captures this call's list. Calling createAds again installs a new listener,
        // and from then on the ads in the earlier list no longer get onLoaded, retries or reloads.
        MoPubRewardedAds.setRewardedAdListener(new MoPubRewardedAdListener() {
            // Returns the first ad with the id. With a duplicate id, only the first of those ads
            // is handled. An id not in this list gives null, and the event is then only forwarded.
            private RewardedAd find(String adUnitId) {
                for(BaseAd<String, MoPubRewardedAdListener> ad: rewardedAds) {
                    if(ad.getAd().equals(adUnitId)) {
                        return (RewardedAd) ad;
                    }
                }
                return null;
            }

            @Override
            public void onRewardedAdLoadSuccess(String adUnitId) {
                Log.d("AdStreamLog", Intrinsics.stringPlus("Rewarded loaded: ", adUnitId));
                RewardedAd ad = find(adUnitId);
                if(ad != null) {
                    ad.onLoaded();
                }
                if(adListener != null) {
                    adListener.onRewardedAdLoadSuccess(adUnitId);
                }
            }

            @Override
            public void onRewardedAdLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                Log.d("AdStreamLog", Intrinsics.stringPlus("Rewarded failed: ", adUnitId));
                // A retry is scheduled before the caller hears of the failure.
                RewardedAd ad = find(adUnitId);
                if(ad != null) {
                    ad.scheduleRetry();
                }
                if(adListener != null) {
                    adListener.onRewardedAdLoadFailure(adUnitId, errorCode);
                }
            }

            @Override
            public void onRewardedAdStarted(String adUnitId) {
                if(adListener != null) {
                    adListener.onRewardedAdStarted(adUnitId);
                }
            }

            @Override
            public void onRewardedAdShowError(String adUnitId, MoPubErrorCode errorCode) {
                if(adListener != null) {
                    adListener.onRewardedAdShowError(adUnitId, errorCode);
                }
            }

            @Override
            public void onRewardedAdClicked(String adUnitId) {
                Log.d("AdStreamLog", Intrinsics.stringPlus("Rewarded clicked: ", adUnitId));
                if(adListener != null) {
                    adListener.onRewardedAdClicked(adUnitId);
                }
            }

            @Override
            public void onRewardedAdClosed(String adUnitId) {
                Log.d("AdStreamLog", Intrinsics.stringPlus("Rewarded closed: ", adUnitId));
                if(adListener != null) {
                    adListener.onRewardedAdClosed(adUnitId);
                }
                // The caller's listener runs first. After that, auto-retry ads load the next one.
                RewardedAd ad = find(adUnitId);
                // An ad created without autoRetry stays unloaded after it closes until something
                // calls load again.
                if(ad != null && ad.isAutoRetry()) {
                    BaseAd.loadDefault(ad, false, 1, null);
                }
            }

            @Override
            public void onRewardedAdCompleted(Set<String> adUnitIds, MoPubReward reward) {
                if(adListener != null) {
                    adListener.onRewardedAdCompleted(adUnitIds, reward);
                }
            }
        });
        return rewardedAds;
    }
}
