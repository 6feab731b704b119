/*
 * Manages full-screen MoPub interstitials, one per ad unit, on top of the shared BaseAdManager
 * lifecycle. Unlike banners, readiness comes straight from the interstitial's isReady(), so no
 * flag is kept. The listener set in prepare logs every event and forwards each one to the caller's
 * listener. It schedules a retry on failure, resets the retry state on success, and reloads after
 * dismissal when autoRetry is on. createAds passes the caller's listener straight to prepare, with
 * no extra wrapper.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class InterstitialAdManager extends BaseAdManager<MoPubInterstitial, InterstitialAdListener> {
    public static final class InterstitialAd extends BaseAd<MoPubInterstitial, InterstitialAdListener> {
        public InterstitialAd(Activity activity, boolean autoRetry) {
            super(activity, autoRetry);
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public String getAdUnitId() {
            return this.getAd().getAdUnitId();
        }

        @Override
        public boolean isLoaded() {
            // An interstitial counts as loaded exactly when the SDK reports it ready, so
            // getLoadedAd and showLoadedAd follow the SDK's state.
            return this.getAd().isReady();
        }

        @Override
        public void load(boolean forceRefresh) {
            // Without forceRefresh a load is always requested, even if the ad is already ready;
            // the banner version skips that case.
            if(forceRefresh) {
                this.getAd().forceRefresh();
            }
            else {
                this.getAd().load();
            }
        }

        @Override
        public void show() {
            // Normally reached through showLoadedAd, which picks only an ad whose isLoaded() is
            // true.
            this.getAd().show();
        }

        /**
         * Must run before any method that calls getAd(), because getAd() throws until setAd stores
         * the interstitial.
         */
        public InterstitialAd prepare(String adUnitId, final InterstitialAdListener adListener) {
            Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
            MoPubInterstitial ad = new MoPubInterstitial(this.getActivity(), adUnitId);
            ad.setInterstitialAdListener(new InterstitialAdListener() {
                @Override  // com.mopub.mobileads.MoPubInterstitial$InterstitialAdListener
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    Log.d("AdStreamLog", Intrinsics.stringPlus("Interstitial clicked: ", interstitial == null ? null : interstitial.getAdUnitId()));
                    InterstitialAdListener interstitialAdListener = adListener;
                    if(interstitialAdListener != null) {
                        interstitialAdListener.onInterstitialClicked(interstitial);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubInterstitial$InterstitialAdListener
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    Log.d("AdStreamLog", Intrinsics.stringPlus("Interstitial dismissed: ", interstitial == null ? null : interstitial.getAdUnitId()));
                    InterstitialAdListener interstitialAdListener = adListener;
                    if(interstitialAdListener != null) {
                        interstitialAdListener.onInterstitialDismissed(interstitial);
                    }
                    // With autoRetry, a dismissed interstitial is loaded again at once, without
                    // force refresh (mask 1), after the caller's listener has run.
                    if(InterstitialAd.this.isAutoRetry()) {
                        BaseAd.loadDefault(InterstitialAd.this, false, 1, null);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubInterstitial$InterstitialAdListener
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Log.d("AdStreamLog", Intrinsics.stringPlus("Interstitial failed: ", interstitial == null ? null : interstitial.getAdUnitId()));
                    // The retry waits the current retryDelay. RetryTask doubles that delay on each
                    // foreground attempt, so repeated failures back off.
                    InterstitialAd.this.scheduleRetry();
                    InterstitialAdListener interstitialAdListener = adListener;
                    if(interstitialAdListener != null) {
                        interstitialAdListener.onInterstitialFailed(interstitial, errorCode);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubInterstitial$InterstitialAdListener
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    Log.d("AdStreamLog", Intrinsics.stringPlus("Interstitial loaded: ", interstitial == null ? null : interstitial.getAdUnitId()));
                    // A success cancels any pending retry and resets the delay to 5 seconds, so
                    // later failures start backing off from the beginning.
                    TimerTask retryTask = InterstitialAd.this.getRetryTask();
                    if(retryTask != null) {
                        retryTask.cancel();
                    }
                    InterstitialAd.this.setRetryDelay(5L);
                    InterstitialAdListener interstitialAdListener = adListener;
                    if(interstitialAdListener != null) {
                        interstitialAdListener.onInterstitialLoaded(interstitial);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubInterstitial$InterstitialAdListener
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    Log.d("AdStreamLog", Intrinsics.stringPlus("Interstitial shown: ", interstitial == null ? null : interstitial.getAdUnitId()));
                    InterstitialAdListener interstitialAdListener = adListener;
                    if(interstitialAdListener != null) {
                        interstitialAdListener.onInterstitialShown(interstitial);
                    }
                }
            });
            this.setAd(ad);
            return this;
        }
    }

    public InterstitialAdManager(Activity activity) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override  // app.ads.BaseAdManager
    public List<BaseAd<MoPubInterstitial, InterstitialAdListener>> createAds(List<String> adUnitIds, boolean autoRetry, InterstitialAdListener adListener) {
        Intrinsics.checkNotNullParameter(adUnitIds, "adUnitIds");
        // Capacity is the list size for a Collection, else 10. One InterstitialAd is created and
        // prepared per ad unit ID, in input order.
        ArrayList<BaseAd<MoPubInterstitial, InterstitialAdListener>> interstitialAds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(adUnitIds, 10));
        for(String adUnitId: adUnitIds) {
            InterstitialAd interstitialAd = new InterstitialAd(this.getActivity(), autoRetry);
            interstitialAd.prepare(adUnitId, adListener);
            interstitialAds.add(interstitialAd);
        }
        return interstitialAds;
    }
}
