/*
 * Drives two prompts from a remote config and shared preferences. processConfig fetches the
 * config, shows an upgrade or update dialog when the app's version code is at or below the
 * configured versions, and stores three rate thresholds. maybeShowRateDialog later combines a
 * three-minute timer with a per-call counter and a stage (1, 2 or 3) kept in preferences to decide
 * when the rate dialog appears. The user's answer moves the stage and resets the counter. A
 * threshold never saved reads as -1, which turns that stage off.
 */
package com.synelix.commonlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

import org.json.JSONObject;

class UpdateRateAppDisplayer {
    /**
     * A rated flag that was never written reads as false, so a fresh install counts as not rated.
     */
    private static boolean hasUserRated(Context context) {
        SharedPreferences updateSettings = context.getSharedPreferences(context.getString(StringIds.prefsName), Context.MODE_PRIVATE);
        return updateSettings.getBoolean(context.getString(StringIds.prefUserRated), false);
    }

    private static boolean shouldShowRateDialog(Context context) {
        // 1000 * 60 * 3 = 180,000 ms, that is, three minutes.
        final int automaticPopUpRateIntervalMilliSeconds = 1000 * 60 * 3;
        boolean isInterval = RateTimer.getInstance().isIntervalPassed(new Date(), automaticPopUpRateIntervalMilliSeconds);
        if (isInterval){
            Log.d("last time","is later");
        }
        return !hasUserRated(context) && isInterval;
    }

    /**
     * Returns at once; the dialogs and the saved thresholds follow when the reply arrives. A null
     * reply is logged and leaves both preferences and dialogs untouched. On a network error this
     * callback never runs at all.
     */
    static void processConfig(final Activity activity,
        final boolean showUpgradeOrUpdate,
        final boolean showRateDialog,
        JSONObject parametersToSend, final CommonUtils.UpdateListener upListener) {
        ConfigFetcher.ConfigCallback callback = new ConfigFetcher.ConfigCallback() {
            @Override
            public void onResult(JSONObject response) {
                if (null == response) {
                    Log.e("processConfig", "Returned JSON is null, process error.");
                } else {
                    Log.v("processConfig", "response = " + response.toString());

                    // Check and show upgrade / update dialog
                    if (showUpgradeOrUpdate) {
                        showUpdateDialogIfNeeded(activity, response, upListener);
                    }

                    // Save rate parameters
                    saveConfigCounters(activity, response, showRateDialog);
                }
            }
        };

        new ConfigFetcher(callback).fetchConfig(activity, parametersToSend);
    }

    /**
     * Thresholds are written on every reply. With showRateDialog false, all three become -1 and
     * overwrite any values saved from an earlier reply, which turns every rate stage off. Keys
     * absent from the reply also become -1.
     */
    private static void saveConfigCounters(
        Activity activity, JSONObject parsed, boolean showRateDialog) {
        // 從 parst 裡面得到對的值
        int firstTimeShowRate = -1;
        int secondTimeShowRate = -1;
        int thirdTimeShowRate = -1;

        if (showRateDialog) {
            firstTimeShowRate = parsed.optInt(activity.getString(StringIds.configFirstRateThreshold), -1);
            secondTimeShowRate = parsed.optInt(activity.getString(StringIds.configSecondRateThreshold), -1);
            thirdTimeShowRate = parsed.optInt(activity.getString(StringIds.configThirdRateThreshold), -1);
        }

        // This is the same preferences file that checkRateCondition reads.
        SharedPreferences settings = activity.getSharedPreferences(activity.getString(StringIds.prefsName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(activity.getString(StringIds.prefFirstRateThreshold), firstTimeShowRate);
        editor.putInt(activity.getString(StringIds.prefSecondRateThreshold), secondTimeShowRate);
        editor.putInt(activity.getString(StringIds.prefThirdRateThreshold), thirdTimeShowRate);
        editor.apply();
    }

    private static void showUpdateDialogIfNeeded(
        Activity activity, JSONObject parsed, CommonUtils.UpdateListener upListener) {
        // 從 parst 裡面得到對的值
        int versionToShowUpgrade = parsed.optInt(activity.getString(StringIds.configUpgradeVersion), 0);
        int versionToShowUpdate = parsed.optInt(activity.getString(StringIds.configUpdateVersion), 0);
        String reasonToShowUpgrade = parsed.optString(activity.getString(StringIds.configUpgradeReason), "");
        String reasonToShowUpdate = parsed.optString(activity.getString(StringIds.configUpdateReason), "");

        // 取得目前 APK 的 versionCode
        int currentVersion = CommonUtils.getVersionCode(activity, Integer.MAX_VALUE);

        // Keys missing from the reply count as version 0. Example: with upgrade 15 and update 20,
        // version 12 gets the upgrade dialog, 18 gets the update dialog and 25 gets onSkip. The
        // upgrade check comes first, so it wins when both match.
        if (currentVersion <= versionToShowUpgrade) {
            if (!activity.isFinishing()) {
                // show upgrade dialog
                showUpgradeDialog(activity, reasonToShowUpgrade);
                if (null != upListener) {
                    // The listener hears onUpdate as soon as the dialog is shown, not when the
                    // user answers it.
                    upListener.onUpdate();
                }
            } else {
                // While the activity is finishing, no dialog appears and the listener hears
                // neither onUpdate nor onSkip.
                Log.e("UpdateRateAppDisplayer", "Show upgrade dialog failed, because activity is finished.");
            }

        } else if (currentVersion <= versionToShowUpdate) {
            if (!activity.isFinishing()) {
                // show update dialog
                showUpdateDialog(activity, reasonToShowUpdate);
                if (null != upListener) {
                    upListener.onUpdate();
                }
            } else {
                Log.e("UpdateRateAppDisplayer", "Show upgrade dialog failed, because activity is finished.");
            }

        } else if (null != upListener) {
            // onSkip fires only when the version code is above both configured versions.
            upListener.onSkip();
        }
    }

    /**
     * Each call that passes both the timer check and the rated check advances the show counter by
     * one, whether or not the dialog appears.
     */
    static void maybeShowRateDialog(Activity activity, CommonUtils.ShownListener listener) {
        if (shouldShowRateDialog(activity)) {
            checkRateCondition(activity, listener);
        }
    }

    /**
     * Once the rated flag is set, this never starts the timer.
     */
    static void startRateTimer(Context context) {
        if (!hasUserRated(context)) {
            RateTimer.getInstance().start();
        }
    }

    /**
     * The dialog is not cancelable and has a single button, so it stays until OK passes the reason
     * to handleUpdateAction. Any exception from building or showing it, such as a window token
     * that is gone, is printed and swallowed.
     */
    private static void showUpgradeDialog(
        final Activity activity, final String reason) {
        try {
            new AlertDialog.Builder(activity).setCancelable(false)
                .setMessage(StringIds.upgradeMessage)
                .setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.handleUpdateAction(activity, reason);
                    }
                })
                .show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Unlike the upgrade dialog, this one offers Cancel, which closes it with no other effect.
     */
    static void showUpdateDialog(
        final Activity activity, final String reason) {
        try {
            new AlertDialog.Builder(activity).setCancelable(false)
                .setMessage(StringIds.updateMessage)
                .setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.handleUpdateAction(activity, reason);
                    }
                })
                .setNegativeButton(StringIds.cancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * This dialog is left cancelable, so closing it with Back or an outside tap runs neither
     * button handler; the stage and counter then stay as they are.
     */
    private static void showRateDialog(
        final Activity activity, CommonUtils.ShownListener listener) {
        // Does nothing for a finishing activity, and listener is not notified then.
        if (!activity.isFinishing()) {
            try {
                final SharedPreferences settings = activity.getSharedPreferences(activity.getString(StringIds.prefsName), Context.MODE_PRIVATE);
                new AlertDialog.Builder(activity)
                    .setMessage(StringIds.rateMessage)
                    .setPositiveButton("   " + activity.getString(StringIds.okButton) + "   ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // switch to the third condition and remember the current version
                            int currentVersion = CommonUtils.getVersionCode(activity, 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt(activity.getString(StringIds.prefRateCondition), 3);
                            editor.putInt(activity.getString(StringIds.prefRateShowCount), 0);
                            editor.putInt(activity.getString(StringIds.prefRatedVersion), currentVersion);
                            editor.apply();
                            CommonUtils.openRatePage(activity);
                        }
                    })
                    .setNegativeButton(StringIds.cancelButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // switch to the second condition
                            SharedPreferences.Editor editor = settings.edit();
                            // Cancelling moves to stage 2 and restarts the count, so the next
                            // prompt waits for the second threshold.
                            editor.putInt(activity.getString(StringIds.prefRateCondition), 2);
                            editor.putInt(activity.getString(StringIds.prefRateShowCount), 0);
                            editor.apply();
                        }
                    })
                    .show();
                // onShown follows the call to show, before the user answers.
                if (null != listener) {
                    listener.onShown();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reads the stage (default 1), the counter (default 0) and the version stored on the last OK
     * (default 0), then compares the counter with that stage's threshold, where -1 means off. For
     * example, at stage 1 with threshold 5, calls with counts 0 through 4 show nothing and the
     * call with count 5 shows the dialog.
     */
    private static void checkRateCondition(Activity activity, CommonUtils.ShownListener listener) {
        // 先找出這一次要 show 的規則
        SharedPreferences settings = activity.getSharedPreferences(activity.getString(StringIds.prefsName), Context.MODE_PRIVATE);
        int whichCondition = settings.getInt(activity.getString(StringIds.prefRateCondition), 1);
        int showTimes = settings.getInt(activity.getString(StringIds.prefRateShowCount), 0);
        int newestVersion = settings.getInt(activity.getString(StringIds.prefRatedVersion), 0);

        // 3rd show once every version
        // 只有在從 1st or 2nd 切換到 3rd 的時候 newestVersion 需要紀錄一次版號

        if (whichCondition == 1) {
            int showThreshold1 = settings.getInt(activity.getString(StringIds.prefFirstRateThreshold), -1);
            if (showThreshold1 != -1 && showTimes >= showThreshold1) {
                showRateDialog(activity, listener);
            }
        } else if (whichCondition == 2) {
            int showThreshold2 = settings.getInt(activity.getString(StringIds.prefSecondRateThreshold), -1);
            if (showThreshold2 != -1 && showTimes >= showThreshold2) {
                showRateDialog(activity, listener);
            }
        } else if (whichCondition == 3) {
            int showThreshold3 = settings.getInt(activity.getString(StringIds.prefThirdRateThreshold), -1);
            if (showThreshold3 != -1) {
                int currentVersion = CommonUtils.getVersionCode(activity, 0);
                if ((showTimes >= showThreshold3) && (currentVersion > newestVersion)) {
                    showRateDialog(activity, listener);
                }
            }
        }

        // 調整次數
        SharedPreferences.Editor editor = settings.edit();
        // Incremented after the check, even when the dialog was just shown. The button handlers
        // reset it to 0 only when the user answers, which happens after this write.
        editor.putInt(activity.getString(StringIds.prefRateShowCount), showTimes + 1);
        editor.apply();
    }
}
