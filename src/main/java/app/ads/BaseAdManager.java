/*
 * Provides the shared lifecycle for a list of ads of one kind: subclasses create the wrapped ads,
 * and the manager loads them, finds the first loaded one and shows it. Each BaseAd holds its ad
 * object and a retry delay in seconds, starting at 5. scheduleRetry waits that long on a Timer,
 * then posts a RetryTask to the UI thread. loadAds appends the created ads and, when autoRetry is
 * set, posts one RefreshTask after 2 seconds to load them all.
 */
package app.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.util.Log;

import com.mopub.common.MoPub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseAdManager<T, X> {
    public static abstract class BaseAd<T, X> {
        private final Activity activity;
        private final boolean autoRetry;
        /**
         * Stays null until setAd runs; getAd() throws while it is unset.
         */
        public T mAd;
        /**
         * In seconds. RetryTask changes it between retries, and a successful load resets it to 5.
         */
        private long retryDelay;
        /**
         * The latest scheduled retry, replaced on each scheduleRetry call so only the newest one
         * stays pending.
         */
        private TimerTask retryTask;

        public BaseAd(Activity mActivity, boolean autoRetry) {
            super();
            Intrinsics.checkNotNullParameter(mActivity, "mActivity");
            this.activity = mActivity;
            this.autoRetry = autoRetry;
            this.retryDelay = 5L;
        }

        private final boolean checkForeground() {
            // Reads this process's importance; only foreground or visible counts as being in the
            // foreground.
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            int importance = processInfo.importance;
            return CollectionsKt.listOf(new Integer[]{ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE}).contains(importance);
        }

        public static boolean isAppForeground(BaseAd baseAd) {
            return baseAd.checkForeground();
        }

        /**
         * If bit 0 of mask is set, forceRefresh is replaced by false, and any non-null handler
         * throws. Callers here pass mask 1, so they always load without force refresh.
         */
        public static void loadDefault(BaseAd baseAd, boolean forceRefresh, int mask, Object handler) {
            if(handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: load");
            }
            if((mask & 1) != 0) {
                forceRefresh = false;
            }
            baseAd.load(forceRefresh);
        }

        public final Activity getActivity() {
            return this.activity;
        }

        public abstract String getAdUnitId();

        public final T getAd() {
            T ad = this.mAd;
            if(ad != null) {
                return ad;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mAd");
            throw null;
        }

        public final boolean isAutoRetry() {
            return this.autoRetry;
        }

        public abstract boolean isLoaded();

        public abstract void load(boolean forceRefresh);

        public abstract void show();

        public final long getRetryDelay() {
            return this.retryDelay;
        }

        public final TimerTask getRetryTask() {
            return this.retryTask;
        }

        public final void scheduleRetry() {
            Log.d("AdStreamLog", "Retry loading " + this.getAdUnitId() + " in " + this.retryDelay + " seconds");
            TimerTask retryTask = this.retryTask;
            // Cancelling the previous task keeps two retries for the same ad from being pending at
            // once.
            if(retryTask != null) {
                retryTask.cancel();
            }
            // A new Timer is made for each retry, and the task cancels it after running so its
            // thread ends. For example, a retryDelay of 5 gives a 5000 ms wait before RetryTask
            // runs on the UI thread.
            Timer timer = new Timer();
            long delayMillis = this.retryDelay * 1000L;
            TimerTask task = new TimerTask() {
                @Override  // java.util.TimerTask
                public void run() {
                    BaseAd.this.getActivity().runOnUiThread(new RetryTask(BaseAd.this));
                    timer.cancel();
                }
            };
            timer.schedule(task, delayMillis);
            this.retryTask = task;
        }

        public final void setAd(T ad) {
            Intrinsics.checkNotNullParameter(ad, "<set-?>");
            this.mAd = ad;
        }

        public final void setRetryDelay(long retryDelay) {
            this.retryDelay = retryDelay;
        }
    }

    private final Activity activity;
    private final ArrayList<BaseAd<T, X>> ads;

    public BaseAdManager(Activity mActivity) {
        super();
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");
        this.activity = mActivity;
        this.ads = new ArrayList<>();
        // This only logs; the manager is still built, so ads may be created before the SDK is
        // ready.
        if(!MoPub.isSdkInitialized()) {
            Log.e("AdStreamLog", "Initialization of BaseAdManager failed. You should initialize AdStream & MoPub Sdk first.");
        }
    }

    public abstract List<BaseAd<T, X>> createAds(List<String> adUnitIds, boolean autoRetry, X adListener);

    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * Returns the first loaded ad in the order ads were added, or null when none is loaded.
     */
    public final BaseAd<T, X> getLoadedAd() {
        Iterator<BaseAd<T, X>> iterator = this.ads.iterator();
        while(true) {
            if(iterator.hasNext()) {
                BaseAd<T, X> ad = iterator.next();
                if(!ad.isLoaded()) {
                    continue;
                }
                return ad;
            }
            return null;
        }
    }

    public final boolean hasLoadedAd() {
        Iterable<BaseAd<T, X>> iterable = this.ads;
        if(!(iterable instanceof Collection) || !((Collection<?>)iterable).isEmpty()) {
            for(BaseAd<T, X> ad: iterable) {
                if(ad.isLoaded()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void load(boolean forceRefresh) {
        // Loads every ad in list order; with forceRefresh false, each subclass decides whether to
        // skip a load.
        for(BaseAd<T, X> ad: this.ads) {
            Log.d("AdStreamLog", Intrinsics.stringPlus("Loading ", ad.getAdUnitId()));
            ad.load(forceRefresh);
        }
    }

    public static void loadAllDefault(BaseAdManager adManager, boolean forceRefresh, int mask, Object handler) {
        if(handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: load");
        }
        if((mask & 1) != 0) {
            forceRefresh = false;
        }
        adManager.load(forceRefresh);
    }

    public final void loadAds(List<String> adUnitIds, boolean autoRetry, X adListener) {
        Intrinsics.checkNotNullParameter(adUnitIds, "adUnitIds");
        // Appends rather than replaces, so calling loadAds twice keeps both sets of ads. Nothing
        // is loaded here; the RefreshTask below, or a call to load(), starts the loading.
        this.ads.addAll(this.createAds(adUnitIds, autoRetry, adListener));
        if(autoRetry) {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override  // java.util.TimerTask
                public void run() {
                    BaseAdManager.this.getActivity().runOnUiThread(new RefreshTask(BaseAdManager.this));
                    timer.cancel();
                }
            };
            // After 2000 ms the RefreshTask is posted to the UI thread and the timer is cancelled,
            // so this refresh happens once.
            timer.schedule(task, 2000L);
        }
    }

    public final void showLoadedAd() {
        // Nothing happens when no ad is loaded.
        BaseAd<T, X> loadedAd = this.getLoadedAd();
        if(loadedAd != null) {
            loadedAd.show();
        }
    }
}
