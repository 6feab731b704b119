/*
 * Connects MoPub interstitial, banner and rewarded ad managers to one activity and turns their
 * callbacks into analytics events, preference counters, Retrofit log requests and calls back into
 * the activity and its current fragment. init must run first, because it stores the activity,
 * analytics and Retrofit handles that every listener and method uses. It then registers the
 * impression listener and, if a high interstitial ad unit id is stored, starts MoPub and reloads
 * all three managers once that start completes. Impression data cached per ad unit by the
 * impression listener is the sole source for getAdUnitCpm and getNetworkName, so click, dismiss
 * and completion callbacks report a nonzero cpm only after an impression for that unit has
 * arrived. The show, ready and cpm methods delegate to the managers, and onActivityDestroy
 * unregisters the impression listener.
 */
package app.fennetia.sdk;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.ads.BannerAdManager;
import app.ads.BaseAdManager;
import app.ads.InterstitialAdManager;
import app.ads.MoPubInitializer;
import app.ads.RewardedAdManager;
import app.fennetia.sdk.control.BannerLogControl;
import app.fennetia.sdk.control.RewardedVideoBackInterstitialLogControl;
import app.fennetia.sdk.fragment.CombatQuestionFragment;
import app.fennetia.sdk.fragment.ContestFragment;
import app.fennetia.sdk.fragment.QuizFragment;
import app.fennetia.sdk.fragment.SoundQuestionFragment;
import app.fennetia.sdk.helper.AnalyticsLogger;

import com.adcolony.sdk.AdColony;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;

import org.json.JSONException;

public final class AdStreamManager {

    /**
     * Set only by init; until then they are null, and any listener callback or method that reaches
     * them throws NullPointerException.
     */
    private MainPageV4Activity mActivity;
    private FirebaseAnalytics mFirebaseAnalytics;
    private retrofit2.Retrofit mRetrofit;

    /**
     * Created in init and replaced inside the MoPub start callback, so callers may see two
     * different instances over time.
     */
    private InterstitialAdManager interstitialAdManager;
    private BannerAdManager bannerAdManager;
    private RewardedAdManager rewardedAdManager;

    /**
     * Insertion-ordered set of interstitials reported as loaded; an entry leaves when shown, or
     * when countReadyInterstitials or sumReadyInterstitialCpm find it no longer ready. Being a
     * set, a second load callback for the same object does not count it twice.
     */
    private final Set<MoPubInterstitial> loadedInterstitials = new LinkedHashSet<>();
    /**
     * Latest impression per ad unit id; each put replaces the previous one and nothing clears the
     * map, so cpm lookups reflect the most recent impression for that unit.
     */
    private final Map<String, ImpressionData> adUnitImpressions = new LinkedHashMap<>();

    /**
     * Passed to InterstitialAdManager.loadAds in init; it records loaded interstitials and
     * forwards clicks and dismissals.
     */
    private final MoPubInterstitial.InterstitialAdListener interstitialListener = new MoPubInterstitial.InterstitialAdListener() {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            Log.d("AdStreamInitialization", "Interstitial loaded: " + (moPubInterstitial != null ? moPubInterstitial.getAdUnitId() : null));
            // A null interstitial can be added here; the counting methods drop it on their next
            // pass.
            loadedInterstitials.add(moPubInterstitial);
            AdStreamManager.this.onAdStateChanged();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
            Log.d("AdStreamInitialization", "Interstitial failed: " + (moPubInterstitial != null ? moPubInterstitial.getAdUnitId() : null));
            AdStreamManager.this.onAdStateChanged();
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            String adUnitId = moPubInterstitial != null ? moPubInterstitial.getAdUnitId() : null;
            // Falls back to "unknown" so the log and the cache lookups below always get a non-null
            // key; such a key normally has no cached impression, giving cpm 0 and an empty network
            // name.
            if (adUnitId == null) adUnitId = "unknown";
            Log.d("AdStreamInitialization", "Interstitial shown: " + adUnitId);
            loadedInterstitials.remove(moPubInterstitial);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
            String adUnitId = moPubInterstitial != null ? moPubInterstitial.getAdUnitId() : null;
            if (adUnitId == null) adUnitId = "unknown";
            // Taken from the cached impression: a stored publisher revenue of 0.002 yields cpm
            // 2.0; with no impression yet the cpm is 0.
            float cpm = getAdUnitCpm(adUnitId);
            String networkName = getNetworkName(adUnitId);
            Log.d("AdStreamInitialization", "Interstitial clicked: networkName = " + networkName + ", adUnitId = " + adUnitId);

            // UAC optimize
            mFirebaseAnalytics.logEvent("click_interstitial", new Bundle());
            mFirebaseAnalytics.logEvent("uac_click_interstitial", new Bundle());
            mActivity.logFacebookCustomEvent("uac_click_interstitial");
            // The window counters are independent, so one click inside the first day increments
            // the day-1, day-3, day-7 and total counters together.
            if (mActivity.isWithinDays(1L)) {
                SdkPrefs.setDay1InterstitialClickTimes(mActivity, SdkPrefs.getDay1InterstitialClickTimes(mActivity) + 1);
                int times = SdkPrefs.getDay1InterstitialClickTimes(mActivity);
                // Firebase fires on even counts up to 30, i.e. clicks 2, 4, …, 30 (15 events);
                // from click 31 on, nothing is logged. Facebook fires only at the 4th and 10th
                // click.
                if (times % 2 == 0 && times <= 30) {
                    mFirebaseAnalytics.logEvent("uac_day_1_click_interstitial_" + times, new Bundle());
                }
                if (times == 4 || times == 10) {
                    mActivity.logFacebookCustomEvent("uac_day_1_click_interstitial_" + times);
                }
            }
            if (mActivity.isWithinDays(3L)) {
                SdkPrefs.setDay3InterstitialClickTimes(mActivity, SdkPrefs.getDay3InterstitialClickTimes(mActivity) + 1);
                int times = SdkPrefs.getDay3InterstitialClickTimes(mActivity);
                if (times % 2 == 0 && times <= 30) {
                    mFirebaseAnalytics.logEvent("uac_day_3_click_interstitial_" + times, new Bundle());
                }
                // Day-3 Facebook events fire at 4, 10, 20 and 30 clicks, while Firebase keeps the
                // same every-second-click rule as day 1.
                if (times == 4 || times == 10 || times == 20 || times == 30) {
                    mActivity.logFacebookCustomEvent("uac_day_3_click_interstitial_" + times);
                }
            }
            if (mActivity.isWithinDays(7L)) {
                SdkPrefs.setDay7InterstitialClickTimes(mActivity, SdkPrefs.getDay7InterstitialClickTimes(mActivity) + 1);
                int times = SdkPrefs.getDay7InterstitialClickTimes(mActivity);
                if (times % 2 == 0 && times <= 30) {
                    mFirebaseAnalytics.logEvent("uac_day_7_click_interstitial_" + times, new Bundle());
                }
                // Day-7 Facebook events fire at 10, 20 and 30 clicks.
                if (times % 10 == 0 && times <= 30) {
                    mActivity.logFacebookCustomEvent("uac_day_7_click_interstitial_" + times);
                }
            }
            {
                // Runs on every click regardless of the day windows; the block only scopes its own
                // times variable.
                SdkPrefs.setTotalInterstitialClickTimes(mActivity, SdkPrefs.getTotalInterstitialClickTimes(mActivity) + 1);
                int times = SdkPrefs.getTotalInterstitialClickTimes(mActivity);
                // Firebase fires every 5th click up to 100 (20 events in total), Facebook only at
                // the 10th and 20th click.
                if (times % 5 == 0 && times <= 100) {
                    mFirebaseAnalytics.logEvent("uac_total_click_interstitial_" + times, new Bundle());
                }
                if (times % 10 == 0 && times <= 20) {
                    mActivity.logFacebookCustomEvent("uac_total_click_interstitial_" + times);
                }
            }

            // Same request as in the impression listener, except for the sixth argument, which is
            // 1 here and 0 there.
            RewardedVideoBackInterstitialLogControl.request(mActivity, mRetrofit, null, null, 0, 1, adUnitId, cpm, networkName);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
            Log.d("AdStreamInitialization", "Interstitial dismissed: " + (moPubInterstitial != null ? moPubInterstitial.getAdUnitId() : null));

            // A null interstitial gives a null id, which getAdUnitCpm maps to 0.
            float cpm = getAdUnitCpm(moPubInterstitial != null ? moPubInterstitial.getAdUnitId() : null);

            AdStreamManager.this.onAdStateChanged();
            // Only these four fragment types get the dismissal and its cpm; any other fragment, or
            // null, matches no instanceof and gets nothing.
            Fragment fragment = mActivity.getCurrentFragment();
            if (fragment instanceof QuizFragment) {
                ((QuizFragment) fragment).onInterstitialDismissed(cpm);
            } else if (fragment instanceof CombatQuestionFragment) {
                ((CombatQuestionFragment) fragment).onInterstitialDismissed(cpm);
            } else if (fragment instanceof ContestFragment) {
                ((ContestFragment) fragment).onInterstitialDismissed(cpm);
            } else if (fragment instanceof SoundQuestionFragment) {
                ((SoundQuestionFragment) fragment).onInterstitialDismissed(cpm);
            }
        }
    };

    /**
     * Passed to RewardedAdManager.loadAds in init; it feeds completion revenue into the user sums
     * and forwards the completion, close and click events to the activity.
     */
    private final MoPubRewardedAdListener rewardedAdListener = new MoPubRewardedAdListener() {
        @Override
        public void onRewardedAdLoadSuccess(String adUnitId) {
            AdStreamManager.this.onAdStateChanged();
        }

        @Override
        public void onRewardedAdLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            Log.d("AdStreamInitialization", "Rewarded load failure: " + adUnitId);
            AdStreamManager.this.onAdStateChanged();
        }

        @Override
        public void onRewardedAdStarted(String adUnitId) { }

        @Override
        public void onRewardedAdShowError(String adUnitId, MoPubErrorCode errorCode) {
            Log.d("AdStreamInitialization", "Rewarded show error: " + adUnitId);
        }

        @Override
        public void onRewardedAdCompleted(Set<String> adUnitIds, MoPubReward reward) {
            // Adds the cached cpm of every unit in the set: units with revenues 0.01 and 0.005
            // give 10 + 5 = 15. Units with no cached impression add 0, and an empty set gives 0.
            float cpm = 0f;
            for (String adUnitId : adUnitIds) {
                cpm += getAdUnitCpm(adUnitId);
            }
            Log.d("AdStreamInitialization", "Rewarded completed: " + adUnitIds + ", cpm: " + cpm);

            // One rewarded impression is counted per completion, however many ad unit ids the set
            // holds.
            SdkPrefs.addUserRewardedImpressionSum(mActivity, 1);
            SdkPrefs.addUserRewardedPriceSum(mActivity, cpm);

            mActivity.onRewardedVideoComplete(cpm);
        }

        @Override
        public void onRewardedAdClosed(String adUnitId) {
            // The reward fragment is refreshed before onAdStateChanged runs.
            mActivity.refreshRewardFragment();
            Log.d("AdStreamInitialization", "Rewarded closed: " + adUnitId);
            AdStreamManager.this.onAdStateChanged();
        }

        @Override
        public void onRewardedAdClicked(String adUnitId) {
            mActivity.onRewardedVideoClick();
            mActivity.homeFragment.showTicker();
            Log.d("AdStreamInitialization", "Rewarded clicked: " + adUnitId);
        }
    };

    /**
     * Passed to BannerAdManager.loadAds in init; load and failure set the activity's banner flag
     * to true or false.
     */
    private final MoPubView.BannerAdListener bannerAdListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            Log.d("AdStreamInitialization", "Banner loaded: " + banner.getAdUnitId());
            mActivity.setBannerLoaded(true);
            AdStreamManager.this.onAdStateChanged();
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            Log.d("AdStreamInitialization", "Banner failed: " + (moPubView != null ? moPubView.getAdUnitId() : null));
            mActivity.setBannerLoaded(false);
            AdStreamManager.this.onAdStateChanged();
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
            Log.d("AdStreamInitialization", "Banner clicked: " + (moPubView != null ? moPubView.getAdUnitId() : null));
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {
            Log.d("AdStreamInitialization", "Banner expanded: " + (moPubView != null ? moPubView.getAdUnitId() : null));
        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {
            Log.d("AdStreamInitialization", "Banner collapsed: " + (moPubView != null ? moPubView.getAdUnitId() : null));
        }
    };

    /**
     * Registered in init and removed in onActivityDestroy. When impression data is null it returns
     * early, so nothing is cached and no revenue is reported for that impression.
     */
    private final ImpressionListener impressionListener = (adUnitId, impressionData) -> {
        Log.i("ILRD", "impression for adUnitId= " + adUnitId);
        if (impressionData == null) {
            Log.w("ILRD", "impression data not available for adUnitId= "
                    + adUnitId);
            return;
        }
        try {
            // Cached before formatting, so if toString(2) throws JSONException the entry is still
            // stored, but the logging and revenue steps below are skipped.
            adUnitImpressions.put(adUnitId, impressionData);
            final String data = impressionData.getJsonRepresentation()
                    .toString(2);
            Log.i("ILRD", "impression data adUnitId= " + adUnitId
                    + ", data=\n" + StringsKt.trimIndent(data));

            // Only the "Fullscreen" format is logged as an interstitial and added to the user
            // impression and price sums; a banner's goes to the banner log. Every format reaches
            // addPriceAndReportRevenue.
            if ("Fullscreen".equals(impressionData.getAdUnitFormat())) {
                // Publisher revenue is scaled by 1000: 0.0035 becomes cpm 3.5. A null revenue
                // gives 0.
                float cpm =  impressionData.getPublisherRevenue() != null ? (float) impressionData.getPublisherRevenue().doubleValue() * 1000 : 0f;
                String networkName = impressionData.getNetworkName() != null ? impressionData.getNetworkName() : "unknown";

                AnalyticsLogger.INSTANCE.logInterstitialShown(mActivity, adUnitId, cpm, networkName);

                SdkPrefs.addUserImpression(mActivity, 1);
                SdkPrefs.addUserPriceSum(mActivity, cpm);

                RewardedVideoBackInterstitialLogControl.request(mActivity, mRetrofit, null, null, 0, 0, adUnitId, cpm, networkName);
            } else if ("Banner".equals(impressionData.getAdUnitFormat())) {
                // The banner cpm comes from the cache that was updated just above, so it equals
                // this impression's revenue times 1000.
                BannerLogControl.INSTANCE.start(mRetrofit, getAdUnitCpm(adUnitId));
            }
            // Unlike cpm this is the unscaled revenue: 0.0035 is passed on as 0.0035.
            float price = impressionData.getPublisherRevenue() != null ? (float) impressionData.getPublisherRevenue().doubleValue() : 0f;
            SdkPrefs.addPriceAndReportRevenue(mActivity, price);
        } catch (JSONException e) {
            Log.e("ILRD", "Can't format impression data. e=" + e);
        }
    };

    /**
     * The three managers are created here without loading anything, so the delegate methods have
     * objects to call even when MoPub is never started below.
     */
    public void init(MainPageV4Activity activity, FirebaseAnalytics firebaseAnalytics, retrofit2.Retrofit retrofit) {
        mActivity = activity;
        mFirebaseAnalytics = firebaseAnalytics;
        mRetrofit = retrofit;

        interstitialAdManager = new InterstitialAdManager(mActivity);
        bannerAdManager = new BannerAdManager(mActivity);
        rewardedAdManager = new RewardedAdManager(mActivity);

        // [ILRD] Set listener
        ImpressionsEmitter.addListener(impressionListener);

        // 依存のあるアドSDKのinitialize
        Function0<Unit> adSdkInitializer = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                AudienceNetworkAds.initialize(mActivity);
                AppLovinSdk.initializeSdk(mActivity);
                // AdColony is configured only when its preference flag is set; Audience Network
                // and AppLovin are initialized on every invocation. The function is handed to
                // MoPubInitializer, and this class never invokes it itself.
                if (SdkPrefs.isAdColonyEnabled(mActivity)) {
                    AdColony.configure(
                            mActivity,
                            "ADCOLONY_APP_ID",
                            "ADCOLONY_ZONE_ID_1",
                            "ADCOLONY_ZONE_ID_2",
                            "ADCOLONY_ZONE_ID_2",
                            "ADCOLONY_ZONE_ID_3"
                    );
                }
                return Unit.INSTANCE;
            }
        };

        // With no stored high id, MoPub is not started and the managers stay the unloaded ones
        // created above.
        final String highAdUnitId = SdkPrefs.getMopubInterstitialHighAdUnitId(mActivity);
        if (highAdUnitId != null) {
            MoPubInitializer.instance.initialize(mActivity, highAdUnitId, adSdkInitializer, () -> {
                this.interstitialAdManager = new InterstitialAdManager(mActivity);
                // Loads the high and the low interstitial unit in that list order, with
                // interstitialListener receiving their callbacks.
                this.interstitialAdManager.loadAds(CollectionsKt.listOf(new String[]{highAdUnitId, SdkPrefs.getMopubInterstitialLowAdUnitId(mActivity)}), true, this.interstitialListener);

                this.bannerAdManager = new BannerAdManager(mActivity);
                this.bannerAdManager.loadAds(CollectionsKt.listOf(SdkPrefs.getMopubBannerQuizAdUnitId(mActivity)), true, this.bannerAdListener);
                // Banner setup in the activity runs after the banner load has been requested.
                mActivity.setupBanner();

                this.rewardedAdManager = new RewardedAdManager(mActivity);
                this.rewardedAdManager.loadAds(CollectionsKt.listOf(SdkPrefs.getMopubRewardedVideoQuizAdUnitId(mActivity)), true, this.rewardedAdListener);
            });
        }
    }

    /**
     * Compared by identity, so a call from any other activity instance leaves the listener
     * registered.
     */
    public void onActivityDestroy(MainPageV4Activity activity) {
        if (activity == mActivity) {
            Log.d("AdStreamInitialization", "onActivityDestroy");

            ImpressionsEmitter.removeListener(impressionListener);
        }
    }

    /**
     * Shows an already loaded interstitial through showLoadedAd.
     */
    public void showInterstitial() {
        interstitialAdManager.showLoadedAd();
    }

    /**
     * Shows an already loaded rewarded ad.
     */
    public void showRewardedAd() {
        rewardedAdManager.showLoadedAd();
    }

    // Called whenever an ad loads, fails or closes; currently does nothing.
    public void onAdStateChanged() {}

    /**
     * Readiness comes from the managers, not from loadedInterstitials.
     */
    public boolean isRewardedReady() {
        return rewardedAdManager.hasLoadedAd();
    }

    public boolean isInterstitialReady() {
        return interstitialAdManager.hasLoadedAd();
    }

    public FrameLayout getBannerView() {
        return bannerAdManager.getContainer();
    }

    /**
     * Uses the fixed per-unit table in getNetworkCpm rather than cached impression revenue; with
     * no loaded ad the id is null and the result is 0.
     */
    public float getRewardedCpm() {
        BaseAdManager.BaseAd ad = rewardedAdManager.getLoadedAd();
        String adUnitId = ad != null ? ad.getAdUnitId() : null;
        return getNetworkCpm(adUnitId);
    }

    public float getInterstitialCpm() {
        BaseAdManager.BaseAd ad = interstitialAdManager.getLoadedAd();
        String adUnitId = ad != null ? ad.getAdUnitId() : null;
        return getNetworkCpm(adUnitId);
    }

    /**
     * Counting also prunes the set: every null or no-longer-ready interstitial is removed while
     * iterating.
     */
    public int countReadyInterstitials() {
        int count = 0;
        for (Iterator<MoPubInterstitial> iterator = loadedInterstitials.iterator(); iterator.hasNext(); ) {
            MoPubInterstitial moPubInterstitial = iterator.next();
            if (moPubInterstitial != null && moPubInterstitial.isReady()) {
                count++;
            } else {
                iterator.remove();
            }
        }
        return count;
    }

    /**
     * Sums the table values of the ready interstitials: with the high and the low unit ready, 20 +
     * 5 = 25. Entries that are not ready are removed, as in countReadyInterstitials.
     */
    public float sumReadyInterstitialCpm() {
        float cpms = 0;
        for (Iterator<MoPubInterstitial> iterator = loadedInterstitials.iterator(); iterator.hasNext(); ) {
            MoPubInterstitial moPubInterstitial = iterator.next();
            if (moPubInterstitial != null && moPubInterstitial.isReady()) {
                cpms += getNetworkCpm(moPubInterstitial.getAdUnitId());
            } else {
                iterator.remove();
            }
        }
        return cpms;
    }

    /**
     * Fixed values per stored unit id: high 20, low 5, rewarded 10, any other non-null id 5, null
     * 0. Checks run in that order, so an id stored under both the high and the rewarded key
     * returns 20.
     */
    private float getNetworkCpm(String adUnitId) {
        if (adUnitId == null) return 0f;

        if (adUnitId.equals(SdkPrefs.getMopubInterstitialHighAdUnitId(mActivity))) {
            return 20f;
        } else if (adUnitId.equals(SdkPrefs.getMopubInterstitialLowAdUnitId(mActivity))) {
            return 5f;
        } else if (adUnitId.equals(SdkPrefs.getMopubRewardedVideoQuizAdUnitId(mActivity))) {
            return 10f;
        }

        return 5f;
    }

    /**
     * Returns the cached publisher revenue times 1000; a null id, a missing entry or a null
     * revenue all give 0.
     */
    public float getAdUnitCpm(String adUnitId) {
        if (adUnitId == null) return 0f;

        ImpressionData impressionData = adUnitImpressions.get(adUnitId);
        if (impressionData != null && impressionData.getPublisherRevenue() != null) {
            return 1000 * (float) impressionData.getPublisherRevenue().doubleValue();
        }

        return 0f;
    }

    /**
     * Returns an empty string, never null, when the id, the cached entry or its network name is
     * missing.
     */
    public String getNetworkName(String adUnitId) {
        if (adUnitId == null) return "";

        ImpressionData impressionData = adUnitImpressions.get(adUnitId);
        String networkName = impressionData != null ? impressionData.getNetworkName() : null;
        return networkName != null ? networkName : "";
    }

}
