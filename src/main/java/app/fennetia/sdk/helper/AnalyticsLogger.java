/*
 * Sends named analytics events with a parameter Bundle to both Firebase Analytics and the Facebook
 * app events logger. Access is through the single INSTANCE created in the static initializer. Each
 * public method builds its own Bundle and passes it through one private method that does the
 * sending.
 */
package app.fennetia.sdk.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsLogger {

    public static final AnalyticsLogger INSTANCE;

    private AnalyticsLogger() {}

    // Sends the event to both Firebase and Facebook analytics.
    private final void logEvent(Context context, String event, Bundle params) {
        // The public methods already reject a null context, so this check only covers calls from
        // inside the class.
        if (context == null) {
            return;
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
        com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent(event, params);
    }

    public final void logPrivacyPolicyClick(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        logEvent(context, "click_privacy_policy", new Bundle());
    }

    /**
     * The rating chosen in the dialog goes under the key "stars".
     */
    public final void logFiveStarsDismiss(Context context, int stars) {
        Intrinsics.checkNotNullParameter(context, "context");
        Bundle bundle = new Bundle();
        bundle.putInt("stars", stars);
        logEvent(context, "dialog_five_stars_dismiss", bundle);
    }

    /**
     * A single shown interstitial is recorded under two event names. Both events share the same
     * Bundle of ad unit id, revenue as a float and network name.
     */
    public final void logInterstitialShown(Context context, String adUnitId, float adRevenue, String networkName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(networkName, "networkName");
        Bundle bundle = new Bundle();
        bundle.putString("ad_unit_id", adUnitId);
        bundle.putFloat("revenue_cpm", adRevenue);
        bundle.putString("networkName", networkName);
        logEvent(context, "uac_show_interstitial", bundle);
        logEvent(context, "view_interstitial", bundle);
    }

    static {
        INSTANCE = new AnalyticsLogger();
    }
}
