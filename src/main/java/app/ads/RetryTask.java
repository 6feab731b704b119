/*
 * Runs one retry step for a single ad, posted to the UI thread by scheduleRetry. In the foreground
 * it grows the delay and loads the ad, leaving the next retry to the failure callback. Otherwise
 * it skips the load and reschedules itself.
 */
package app.ads;

import android.util.Log;

import kotlin.ranges.RangesKt;

final class RetryTask implements Runnable {
    final BaseAdManager.BaseAd baseAd;

    RetryTask(BaseAdManager.BaseAd baseAd) {
        this.baseAd = baseAd;
    }

    @Override
    public final void run() {
        // In the foreground, the delay is doubled (5 becomes 10) and capped at 80
        // before a plain load.
        if (BaseAdManager.BaseAd.isAppForeground(this.baseAd)) {
            // Across repeated failures the waits go 5, 10, 20, 40, 80 and then stay at 80 seconds,
            // because the next scheduleRetry uses the doubled value.
            this.baseAd.setRetryDelay(RangesKt.coerceAtMost(80L, this.baseAd.getRetryDelay() * 2));
            BaseAdManager.BaseAd.loadDefault(this.baseAd, false, 1, null);
            return;
        }
        Log.d("AdStreamLog", "App is not in foreground. Ignore retry this time.");
        // coerceAtMost(80, 40) is always 40, so outside the foreground the ad waits a fixed 40
        // seconds and checks again. No load happens until the app is foreground or visible.
        this.baseAd.setRetryDelay(RangesKt.coerceAtMost(80L, 40L));
        this.baseAd.scheduleRetry();
    }
}
