/*
 * Builds one MoPub banner view per ad unit and shows whichever is loaded inside a single full-size
 * FrameLayout. Each BannerAd keeps its own loaded flag, updated by a listener that also cancels or
 * schedules retries. Load events pass through two listener layers. The one set in prepare updates
 * state first. The one from createAds then swaps the first loaded banner into the container. The
 * caller's listener is told last. Callers add getContainer() to their layout, and show() on a
 * banner does nothing.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.BannerAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BannerAdManager extends BaseAdManager<MoPubView, BannerAdListener> {
    /**
     * Created in the constructor and owned by the manager; showLoadedBanner keeps at most one
     * banner view in it.
     */
    private FrameLayout container;

    public static final class BannerAd extends BaseAd<MoPubView, BannerAdListener> {
        /**
         * Set only by the listener from prepare: true on load, false on failure. For banners, this
         * is the value getLoadedAd checks.
         */
        private boolean loaded;

        public BannerAd(Activity activity, boolean autoRetry) {
            super(activity, autoRetry);
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public String getAdUnitId() {
            return this.getAd().getAdUnitId();
        }

        @Override
        public boolean isLoaded() {
            return this.loaded;
        }

        @Override
        public void load(boolean forceRefresh) {
            // With forceRefresh the view reloads even when already loaded. Without it, the load is
            // skipped once the banner has loaded, so repeated refresh passes do not request a new
            // ad.
            if(forceRefresh) {
                this.getAd().forceRefresh();
            }
            else if(!this.isLoaded()) {
                this.getAd().loadAd();
            }
        }

        @Override
        public void show() {
            // Banners appear by sitting in the container, so there is nothing to show here.
            Log.w("AdStreamLog", "Cannot call show() on a Banner.");
        }

        /**
         * Must run before any method that calls getAd(), since getAd() throws until setAd has
         * stored the view. Returns this so creation and preparation can be chained.
         */
        public BannerAd prepare(String adUnitId, final BannerAdListener adListener) {
            Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
            MoPubView ad = new MoPubView(this.getActivity());
            ad.setAdUnitId(adUnitId);
            ad.setBannerAdListener(new BannerAdListener() {
                @Override  // com.mopub.mobileads.MoPubView$BannerAdListener
                public void onBannerClicked(MoPubView banner) {
                    Log.d("AdStreamLog", Intrinsics.stringPlus("Banner clicked: ", banner == null ? null : banner.getAdUnitId()));
                    BannerAdListener bannerAdListener = adListener;
                    if(bannerAdListener != null) {
                        bannerAdListener.onBannerClicked(banner);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubView$BannerAdListener
                public void onBannerCollapsed(MoPubView banner) {
                    Log.d("AdStreamLog", Intrinsics.stringPlus("Banner collapsed: ", banner == null ? null : banner.getAdUnitId()));
                    BannerAdListener bannerAdListener = adListener;
                    if(bannerAdListener != null) {
                        bannerAdListener.onBannerCollapsed(banner);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubView$BannerAdListener
                public void onBannerExpanded(MoPubView banner) {
                    Log.d("AdStreamLog", Intrinsics.stringPlus("Banner expanded: ", banner == null ? null : banner.getAdUnitId()));
                    BannerAdListener bannerAdListener = adListener;
                    if(bannerAdListener != null) {
                        bannerAdListener.onBannerExpanded(banner);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubView$BannerAdListener
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    Log.d("AdStreamLog", Intrinsics.stringPlus("Banner failed: ", banner == null ? null : banner.getAdUnitId()));
                    // Clearing the flag makes a failed banner drop out of getLoadedAd. A retry is
                    // then scheduled using the current retryDelay.
                    BannerAd.this.setLoaded(false);
                    BannerAd.this.scheduleRetry();
                    BannerAdListener bannerAdListener = adListener;
                    if(bannerAdListener != null) {
                        bannerAdListener.onBannerFailed(banner, errorCode);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubView$BannerAdListener
                public void onBannerLoaded(MoPubView banner) {
                    Intrinsics.checkNotNullParameter(banner, "banner");
                    Log.d("AdStreamLog", Intrinsics.stringPlus("Banner loaded: ", banner.getAdUnitId()));
                    // A success stops any pending retry and resets the delay to its starting 5
                    // seconds, so the next failure backs off from the start again.
                    TimerTask retryTask = BannerAd.this.getRetryTask();
                    if(retryTask != null) {
                        retryTask.cancel();
                    }
                    BannerAd.this.setRetryDelay(5L);
                    // The flag is set before forwarding because the listener from createAds calls
                    // showLoadedBanner, which finds this banner only through isLoaded().
                    BannerAd.this.setLoaded(true);
                    BannerAdListener bannerAdListener = adListener;
                    if(bannerAdListener != null) {
                        bannerAdListener.onBannerLoaded(banner);
                    }
                }
            });
            this.setAd(ad);
            return this;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }
    }

    public BannerAdManager(Activity activity) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The container fills its parent and stays empty until the first banner loads.
        FrameLayout frameLayout = new FrameLayout(this.getActivity());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.container = frameLayout;
    }

    @Override  // app.ads.BaseAdManager
    public List<BaseAd<MoPubView, BannerAdListener>> createAds(List<String> adUnitIds, boolean autoRetry, final BannerAdListener adListener) {
        Intrinsics.checkNotNullParameter(adUnitIds, "adUnitIds");
        // Capacity is the list size when adUnitIds is a Collection, else 10.
        ArrayList<BaseAd<MoPubView, BannerAdListener>> bannerAds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(adUnitIds, 10));
        for(String adUnitId: adUnitIds) {
            BannerAd bannerAd = new BannerAd(this.getActivity(), autoRetry);
            // This wrapper adds no logging or state of its own; it only displays the loaded banner
            // and forwards events. The listener inside prepare calls it after updating the
            // banner's state.
            bannerAd.prepare(adUnitId, new BannerAdListener() {
                @Override  // com.mopub.mobileads.MoPubView$BannerAdListener
                public void onBannerClicked(MoPubView banner) {
                    BannerAdListener bannerAdListener = adListener;
                    if(bannerAdListener != null) {
                        bannerAdListener.onBannerClicked(banner);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubView$BannerAdListener
                public void onBannerCollapsed(MoPubView banner) {
                    BannerAdListener bannerAdListener = adListener;
                    if(bannerAdListener != null) {
                        bannerAdListener.onBannerCollapsed(banner);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubView$BannerAdListener
                public void onBannerExpanded(MoPubView banner) {
                    BannerAdListener bannerAdListener = adListener;
                    if(bannerAdListener != null) {
                        bannerAdListener.onBannerExpanded(banner);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubView$BannerAdListener
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    BannerAdListener bannerAdListener = adListener;
                    if(bannerAdListener != null) {
                        bannerAdListener.onBannerFailed(banner, errorCode);
                    }
                }

                @Override  // com.mopub.mobileads.MoPubView$BannerAdListener
                public void onBannerLoaded(MoPubView banner) {
                    Intrinsics.checkNotNullParameter(banner, "banner");
                    // Shows the first loaded banner in list order, which is not always the one
                    // that just loaded. With ads [A, B], if B loads first then B is shown; when A
                    // later loads, A replaces it.
                    BannerAdManager.this.showLoadedBanner();
                    BannerAdListener bannerAdListener = adListener;
                    if(bannerAdListener != null) {
                        bannerAdListener.onBannerLoaded(banner);
                    }
                }
            });
            bannerAds.add(bannerAd);
        }
        return bannerAds;
    }

    public final FrameLayout getContainer() {
        return this.container;
    }

    public final void showLoadedBanner() {
        MoPubView ad = null;
        BaseAd<MoPubView, BannerAdListener> loadedAd = this.getLoadedAd();
        if(loadedAd != null) {
            ad = loadedAd.getAd();
        }
        // With no loaded ad the container keeps whatever it already holds. removeAllViews runs
        // first so only one banner is attached at a time; it also detaches the view if it was
        // already there, before it is added back.
        if(ad != null) {
            this.container.removeAllViews();
            this.container.addView(ad);
        }
    }
}
