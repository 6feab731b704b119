/*
 * Holds the player's mail list and shows the first mail as a dialog. After a successful read it
 * stores the rewards and removes the first mail. Each change to the list also updates the mail
 * count on the home fragment.
 */
package app.fennetia.sdk.helper;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.dialog.CashOutDialog;
import app.fennetia.sdk.result.ReadMailResult;
import app.fennetia.sdk.result.UserRegisterV4Result;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MailManager {

    private final MainPageV4Activity activity;
    /**
     * The mail at index 0 is the one that showNextMail shows and that removeFirstMail removes.
     */
    private ArrayList<UserRegisterV4Result.QuizBean.MailBean> mails;

    public MailManager(MainPageV4Activity mActivity) {
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");
        this.activity = mActivity;
        this.mails = new ArrayList();
    }

    /**
     * Relies on the mail just read being at index 0. The count is refreshed even when the list is
     * already empty.
     */
    private final void removeFirstMail() {
        if (!this.mails.isEmpty()) {
            this.mails.remove(0);
        }
        activity.homeFragment.updateMailCount();
    }

    private final void applyMailRewards(ReadMailResult result) {
        SdkPrefs.setQuizCoin(this.activity, result.getCoin());
        SdkPrefs.setQuizGem(this.activity, result.getGem());
        SdkPrefs.setQuizDollar(this.activity, result.getDollar());
    }

    public final int getMailCount() {
        return this.mails.size();
    }

    /**
     * A mail type of 0 logs the normal letter event, and any other value logs the contest event.
     * On success the steps run in order: store rewards, switch to the quiz tab, refresh the quiz
     * data, then drop the mail.
     */
    public final void onMailRead(ReadMailResult result, int mailType) {
        Intrinsics.checkNotNullParameter(result, "result");
        if (Intrinsics.areEqual(result.getStatus(), "SUCCESS")) {
            if (mailType == 0) {
                activity.logEvent("get_reward_letter_normal", new Bundle());
            } else {
                activity.logEvent("get_reward_letter_contest", new Bundle());
            }
            applyMailRewards(result);
            activity.selectQuizTab();
            activity.homeFragment.refreshQuizData(true, true);
            removeFirstMail();
            return;
        }
        Toast.makeText(this.activity, ResourceIds.requestFailed, Toast.LENGTH_SHORT).show();
    }

    public final boolean showNextMail() {
        if (!this.mails.isEmpty()) {
            // Shown directly instead of through DialogManager, so it also appears while the
            // activity is paused.
            Dialog dialog = CashOutDialog.createMailDialog(this.activity, this.mails.get(0));
            dialog.show();
            return true;
        }
        return false;
    }

    public final void setMailList(ArrayList<UserRegisterV4Result.QuizBean.MailBean> mailList) {
        Intrinsics.checkNotNullParameter(mailList, "mailList");
        // The list given is stored by reference and replaces the previous one.
        this.mails = mailList;
        activity.homeFragment.updateMailCount();
    }
}
