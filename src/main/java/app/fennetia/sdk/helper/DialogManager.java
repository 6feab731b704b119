/*
 * Decides which one-off dialog the main screen shows. showNextDialog tries the candidates in a
 * fixed order and stops at the first one that is shown or queued. Every dialog goes through
 * showOrQueueDialog. It drops the dialog when the activity is finishing, queues it while the
 * activity is paused, and otherwise shows it at once. onResumeShowDialogs then shows everything
 * that was queued. The letter dialog calls showNextDialog again when it is dismissed, so the next
 * candidate gets its turn.
 */
package app.fennetia.sdk.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.dialog.CashOutDialog;
import app.fennetia.sdk.dialog.DialogFactory;
import app.fennetia.sdk.result.UserRegisterV4Result;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import kotlin.jvm.internal.Intrinsics;

public final class DialogManager {

    private final MainPageV4Activity activity;
    /**
     * First in, first out: queued dialogs are shown in the order they were requested.
     */
    private final Queue<Dialog> dialogQueue;

    public DialogManager(MainPageV4Activity mActivity) {
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");
        this.activity = mActivity;
        this.dialogQueue = new LinkedList<>();
    }

    private final boolean showLoginBonusDialog() {
        Dialog dialogContinuousLoginBonus;

        // The login bonus is skipped on the day the player registered.
        if (activity.isRegisteredToday()) return false;
        // The remote config value must be exactly 1. The default of 0 means the bonus stays off
        // when the key is missing.
        if (SdkPrefs.getRemoteConfigIntOrDefault(
                activity, "enable_continuous_login_bonus", 0)
                != 1) {
            return false;
        }
        if (SdkPrefs.isQuizContinueLoginCompleted(activity)) return false;

        dialogContinuousLoginBonus = CashOutDialog.createLoginBonusDialog(activity, Boolean.FALSE);

        return showOrQueueDialog(dialogContinuousLoginBonus);
    }

    private final boolean showLetterDialog() {
        Dialog dialogLetter;
        Boolean isDialogLetterHasShown = SdkPrefs.isHelpersLetterHasShown(this.activity);
        Intrinsics.checkNotNullExpressionValue(isDialogLetterHasShown, "FenneTiaSharedPreferen\u2026LetterHasShown(mActivity)");

        if (isDialogLetterHasShown) return false;

        Date now = new Date();
        // Example: a timestamp taken 4 hours ago gives 14,400,000 ms, which is below the
        // 18,000,000 ms limit, so the letter is shown.
        Date sharedDateTime = new Date(SdkPrefs.getHelpersLetterTimeStamp(this.activity));
        // The letter is only offered within five hours of its timestamp.
        if (now.getTime() - sharedDateTime.getTime() >= 5 * 60 * 60 * 1000) return false;

        // The shown flag is saved before the dialog is displayed, so the letter is never offered
        // twice, even if it is only queued.
        SdkPrefs.setHelpersLetterHasShown(this.activity, Boolean.TRUE);
        dialogLetter = DialogFactory.createLetterDialog(this.activity);

        dialogLetter.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                showNextDialog();
            }
        });

        return showOrQueueDialog(dialogLetter);
    }

    private final boolean showNewbieInviteDialog() {
        Log.d("DialogManager", "show newbie invite dialog");
        if (SdkPrefs.isQuizNewbieQuizFinished(activity)) return false;
        if (SdkPrefs.getNewbieEnterTestGroup(activity) != 1) return false;
        if (!activity.homeFragment.isNewbieInviteEligible()) return false;

        // The dialog stays null when neither app package check passes or when no level event
        // exists. showOrQueueDialog then returns false, and the order moves on. If both checks
        // pass, the booster dialog replaces the invite dialog.
        Dialog dialogBooster = null;

        if (SdkPrefs.isQuizAppPackage(activity)) {
            dialogBooster = CashOutDialog.createNewbieInviteDialog(activity);
        }
        if (SdkPrefs.isLuckyQuizUsApp(activity)) {
            UserRegisterV4Result.QuizBean.LevelsBean levelsBean = activity.homeFragment.getCurrentLevel();
            if (levelsBean != null) {
                UserRegisterV4Result.QuizBean.LevelsBean.EventBean event = levelsBean.getEvent();
                if (event != null) {
                    int total = event.getTotal();
                    dialogBooster = DialogFactory.createNewbieBoosterDialog(this.activity, total);
                }
            }
        }

        return showOrQueueDialog(dialogBooster);
    }

    // Shows at most one pending dialog, in priority order.
    public final void showNextDialog() {
        // Nothing is shown while the activity is finishing. Nothing is shown either when levels
        // were entered from a push notification.
        if (this.activity.isFinishing()) return;

        Boolean fromPush = SdkPrefs.isEnterLevelsFromPush(this.activity);
        Intrinsics.checkNotNullExpressionValue(fromPush, "FenneTiaSharedPreferen\u2026LevelsFromPush(mActivity)");
        if (fromPush) return;
        if (showLetterDialog()) return;
        if (showNewbieInviteDialog()) return;
        if (this.activity.promotionHelper.showDialog()) return;
        if (this.activity.combatHelper.showPendingInvitation()) return;
        if (this.activity.cashOutHelper.showPendingDialog()) return;

        // This is the last candidate, so its result is not needed.
        showLoginBonusDialog();
    }

    public final void onResumeShowDialogs() {
        Log.d("DialogManager", "on resume, dialogs count = " + this.dialogQueue.size());
        // Every queued dialog is shown at once, in the order it was queued, and the queue is left
        // empty.
        while (!this.dialogQueue.isEmpty()) {
            this.dialogQueue.remove().show();
        }
    }

    // Dialogs requested while the activity is paused are queued until it resumes.
    public final boolean showOrQueueDialog(Dialog dialog) {
        Log.d("DialogManager", "show dialog, is paused ?= " + this.activity.isPaused
                + ", is finishing ?= " + this.activity.isFinishing());
        // A finishing activity is checked first. It returns false even for a dialog that is not
        // null, so callers try no other dialog.
        if (this.activity.isFinishing()) return false;
        if (dialog == null) {
            return false;
        }
        if (this.activity.isPaused) {
            this.dialogQueue.add(dialog);
        } else {
            dialog.show();
        }

        // Returns true for both a shown and a queued dialog, which ends the search in
        // showNextDialog.
        return true;
    }
}
