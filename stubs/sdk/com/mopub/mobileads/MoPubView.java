// Stand-in for the MoPub SDK's MoPubView, the banner (the SDK is not served here): no network. A load with an ad
// unit id reports the banner loaded and emits its impression; without one it reports a failure.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void loadAd() {
        final String loadingAdUnitId = adUnitId;
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isMissing(loadingAdUnitId)) {
                    if (bannerAdListener != null) {
                        bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                    return;
                }
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerLoaded(MoPubView.this);
                }
            }
        });
        if (!StandInAds.isMissing(loadingAdUnitId)) {
            // Nothing is ever drawn into the view, unlike the SDK, and an impression follows every
            // load that has an id.
            StandInAds.postImpression(loadingAdUnitId, "Banner");
        }
    }

    public void forceRefresh() {
        loadAd();
    }
}
