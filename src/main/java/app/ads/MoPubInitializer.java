/*
 * Offers one shared instance that starts the MoPub SDK. It first runs the caller's
 * preInitialization callback synchronously, then builds an SdkConfiguration from the ad unit ID
 * with INFO logging. It hands that configuration and the listener to MoPub.initializeSdk. Ad
 * managers should be built after this, since BaseAdManager logs an error when the SDK is not yet
 * initialized.
 */
package app.ads;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MoPubInitializer {
    public static final MoPubInitializer instance;

    static {
        instance = new MoPubInitializer();
    }

    private MoPubInitializer() {}

    public final void initialize(Activity activity, String adUnitId, Function0<Unit> preInitialization, SdkInitializationListener sdkInitializationListener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(preInitialization, "preInitialization");
        Intrinsics.checkNotNullParameter(sdkInitializationListener, "sdkInitializationListener");
        preInitialization.invoke();
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnitId);
        builder.withLogLevel(MoPubLog.LogLevel.INFO);
        MoPub.initializeSdk(activity, builder.build(), sdkInitializationListener);
    }
}
