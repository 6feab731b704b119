/*
 * Turns game events into dialogs, mostly AlertDialogs whose positive button calls back into
 * MainPageV4Activity, its combat helper, a fragment or QuizPurchaseLevelControl. Short notices
 * share createOkDialog, and the letter dialog reuses CashOutDialog's picture layout. The purchase
 * buttons create a progress dialog and hand its show and dismiss as the control's start and end
 * callbacks, so the spinner brackets the request. Only createFirstGetDollarDialog writes state, a
 * shown flag in SdkPrefs.
 */
package app.fennetia.sdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.adapter.LevelAdapter;
import app.fennetia.sdk.adapter.QuizChooseAdapter;
import app.fennetia.sdk.control.QuizPurchaseLevelControl;
import app.fennetia.sdk.fragment.CombatQuestionFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Factory of the combat, ranking, exit, friend, nickname, letter and level purchase dialogs. Each
 * builds a new dialog and leaves showing it to the caller.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * Holds a message and an OK button that only closes; the short notices below all use it.
     */
    private static Dialog createOkDialog(MainPageV4Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dlg_ok, null)
                .create();
    }

    public static Dialog createCombatInfoDialog(MainPageV4Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_combat_info_title)
                .setMessage(R.string.dlg_combat_info_message)
                .setPositiveButton(R.string.dlg_ok, null)
                .create();
    }

    /**
     * Challenging starts the combat through the combat helper, which offers the refill dialog
     * instead when the combat takes a chance and none is left.
     */
    public static Dialog createChallengeDialog(final MainPageV4Activity activity, final String nickname, final int userId,
                                               final int combatId, final boolean consumeChances) {
        // The nickname, user id, combat id and chance flag are captured at build time and passed
        // unchanged on click; cancel makes no request.
        return new AlertDialog.Builder(activity)
                .setIcon(R.drawable.onboarding_sword_image)
                .setMessage(activity.getString(R.string.dlg_challenge_message, nickname))
                .setPositiveButton(R.string.dlg_challenge, (d, which) ->
                        activity.combatHelper.requestCombat(userId, combatId, consumeChances, nickname))
                .setNegativeButton(R.string.dlg_cancel, null)
                .create();
    }

    public static Dialog createCombatWaitingDialog(MainPageV4Activity activity, String friendNickname) {
        return createOkDialog(activity, activity.getString(R.string.dlg_combat_waiting_message, friendNickname));
    }

    public static Dialog createCombatRulesDialog(MainPageV4Activity activity, int participateEntries, int winnerEntries, int totalQuestionNum) {
        // The values fill dlg_combat_rules_message in this order: participation entries, winner
        // entries, then question count.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_combat_rules_title)
                .setMessage(activity.getString(R.string.dlg_combat_rules_message, participateEntries, winnerEntries, totalQuestionNum))
                .setPositiveButton(R.string.dlg_ok, null)
                .create();
    }

    /**
     * The helper's letter that the last push delivered: its picture and its words.
     */
    public static Dialog createLetterDialog(MainPageV4Activity activity) {
        // Both values are read from SdkPrefs when the dialog is built, so a letter stored later
        // does not appear in an already built dialog. An empty URL hides the picture, and the null
        // action leaves only OK.
        return CashOutDialog.createPictureDialog(activity, SdkPrefs.getHelpersLetterUrl(activity),
                SdkPrefs.getHelpersLetterWord(activity), activity.getString(R.string.dlg_ok), null);
    }

    public static Dialog createNewbieBoosterDialog(MainPageV4Activity activity, int eventTotal) {
        return createOkDialog(activity, activity.getString(R.string.dlg_newbie_booster_message, eventTotal));
    }

    /**
     * Shown once: building it marks it as shown.
     */
    public static Dialog createFirstGetDollarDialog(MainPageV4Activity activity, int minimum) {
        // The flag is set at build time, so it is true from here on whether or not the caller
        // shows the dialog.
        SdkPrefs.setHasShownTreasureFirstGetDollarDialog(activity, true);
        return createOkDialog(activity, activity.getString(R.string.dlg_first_dollar_message, minimum));
    }

    /**
     * Only its OK button closes it, and then runs onClose.
     */
    public static Dialog createMessageDialog(MainPageV4Activity activity, String message, final Function0<Unit> onClose) {
        // Back presses and outside touches cannot close it, so onClose always runs when it closes;
        // onClose is invoked directly and must not be null. Function0 lets a Kotlin lambda be
        // passed.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dlg_ok, (d, which) -> onClose.invoke())
                .create();
    }

    public static Dialog createLeaveCombatDialog(MainPageV4Activity activity, final CombatQuestionFragment fragment, int totalQuestionNum) {
        // Leaving is handed to the fragment, and cancel only closes.
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.dlg_leave_combat_message, totalQuestionNum))
                .setPositiveButton(R.string.dlg_leave, (d, which) -> fragment.leaveCombat())
                .setNegativeButton(R.string.dlg_cancel, null)
                .create();
    }

    /**
     * type is the ranking period: 0 today, 1 yesterday, 10 this week, 11 last week.
     */
    public static Dialog createRankingInfoDialog(MainPageV4Activity activity, int type) {
        // 1, 10 and 11 get their own titles; 0 and any unknown value fall back to the today title.
        int title;
        switch (type) {
            case 1:
                title = R.string.ranking_fragment_type_yesterday;
                break;
            case 10:
                title = R.string.ranking_fragment_type_this_week;
                break;
            case 11:
                title = R.string.ranking_fragment_type_last_week;
                break;
            default:
                title = R.string.ranking_fragment_type_today;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(R.string.dlg_ranking_info_message)
                .setPositiveButton(R.string.dlg_ok, null)
                .create();
    }

    public static Dialog createExitDialog(final MainPageV4Activity activity) {
        // Exit finishes the activity, closing the main page.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.dlg_exit_message)
                .setPositiveButton(R.string.dlg_exit, (d, which) -> activity.finish())
                .setNegativeButton(R.string.dlg_cancel, null)
                .create();
    }

    public static Dialog createFriendAddedDialog(MainPageV4Activity activity) {
        return createOkDialog(activity, activity.getString(R.string.dlg_friend_added));
    }

    public static Dialog createBadNicknameDialog(MainPageV4Activity activity) {
        return createOkDialog(activity, activity.getString(R.string.dlg_bad_nickname));
    }

    public static Dialog createDuplicatedNicknameDialog(MainPageV4Activity activity) {
        return createOkDialog(activity, activity.getString(R.string.dlg_duplicated_nickname));
    }

    /**
     * Buying a level of the level list; the adapter gets the result for the level at position.
     */
    public static Dialog createPurchaseDialog(final MainPageV4Activity activity, final LevelAdapter adapter, final int levelId,
                                              int purchaseCoin, final int position, String nickname) {
        // A new progress dialog is made on each click, and its show and dismiss method references
        // become the control's start and end callbacks. The adapter and position are passed along
        // so the result can reach that row.
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.dlg_purchase_level_message, nickname, purchaseCoin))
                .setPositiveButton(R.string.dlg_unlock, (d, which) -> {
                    ProgressDialog progress = ProgressDialogFactory.create(activity);
                    QuizPurchaseLevelControl.INSTANCE.start(activity, activity.getRetrofit(), progress::show, progress::dismiss,
                            levelId, adapter, position);
                })
                .setNegativeButton(R.string.dlg_cancel, null)
                .create();
    }

    /**
     * Unlocking a locked level of the quiz list; its price is hidden on the row while the adapter
     * waits for the result.
     */
    public static Dialog createUnlockDialog(final MainPageV4Activity activity, final QuizChooseAdapter adapter, final int levelId,
                                            int purchaseCoin, final QuizChooseAdapter.ViewHolderOld holder, String nickname) {
        // The row's price is hidden before the request starts. This overload of start takes the
        // adapter before Retrofit, unlike the level list one.
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.dlg_purchase_level_message, nickname, purchaseCoin))
                .setPositiveButton(R.string.dlg_unlock, (d, which) -> {
                    adapter.hideUnlockNumber(holder);
                    ProgressDialog progress = ProgressDialogFactory.create(activity);
                    QuizPurchaseLevelControl.INSTANCE.start(activity, adapter, activity.getRetrofit(), progress::show, progress::dismiss,
                            levelId);
                })
                .setNegativeButton(R.string.dlg_cancel, null)
                .create();
    }
}
