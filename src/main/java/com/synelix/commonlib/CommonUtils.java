/*
 * Static helpers that gather device parameters and send them to the config, device-registration
 * and in-app message (IAA) fetchers, then hand the replies to UpdateRateAppDisplayer and
 * IaaDialogDisplayer. Every request body comes from buildParameters, which reads the uuid from the
 * commonlib preferences and adds the segment once setUserSegment has run. The rate dialog runs on
 * a main-thread Handler: registerShownListener posts a delayed check, which fires only if
 * unregisterShownListener has not removed it first. Links reach a LinkActionHandler either through
 * an IAA or through the activity's intent.
 */
package com.synelix.commonlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Entry points of the commonlib: the update check, the rate dialog, in-app messages (IAA) and link
 * actions.
 */
public final class CommonUtils {
    /**
     * Sent with the config and IAA requests once set.
     */
    private static String userSegment = null;
    /**
     * Bound to the main looper, so the delayed rate check runs on the UI thread, whichever thread
     * registers it.
     */
    private static final Handler rateHandler = new Handler(Looper.getMainLooper());
    /**
     * The one pending check. It is static, so all activities share it, and a second registration
     * replaces the reference.
     */
    private static Runnable rateCheck = null;

    public interface UpdateListener {
        /**
         * The upgrade or the update dialog was shown.
         */
        void onUpdate();

        /**
         * The config asked for no upgrade or update.
         */
        void onSkip();
    }

    public interface ShownListener {
        /**
         * The rate dialog was shown.
         */
        void onShown();
    }

    /**
     * Runs a link action and reports it to onLinkAction, which callers override.
     */
    public static class LinkActionHandler {
        /**
         * Opens androidLink; throws ActivityNotFoundException when nothing can open it.
         */
        public void handle(Activity activity, String trackingId, String androidLink) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(androidLink)));
            // onLinkAction runs only after startActivity returns, so a link that nothing can open
            // is never reported.
            onLinkAction(androidLink, trackingId);
        }

        /**
         * Empty by default; overriding it is the only way to learn of a link action.
         */
        public void onLinkAction(String androidLink, String trackingId) {
        }
    }

    public static void setUserSegment(String segment) {
        userSegment = segment;
    }

    /**
     * Fetches the config: shows the upgrade or update dialog if showUpgradeOrUpdate and the config
     * asks for it, and stores the rate thresholds (-1 unless showRateDialog).
     */
    public static void checkUpdate(Activity activity, boolean showUpgradeOrUpdate,
        boolean showRateDialog, UpdateListener listener) {
        // The request body is the shared parameter map turned into JSON; only showInAppMessage
        // adds a test flag.
        UpdateRateAppDisplayer.processConfig(activity, showUpgradeOrUpdate, showRateDialog,
            new JSONObject(buildParameters(activity)), listener);
    }

    /**
     * Fetches the IAA with this id and shows it; a null handler opens the link only.
     */
    public static void handleIaaClick(final Activity activity, int iaaId,
        final LinkActionHandler handler) {
        new IaaByIdFetcher(new IaaByIdFetcher.IaaByIdCallback() {
            @Override
            public void onResult(JSONObject result) {
                // The fetcher's result goes through the same validation and display as in
                // showInAppMessage.
                showIaa(activity, result, handler);
            }
        }).fetchIaaById(activity, iaaId);
    }

    /**
     * Asks the server which IAA to show to this device and shows it; a null handler opens the link
     * only.
     */
    public static void showInAppMessage(final Activity activity, final LinkActionHandler handler,
        boolean test) {
        Map<String, Object> data = buildParameters(activity);
        data.put("test", test);
        new IaaInfoFetcher(new IaaInfoFetcher.IaaInfoCallback() {
            @Override
            public void onResult(JSONObject result) {
                showIaa(activity, result, handler);
            }
        }).fetchIaaInfo(activity, new JSONObject(data));
    }

    private static void showIaa(Activity activity, JSONObject result,
        LinkActionHandler handler) {
        IaaDialogDisplayer.IaaContent content = new IaaDialogDisplayer.IaaContent(activity, result);
        // An IAA missing required content is logged with its raw JSON and dropped; neither the
        // preferences nor the handler are touched.
        if (!content.isValid()) {
            Log.e("CommonLib", "IAA incomplete: " + result);
            return;
        }
        // Saved to the commonlib preferences before the dialog shows, in the same file that holds
        // the uuid and the rated flag.
        content.saveToPrefs(activity, activity.getSharedPreferences(activity.getString(StringIds.prefsName), Context.MODE_PRIVATE));
        new IaaDialogDisplayer(content).show(activity, handler);
    }

    /**
     * Handles the link that started the activity (the intent's data; a null intent means the
     * activity's own) once: opens it if openLink, and reports it to the handler's onLinkAction.
     * The query parameter trackingId goes with it.
     */
    public static void checkLinkAction(Activity activity, boolean openLink, Intent intent,
        LinkActionHandler handler) {
        if (intent == null) {
            intent = activity.getIntent();
        }
        Uri link = intent.getData();
        // No data means either no link or one already handled, since the data is cleared below.
        if (link == null) {
            return;
        }
        // A later resume finds no link left to handle.
        intent.setData(null);
        // getQueryParameter gives null when the link has no trackingId, and that null is passed
        // on.
        String trackingId = link.getQueryParameter("trackingId");
        if (openLink) {
            handler.handle(activity, trackingId, link.toString());
        } else {
            // Note the argument order: onLinkAction takes the link first, while handle takes
            // trackingId first.
            handler.onLinkAction(link.toString(), trackingId);
        }
    }

    /**
     * Starts the rate timer; if the activity stays registered for the rate interval, the rate
     * dialog may show (its conditions are in UpdateRateAppDisplayer), and listener hears of it.
     */
    public static void registerShownListener(final Activity activity, final ShownListener listener) {
        // The rate timer starts at registration, before the delayed check is posted.
        UpdateRateAppDisplayer.startRateTimer(activity);
        rateCheck = new Runnable() {
            @Override
            public void run() {
                UpdateRateAppDisplayer.maybeShowRateDialog(activity, listener);
            }
        };
        // 1000 × 60 × 3 = 180000 ms, so the check runs three minutes after registration unless
        // unregisterShownListener removes it first.
        rateHandler.postDelayed(rateCheck, 1000 * 60 * 3);
    }

    public static void unregisterShownListener(Activity activity) {
        // Removes the stored check from the main handler; a check that has already run is
        // unaffected.
        rateHandler.removeCallbacks(rateCheck);
        rateCheck = null;
    }

    /**
     * The update dialog: OK opens the store page, Cancel closes it.
     */
    public static void showUpdateDialog(Activity activity, String deviceInfo) {
        UpdateRateAppDisplayer.showUpdateDialog(activity, deviceInfo);
    }

    static void handleUpdateAction(Activity activity, String reason) {
        Log.d("CommonLib", "Update: " + reason);
        openStorePage(activity);
    }

    static void openRatePage(Activity activity) {
        // The rated flag is written before the store opens, so it stays set even if neither store
        // intent can be started.
        activity.getSharedPreferences(activity.getString(StringIds.prefsName), Context.MODE_PRIVATE).edit()
            .putBoolean(activity.getString(StringIds.prefUserRated), true)
            .apply();
        openStorePage(activity);
    }

    private static void openStorePage(Activity activity) {
        String appId = activity.getPackageName();
        // The market scheme opens the store app. Without an app for it, the web page for the same
        // id is opened, and a failure there propagates.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * The body of the config and IAA requests.
     */
    private static Map<String, Object> buildParameters(Context context) {
        Map<String, Object> data = new HashMap<>();
        // getUuid may register the device on first use, and that registration itself calls
        // buildParameters.
        data.put("uuid", getUuid(context));
        data.put("appId", context.getPackageName());
        data.put("versionCode", getVersionCode(context, 0));
        data.put("country", getCountry(context));
        // The segment key is left out until setUserSegment has given a non-null value.
        if (userSegment != null) {
            data.put("segment", userSegment);
        }
        return data;
    }

    /**
     * A random id made on first use and kept in the commonlib's preferences; the device registers
     * with it then.
     */
    static String getUuid(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(StringIds.prefsName), Context.MODE_PRIVATE);
        String uuid = settings.getString(context.getString(StringIds.prefUuid), null);
        // On first use the id is generated and stored before the device registration is built.
        // apply updates the in-memory preferences at once, so the nested buildParameters call
        // reads the stored id instead of making and registering another.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            settings.edit().putString(context.getString(StringIds.prefUuid), uuid).apply();
            new DeviceRegistrar(new DeviceRegistrar.RegisterCallback() {
                @Override
                public void onResult(JSONObject result) {
                    // The registration result is only logged.
                    Log.d("CommonLib", "Register: " + result);
                }
            }).registerDevice(context, new JSONObject(buildParameters(context)));
        }
        return uuid;
    }

    static String getCountry(Context context) {
        return getCountryCode(context);
    }

    /**
     * The SIM's country code (lower case, such as "jp"), else the default locale's country.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and an empty SIM country both fall back to the locale below.
        String code = (tm == null) ? null : tm.getSimCountryIso();
        if (code == null || code.isEmpty()) {
            // Locale gives the country in upper case, such as "JP", and may give an empty string,
            // so callers can receive either case.
            code = Locale.getDefault().getCountry();
        }
        return code;
    }

    static int getVersionCode(Context context, int defaultValue) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package info cannot be found, the caller's default is returned;
            // buildParameters passes 0.
            return defaultValue;
        }
    }

    static float dpToPx(float dp, Context context) {
        // Scales by the screen density: at density 2.0, 16 dp becomes 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    static boolean isActivityValid(Activity activity) {
        // Both checks are needed, as an activity can be finishing before it is destroyed.
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
