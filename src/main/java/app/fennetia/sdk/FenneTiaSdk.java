/*
 * Exposes the SDK's static entry points: ad-unit setters that only forward to SdkPrefs, an
 * initialization routine, country selection from a server list, and OneSignal notification
 * handlers. initializeWithServerUrl must run first. It registers the OneSignal open handler,
 * writes ids and flags to SdkPrefs, sets the persisted initialized flag and the in-memory
 * AtomicBoolean, and then calls the callback. The notification handlers check the persisted flag,
 * while openMainPageIfInitialized checks the in-memory one; the open handler and
 * openMainPageIfInitialized both launch MainPageV4Activity.
 */
package app.fennetia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.fennetia.sdk.notification.NotificationConfig;
import app.fennetia.sdk.result.GetServerListResult;

import com.synelix.commonlib.CommonUtils;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class FenneTiaSdk {
	/**
	 * Public and not final, so callers may replace it before calling initialize. initialize reads
	 * it at call time and stores it through SdkPrefs.setServerListUrl.
	 */
	public static String SERVER_LIST_URL = "https://storage.example/server_list.json";
	/**
	 * Request code for the main page launch, which lets the calling activity match the result in
	 * onActivityResult.
	 */
	public static int MAIN_REQUEST_CODE = 4678;
	/**
	 * Stored as the current application id when initialization runs with mode true.
	 */
	public static String APP_PACKAGE_NAME = "app.fennetia";

	/**
	 * In-memory flag, null until the first initializeWithServerUrl call. openMainPageIfInitialized
	 * reads it with get(), so that method requires initialization first or it throws
	 * NullPointerException.
	 */
	private static AtomicBoolean initialized;
	/**
	 * Kept statically after initialization and used only to write the init mode.
	 */
	private static Activity initActivity;
	private static InitCallback initCallback;

	/**
	 * This and the following set methods only forward the value to SdkPrefs; none of them checks
	 * whether the SDK is initialized.
	 */
	public static void setMopubBannerQuizAdUnitId(Context context, String value) {
		SdkPrefs.setMopubBannerQuizAdUnitId(context, value);
	}

	/**
	 * initializeWithServerUrl clears the Christmas, InMobi, 4th, 4th Nimbus and 5th through 11th
	 * interstitial ids. Values set before initializing are therefore lost, so set them afterwards.
	 */
	public static void setMopubChristmasInterstitialAdUnitId(Context context, String value) {
		SdkPrefs.setMopubChristmasInterstitialAdUnitId(context, value);
	}

	public static void setMopubHasInMobiInterstitialAdUnitId(Context context, String value) {
		SdkPrefs.setMopubHasInMobiInterstitialAdUnitId(context, value);
	}

	public static void setMopubInterstitial10thAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitial10thAdUnitId(context, value);
	}

	public static void setMopubInterstitial11thAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitial11thAdUnitId(context, value);
	}

	public static void setMopubInterstitial4thAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitial4thAdUnitId(context, value);
	}

	public static void setMopubInterstitial4thNimbusAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitial4thNimbusAdUnitId(context, value);
	}

	public static void setMopubInterstitial5thAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitial5thAdUnitId(context, value);
	}

	public static void setMopubInterstitial6thAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitial6thAdUnitId(context, value);
	}

	public static void setMopubInterstitial7thAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitial7thAdUnitId(context, value);
	}

	public static void setMopubInterstitial8thAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitial8thAdUnitId(context, value);
	}

	public static void setMopubInterstitial9thAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitial9thAdUnitId(context, value);
	}

	/**
	 * The high, low, quiz 1 to 5, banner quiz and rewarded video ids are not cleared during
	 * initialization, so they survive it.
	 */
	public static void setMopubInterstitialHighAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitialHighAdUnitId(context, value);
	}

	public static void setMopubInterstitialLowAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitialLowAdUnitId(context, value);
	}

	public static void setMopubInterstitialQuizAdUnitId(Context context, String value) {
		SdkPrefs.setMopubInterstitialQuizAdUnitId(context, value);
	}

	public static void setMopubInterstitialQuizAdUnitId2(Context context, String value) {
		SdkPrefs.setMopubInterstitialQuizAdUnitId2(context, value);
	}

	public static void setMopubInterstitialQuizAdUnitId3(Context context, String value) {
		SdkPrefs.setMopubInterstitialQuizAdUnitId3(context, value);
	}

	public static void setMopubInterstitialQuizAdUnitId4(Context context, String value) {
		SdkPrefs.setMopubInterstitialQuizAdUnitId4(context, value);
	}

	public static void setMopubInterstitialQuizAdUnitId5(Context context, String value) {
		SdkPrefs.setMopubInterstitialQuizAdUnitId5(context, value);
	}

	public static void setMopubRewardedVideoQuizAdUnitId(Context context, String value) {
		SdkPrefs.setMopubRewardedVideoQuizAdUnitId(context, value);
	}

	/**
	 * Writes the same preference that resolveCountryBaseUrl reads first. Once it is set, that
	 * method returns this code without checking it against the server list, so a code with no
	 * entry is returned as is.
	 */
	public static void setRegionOverride(Context context, String countryCode) {
		SdkPrefs.setCountryCode(context, countryCode);
	}

	public static void openMainPageIfInitialized(Activity activity) {
		if (!initialized.get())
			return;
		// Launched for a result, so the caller gets the result back tagged with MAIN_REQUEST_CODE.
		activity.startActivityForResult(new Intent(activity, MainPageV4Activity.class), MAIN_REQUEST_CODE);
	}

	/**
	 * Returns a country code, not a URL. It uses the stored override when present; otherwise it
	 * takes the device country uppercased, replaces it with serverList.getDefaultX() when the list
	 * has no entry for it, and stores the choice. Example: nothing stored, device gives "jp", list
	 * keys JP and US → returns "JP" and saves it. A later call returns "JP" from prefs even if the
	 * list has changed.
	 */
	public static String resolveCountryBaseUrl(Context context, GetServerListResult serverList) {
		// The map is built on every call, though it is consulted only when no code is stored yet.
		HashMap<String, String> countryUrlMap = buildCountryUrlMap(serverList);

		String country_code = SdkPrefs.getCountryCode(context);

		if (country_code == null) {
			// If this returns null, the toUpperCase call below throws NullPointerException.
			country_code = CommonUtils.getCountryCode(context);
			// Locale.ENGLISH keeps the uppercasing independent of the device locale; a Turkish
			// locale, for instance, would map i to a dotted capital İ.
			country_code = country_code.toUpperCase(Locale.ENGLISH);

			if (!countryUrlMap.containsKey(country_code)) {
				// The default is stored as well, so the fallback becomes permanent for later
				// calls.
				country_code = serverList.getDefaultX();
			}

			SdkPrefs.setCountryCode(context, country_code);
		}

		return country_code;
	}

	/**
	 * Maps each list entry's country code to its base URL. If two entries share a code, the later
	 * one in list order wins, and an empty list gives an empty map.
	 */
	public static HashMap<String, String> buildCountryUrlMap(GetServerListResult serverList) {
		HashMap<String, String> country_url_map = new HashMap<>();

		for (GetServerListResult.ListBean listBean : serverList.getList()) {
			country_url_map.put(listBean.getCountry_code(), listBean.getBase_url());
		}

		return country_url_map;
	}

	public interface InitCallback {
		public void onSuccess();
	}

	public static void initialize(Activity activity, boolean mode, boolean mark_as_tester, String banner, InitCallback callback, JSONObject request_uri, String ad_unit_id_list, int notification_custom_id) {
		// Delegates with the current SERVER_LIST_URL.
		initializeWithServerUrl(activity, mode, mark_as_tester, banner, callback, request_uri, ad_unit_id_list, notification_custom_id, SERVER_LIST_URL);
	}

	public static void initializeWithServerUrl(Activity activity, boolean mode, boolean mark_as_tester, String banner, InitCallback callback, JSONObject request_uri, String ad_unit_id_list, int notification_custom_id, String serverUrl) {
		// A new AtomicBoolean is created per call: it is false during setup and set true only
		// after all preferences are written.
		initialized = new AtomicBoolean(false);

		initCallback = callback;
		initActivity = activity;

		//handle ad_unit_id_list & notification_custom_id
		ViewUtils.setAdUnitIdList(ad_unit_id_list);
		NotificationConfig.setCustomId(notification_custom_id);
		// The open handler captures the application context rather than the activity, which is why
		// handleNotificationOpened needs FLAG_ACTIVITY_NEW_TASK to start an activity from it.
		final Context appContext = activity.getApplicationContext();
		OneSignal.startInit(activity).setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
			@Override
			public void notificationOpened(OSNotificationOpenResult result) {
				handleNotificationOpened(appContext, result);
			}
		}).init();

		// When mode is true, APP_PACKAGE_NAME is recorded as the application id; otherwise the
		// host app's id from ViewUtils is used.
		if (mode) {
			SdkPrefs.setCurrentApplicationId(activity, APP_PACKAGE_NAME);
		} else {
			SdkPrefs.setCurrentApplicationId(activity, ViewUtils.getApplicationId(activity));
		}

		// The banner argument is stored as the interstitial ad unit id.
		SdkPrefs.setMopubInterstitialAdUnitId(activity, banner);
		SdkPrefs.clearMopubInterstitial11thAdUnitId(activity);
		SdkPrefs.clearMopubInterstitial10thAdUnitId(activity);
		SdkPrefs.clearMopubInterstitial9thAdUnitId(activity);
		SdkPrefs.clearMopubInterstitial8thAdUnitId(activity);
		SdkPrefs.clearMopubInterstitial7thAdUnitId(activity);
		SdkPrefs.clearMopubInterstitial6thAdUnitId(activity);
		SdkPrefs.clearMopubInterstitial5thAdUnitId(activity);
		SdkPrefs.clearMopubInterstitial4thNimbusAdUnitId(activity);
		SdkPrefs.clearMopubInterstitial4thAdUnitId(activity);
		SdkPrefs.clearMopubHasInMobiInterstitialAdUnitId(activity);
		SdkPrefs.clearMopubChristmasInterstitialAdUnitId(activity);
		SdkPrefs.setMarkAsTester(activity, mark_as_tester);
		SdkPrefs.setServerListUrl(activity, serverUrl);

		// Both notification handlers check this persisted flag; the AtomicBoolean set next only
		// guards openMainPageIfInitialized.
		SdkPrefs.setInitialized(activity, true);
		initialized.set(true);

		// Uses the stored initActivity, which is the same activity passed in.
		SdkPrefs.setInitMode(initActivity, "APP");

		// Runs synchronously on the caller's thread after every write above; a null callback is
		// allowed.
		if (initCallback != null) {
			initCallback.onSuccess();
		}
	}

	/**
	 * Always returns true. When initialized, it opens MainPageV4Activity. NEW_TASK allows starting
	 * from a non-activity context, and SINGLE_TOP with CLEAR_TOP reuses an existing instance in
	 * its task instead of stacking a new one.
	 */
	public static boolean handleNotificationOpened(Context context, OSNotificationOpenResult result) {
		final JSONObject data = result.notification.payload.additionalData;

		// Before initialization it only logs and opens nothing.
		if (!SdkPrefs.isInitialized(context)) {
			ViewUtils.logException(new Exception("FenneTia SDK not initialized before notificationOpened"));
			return true;
		}

		Intent intent = new Intent(context, MainPageV4Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);

		return true;
	}

	/**
	 * Always returns true. For payloads with a type, it stores type-specific data and then
	 * replaces the previous notification of the same type: it cancels the id saved for that type
	 * and saves notificationId instead. Example: a levels push with id 5 followed by one with id 9
	 * cancels 5 and stores 9.
	 */
	public static boolean handleNotificationReceived(Context context, OSNotificationReceivedResult result, int notificationId) {
		final JSONObject data = result.payload.additionalData;

		if (!SdkPrefs.isInitialized(context)) {
			ViewUtils.logException(new Exception("FenneTia SDK not initialized before onNotificationProcessing"));
			return true;
		}

		if (data != null && data.has("type")) {
			try {
				String type = data.getString("type");

				// Unknown types skip the switch but still take part in the cancel-and-replace step
				// below.
				switch (type) {
					case "helpers_letter":
						// A missing key throws JSONException, which ends the block: later fields,
						// the cancel and the id update are all skipped.
						SdkPrefs.setHelpersLetterUrl(context, data.getString("helpers_letter_url"));
						SdkPrefs.setHelpersLetterWord(context, data.getString("helpers_letter_word"));
						// Marks the new letter as not yet shown and stamps it with the current
						// time in epoch milliseconds.
						SdkPrefs.setHelpersLetterHasShown(context, false);
						SdkPrefs.setHelpersLetterTimeStamp(context, (new Date()).getTime());
						break;
					case "levels":
						SdkPrefs.setEnterLevelsFromPush(context, true);
						SdkPrefs.setEnterLevelsFromPushLevelId(context, data.getInt("level_id"));
						break;
				}

				int previousNotificationId = SdkPrefs.getOneSignalSetValue(context, type);

				// A stored value of 0 means no id is stored for this type, so nothing is
				// cancelled.
				if (previousNotificationId != 0) {
					OneSignal.cancelNotification(previousNotificationId);
				}

				SdkPrefs.setOneSignalSetValue(context, type, notificationId);
			} catch (JSONException e) {
			}
		}

		return true;
	}
}
