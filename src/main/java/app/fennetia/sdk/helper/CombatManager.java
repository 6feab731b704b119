/*
 * Runs the friend-combat part of the main activity. It keeps the friend list adapter and the entry
 * and question totals taken from the last successful friend list response. It also keeps a single
 * pending invitation and a flag that blocks starting two combats at once. Starting a combat pushes
 * a question fragment, and clearStartingFlag must be called before another combat can start.
 * Results arrive through the handle methods. These store reward balances in SdkPrefs, show the
 * matching dialog and refresh the friend list from the server. Challenges go through DialogFactory
 * dialogs, and a new combat with a friend is passed combat id 0.
 */
package app.fennetia.sdk.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.adapter.CombatAdapter;
import app.fennetia.sdk.control.CombatGetResultControl;
import app.fennetia.sdk.control.GetFriendListControl;
import app.fennetia.sdk.dialog.CashOutDialog;
import app.fennetia.sdk.dialog.DialogFactory;
import app.fennetia.sdk.dialog.InvitationDialog;
import app.fennetia.sdk.dialog.ProgressDialogFactory;
import app.fennetia.sdk.fragment.CombatQuestionFragment;
import app.fennetia.sdk.result.CombatAnswerResult;
import app.fennetia.sdk.result.CombatData;
import app.fennetia.sdk.result.CombatResult;
import app.fennetia.sdk.result.GetFriendListResult;
import app.fennetia.sdk.result.RankingResult;
import app.fennetia.sdk.result.UserRegisterV4Result;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Retrofit;

public final class CombatManager {

    private final MainPageV4Activity activity;
    private final CombatAdapter friendAdapter;
    /**
     * These three counts hold zero until handleFriendListResult succeeds. A total question count
     * of zero stops showChancesDialog from showing the rules.
     */
    private int participateEntries;
    private int winnerEntries;
    private int totalQuestionNum;
    /**
     * Set when a combat's question fragment is pushed. It is cleared only by clearStartingFlag,
     * which rematchCombat also calls.
     */
    private boolean pending;
    /**
     * Kept until showPendingInvitation takes it, so each invitation is offered at most once.
     */
    private UserRegisterV4Result.QuizBean.CombatInvitation invitation;

    public CombatManager(MainPageV4Activity mActivity) {
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");
        this.activity = mActivity;
        this.friendAdapter = new CombatAdapter(mActivity);
    }

    /**
     * The progress dialog's show and dismiss are wrapped as callbacks, and the control decides
     * when to run them around the request.
     */
    private final void fetchCombatResult(int combatId) {
        ProgressDialog progressDialog = ProgressDialogFactory.create(this.activity);
        ShowDialogAction showAction = new ShowDialogAction(progressDialog);
        ActionRunnable showRunnable = new ActionRunnable(showAction);
        DismissDialogAction dismissAction = new DismissDialogAction(progressDialog);
        ActionRunnable dismissRunnable = new ActionRunnable(dismissAction);
        Retrofit retrofit = this.activity.getRetrofit();
        Intrinsics.checkNotNullExpressionValue(retrofit, "mActivity.retrofit");
        CombatGetResultControl.INSTANCE.start(this.activity, retrofit, showRunnable, dismissRunnable, combatId);
    }

    private final void startCombat(int friendId, int combatId, String friendNickname) {
        Log.d("CombatManager", "start combat, friend id = " + friendId + ", combat id = " + combatId);
        // Repeated taps while a combat is starting are ignored, so the question fragment is pushed
        // only once.
        if (pending) {
            return;
        }
        pending = true;
        this.activity.pushFragment(CombatQuestionFragment.Companion.newInstance(friendId, combatId, friendNickname));
    }

    private final void applyQuizRewards(CombatAnswerResult.QuizBean dataObject) {
        // The server's coin, gem and dollar values are written to SdkPrefs through the setters.
        SdkPrefs.setQuizCoin(activity, dataObject.getCoin());
        SdkPrefs.setQuizGem(activity, dataObject.getGem());
        SdkPrefs.setQuizDollar(activity, dataObject.getDollar());
    }

    public final void showCombatInfo() {
        Dialog dialog = DialogFactory.createCombatInfoDialog(activity);
        dialog.show();
    }

    public final CombatAdapter getFriendAdapter() {
        return this.friendAdapter;
    }

    /**
     * The rules dialog is shown only while the shown flag is unset. showChancesDialog sets that
     * flag only when it really shows the dialog, so a tap before the totals arrive will try again
     * on the next tap.
     */
    public final void onChallengeClicked() {
        boolean shown = SdkPrefs.hasShownCombatRules(activity);
        if (shown) return;
        showChancesDialog();
    }

    /**
     * Prefers a random other friend from the adapter, keeping that friend's combat id. If there is
     * none, it falls back to the ranking tab's current player with combat id 0. It returns false
     * only when both are missing.
     */
    public final boolean challengeFromList() {
        CombatData combatData = friendAdapter.getRandomOtherFriend();

        if (combatData != null) {
            DialogFactory.createChallengeDialog(this.activity, combatData.getFriend_nickname(),
                    combatData.getFriend_id(), combatData.getCombat_id(),
                    combatData.getConsume_chances()).show();
            return true;
        }
        RankingResult.Player randomPlayer = activity.rankingFragment.getCurrentPlayer();
        if (randomPlayer == null) {
            return false;
        }
        DialogFactory.createChallengeDialog(this.activity, randomPlayer.getNickname(),
                randomPlayer.getUser_id(), 0, randomPlayer.getConsume_chances()).show();
        return true;
    }

    public final void clearStartingFlag() {
        this.pending = false;
    }

    public final void handleCombatResult(CombatResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        Log.d("CombatManager", "process combat result, result status = " + result.getStatus());

        // The status must equal "SUCCESS" exactly. Any other status, including null, shows the
        // request-failed toast.
        if (Intrinsics.areEqual(result.getStatus(), "SUCCESS")) {
            // Rewards are stored before the final result is checked, so they are applied even
            // while waiting for the friend.
            applyQuizRewards(result.getQuiz());
            CombatAnswerResult.ResultBean resultObj = result.getFinal_result();
            if (resultObj == null) {
                // The friend has not finished yet, so there is no final result.
                Dialog dialog = DialogFactory.createCombatWaitingDialog(activity, result.getFriend_nickname());
                dialog.show();
                return;
            }
            // The usage times are cast to int, which drops any fractional part. The leaderboard
            // object is read without a null check.
            Dialog dialog = CashOutDialog.createCombatResultDialog(activity, resultObj.is_winner(),
                    resultObj.getUser_correct_num(), ((int) resultObj.getUser_using_time()), resultObj.getUser_entries(),
                    resultObj.getFriend_nickname(), resultObj.getFriend_correct_num(), ((int) resultObj.getFriend_using_time()),
                    resultObj.getFriend_entries(), resultObj.getCombat_leaderboard().getDate(), resultObj.getCombat_leaderboard().getScore_current(),
                    resultObj.getCombat_leaderboard().getScore_diff(), resultObj.getCombat_leaderboard().getRank_current(),
                    resultObj.getCombat_leaderboard().getRank_diff());
            dialog.show();
            // The list is fetched again so the finished combat shows its new state in the adapter.
            refreshFriendList();
            return;
        }
        Toast.makeText(activity, activity.getString(ResourceIds.requestFailed), Toast.LENGTH_SHORT).show();
    }

    public final void handleFriendListResult(GetFriendListResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        Log.d("CombatManager", "process get friend list result, result status = " + result.getStatus());
        // A failed response leaves the user code, the lists and the three counts as they were.
        if (!Intrinsics.areEqual(result.getStatus(), "SUCCESS")) {
            return;
        }
        SdkPrefs.setUserCodeCombat(this.activity, result.getUser_code());
        // The lists go through the activity's combatHelper rather than straight to this object's
        // adapter.
        activity.combatHelper.updateCombatLists(result.getCombat_list(), result.getOther_friend_list());
        this.participateEntries = result.getParticipate_entries();
        this.winnerEntries = result.getWinner_entries();
        this.totalQuestionNum = result.getTotal_question_num();
    }

    public final void refreshFriendList() {
        Log.d("CombatManager", "refresh friend list from server");
        Retrofit retrofit = this.activity.getRetrofit();
        Intrinsics.checkNotNullExpressionValue(retrofit, "mActivity.retrofit");
        // Passing null callbacks means no progress dialog is shown for this background refresh.
        GetFriendListControl.INSTANCE.start(this.activity, retrofit, null, null);
    }

    public final void rematchCombat(int combatId) {
        // Fail code 2: this combat can't go on, so it is left and its friend is offered a new one (combat id 0), as
        // the combat list's rematch button does.
        activity.popFragment();
        clearStartingFlag();
        // The rematch dialog is offered only for the first entry whose combat id matches. With no
        // match, the screen is only popped and the flag cleared.
        for (CombatData data : friendAdapter.getCombatList()) {
            if (data.getCombat_id() == combatId) {
                DialogFactory.createChallengeDialog(activity, data.getFriend_nickname(), data.getFriend_id(), 0,
                        data.getConsume_chances()).show();
                return;
            }
        }
    }

    public final void setInvitation(UserRegisterV4Result.QuizBean.CombatInvitation combatInvitation) {
        this.invitation = combatInvitation;
    }

    public final void shareCombatInvite() {
        // Apps that match neither check share the bare combat user code. The two known app
        // packages wrap that code in an invitation message.
        String userCodeCombat = SdkPrefs.getUserCodeCombat(activity);

        if (SdkPrefs.isQuizAppPackage(activity)) {
            userCodeCombat = "クイズ一騎討ちを一緒に遊ぼう〜\nID: " + SdkPrefs.getUserCodeCombat(activity) + "\n友達追加よろしくお願いします\n" +
                    "#クイズ \n" +
                    "https://invite-a.example/share";
        } else if (SdkPrefs.isLuckyQuizUsApp(activity)) {
            userCodeCombat = "Install LuckyQuiz & add my ID: " + SdkPrefs.getUserCodeCombat(activity) +
                    "\n" +
                    "Let's start a quiz battle to see who is smarter\uD83D\uDE0F\n" +
                    "https://invite-b.example/share";
        }

        this.activity.shareText(userCodeCombat);
        this.activity.logEvent("share_combat_id", new Bundle());
    }

    public final void showCombatResult(int combatId) {
        Log.d("CombatManager", "show combat result, combat id = " + combatId);
        fetchCombatResult(combatId);
    }

    public final boolean showPendingInvitation() {
        // The field is cleared before the dialog is built, so the invitation is used once even if
        // the dialog is only queued. The return value follows showOrQueueDialog, which also
        // returns true when the dialog is queued.
        UserRegisterV4Result.QuizBean.CombatInvitation invitation = this.invitation;
        if (invitation == null) {
            return false;
        }
        this.invitation = null;
        String nickname = invitation.getFriend_nickname();
        Long remainTime = invitation.getCurrentRemainTime();
        Intrinsics.checkNotNullExpressionValue(remainTime, "invitation.currentRemainTime");
        InvitationDialog invitationDialog = CashOutDialog.createInvitationDialog(this.activity, nickname, remainTime,
                invitation.getWinnerTotalEntries(), invitation.getParticipate_entries());
        return this.activity.dialogHelper.showOrQueueDialog(invitationDialog);
    }

    public final boolean showChancesDialog() {
        if (totalQuestionNum == 0) {
            return false;
        }
        // The flag is stored only once the totals are known, so the rules can still appear later
        // if they were not yet available.
        SdkPrefs.setHasShownCombatRules(activity, true);
        DialogFactory.createCombatRulesDialog(this.activity, this.participateEntries, this.winnerEntries, this.totalQuestionNum).show();
        return true;
    }

    public final void requestCombat(int friendId,
                                    int combatId,
                                    boolean zeroChancesNotified,
                                    String friendNickname) {
        Intrinsics.checkNotNullParameter(friendNickname, "friendNickname");

        // The reward dialog replaces the combat only when the caller asks for the zero-chance
        // check and the stored chances are zero or fewer. For example, with 0 chances and the flag
        // false, the combat still starts.
        if (zeroChancesNotified && SdkPrefs.getRemainingChances(activity) <= 0) {
            activity.showQuizRewardDialog();
        } else {
            startCombat(friendId, combatId, friendNickname);
        }
    }

    public final void updateCombatLists(ArrayList<CombatData> combatList,
                                        ArrayList<CombatData> otherFriendList) {
        Intrinsics.checkNotNullParameter(combatList, "combatList");
        Intrinsics.checkNotNullParameter(otherFriendList, "otherFriendList");
        Log.d("CombatManager", "update combat lists");
        // Both lists are handed to the adapter together, which replaces what it shows.
        this.friendAdapter.setData(combatList, otherFriendList);
    }
}
