/*
 * Builds the game's pop-up dialogs from the main activity and its stored settings, and never shows
 * them itself. Simple notices are platform AlertDialogs, whose buttons dismiss the dialog on their
 * own, even with a null listener. All picture dialogs go through createPictureDialog, which
 * inflates the picture layout into an InvitationDialog. Button actions call back into
 * MainPageV4Activity to push a fragment, switch a tab or play a video, and the mail dialog starts
 * ReadMailControl. The class keeps no state, so its factories can be called in any order.
 */
package app.fennetia.sdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.control.ReadMailControl;
import app.fennetia.sdk.fragment.ContestFragment;
import app.fennetia.sdk.fragment.OpenTreasureFragment;
import app.fennetia.sdk.fragment.QuizFragment;
import app.fennetia.sdk.level.LevelCategory;
import app.fennetia.sdk.result.Treasure;
import app.fennetia.sdk.result.UserRegisterV4Result;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Factory of the treasure, combat, mail, login bonus, contest, reward and level dialogs. Each
 * builds a new dialog and leaves showing it to the caller.
 */
public final class CashOutDialog {

    /**
     * The private constructor means only the static factories are used.
     */
    private CashOutDialog() {
    }

    /**
     * Picture, message and two buttons. image is a URL or a drawable id; a null or empty URL
     * leaves the picture out, and a null confirm action leaves only the confirm button, which
     * closes.
     */
    static InvitationDialog createPictureDialog(Context context, Object image, String message, String confirmText, final Runnable onConfirm) {
        // No parent is passed, so the layout root's own layout params are not applied; the view is
        // handed to the dialog as its content.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dlg_picture, null, false);
        final InvitationDialog dialog = new InvitationDialog(context, dialogView);
        dialog.setupWindow();
        ImageView imageView = dialogView.findViewById(R.id.dlgImage);
        // A drawable id arrives boxed as an Integer, and anything else is cast to String. A null
        // image therefore reaches the isEmpty check and hides the picture; for example, a treasure
        // without a resource id gives a text-only dialog.
        if (image instanceof Integer) {
            // fit() waits for the ImageView's measured size and scales to it, and centerInside
            // keeps the aspect ratio within those bounds.
            Picasso.get().load((Integer) image).fit().centerInside().into(imageView);
        } else if (!TextUtils.isEmpty((String) image)) {
            Picasso.get().load((String) image).fit().centerInside().into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        ((TextView) dialogView.findViewById(R.id.dlgMessage)).setText(message);
        Button confirm = dialogView.findViewById(R.id.dlgConfirm);
        confirm.setText(confirmText);
        // The dialog is dismissed before the action runs, so any fragment or tab change happens
        // with the dialog already closed; with a null action this is just a close button.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                if (onConfirm != null) {
                    onConfirm.run();
                }
            }
        });
        Button cancel = dialogView.findViewById(R.id.dlgCancel);
        // Hiding cancel leaves one button that only closes, as the login bonus and letter dialogs
        // use.
        if (onConfirm == null) {
            cancel.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        return dialog;
    }

    /**
     * The completed treasure at treasureIndex: opening it pushes the treasure screen for it.
     */
    public static InvitationDialog create(final MainPageV4Activity activity, final int treasureIndex) {
        // treasureIndex must be a valid position in the activity's treasure list; the same index
        // is passed on to the treasure screen.
        Treasure treasure = activity.getTreasures().get(treasureIndex);
        // A missing resource id yields null here, which createPictureDialog turns into a text-only
        // dialog.
        String image = treasure.getResId() != null ? treasure.getResId().getImage() : null;
        return createPictureDialog(activity, image, activity.getString(R.string.dlg_treasure_message),
                activity.getString(R.string.dlg_treasure_open), new Runnable() {
                    @Override
                    public void run() {
                        activity.pushFragment(OpenTreasureFragment.newInstance(treasureIndex));
                    }
                });
    }

    /**
     * scoreCurrent and scoreDiff are the combat leaderboard's scores; the others are whole numbers.
     */
    public static Dialog createCombatResultDialog(MainPageV4Activity activity, boolean isWinner, int userCorrect, int userTime, int userEntries,
                                                  String friendNickname, int friendCorrect, int friendTime, int friendEntries,
                                                  String date, float scoreCurrent, float scoreDiff, int rankCurrent, int rankDiff) {
        // isWinner picks both the gold trophy with the won title and the silver trophy with the
        // lost title. The twelve values fill dlg_combat_result_message in exactly this order, so
        // its placeholders must match, with float placeholders for the two scores; OK only closes.
        return new AlertDialog.Builder(activity)
                .setIcon(isWinner ? R.drawable.trophy_gold : R.drawable.trophy_silver)
                .setTitle(isWinner ? R.string.dlg_combat_result_won : R.string.dlg_combat_result_lost)
                .setMessage(activity.getString(R.string.dlg_combat_result_message, userCorrect, userTime, userEntries,
                        friendNickname, friendCorrect, friendTime, friendEntries, date, scoreCurrent, scoreDiff, rankCurrent, rankDiff))
                .setPositiveButton(R.string.dlg_ok, null)
                .create();
    }

    /**
     * A friend's combat invitation, with the time it has left; accepting opens the combat tab.
     */
    public static InvitationDialog createInvitationDialog(final MainPageV4Activity activity, String friendNickname, Long remainTime,
                                                          int winnerTotalEntries, int participateEntries) {
        // remainTime is treated as milliseconds: negatives clamp to 0 and the rest is cut to whole
        // seconds. For example, 125900 becomes 125 s, shown as 02:05, and -3000 becomes 00:00.
        String timeLeft = DateUtils.formatElapsedTime(Math.max(0L, remainTime) / 1000);
        // The background is a drawable id, boxed as an Integer, so createPictureDialog loads it
        // through Picasso's resource branch.
        return createPictureDialog(activity, R.drawable.combat_background,
                activity.getString(R.string.dlg_invitation_message, friendNickname, winnerTotalEntries, participateEntries, timeLeft),
                activity.getString(R.string.dlg_invitation_accept), new Runnable() {
                    @Override
                    public void run() {
                        activity.selectCombatTab();
                    }
                });
    }

    /**
     * Receiving reads the mail on the server; the mail manager then applies its reward. The mail
     * is always the head of the list, index 0.
     */
    public static Dialog createMailDialog(final MainPageV4Activity activity, final UserRegisterV4Result.QuizBean.MailBean mail) {
        // Both callbacks are null, so no progress is shown while the read request runs; the dialog
        // has already closed when the answer arrives.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_mail_title)
                .setMessage(R.string.dlg_mail_message)
                .setPositiveButton(R.string.dlg_mail_receive, (d, which) ->
                        ReadMailControl.INSTANCE.start(activity, null, null, mail.getId(), 0))
                .setNegativeButton(R.string.dlg_close, null)
                .create();
    }

    /**
     * Today's picture of the continuous login and its daily reward.
     */
    public static Dialog createLoginBonusDialog(MainPageV4Activity activity, Boolean completed) {
        // days picks one of four stored pictures: 1, 2 and 3 map to their own, and any other
        // value, such as 0 or 7, uses the fourth. For example, days 2 shows picture 2 with the
        // message for day 2.
        int days = SdkPrefs.getQuizContinueLoginDays(activity);
        String picture;
        switch (days) {
            case 1:
                picture = SdkPrefs.getQuizContinueLoginPicture1(activity);
                break;
            case 2:
                picture = SdkPrefs.getQuizContinueLoginPicture2(activity);
                break;
            case 3:
                picture = SdkPrefs.getQuizContinueLoginPicture3(activity);
                break;
            default:
                picture = SdkPrefs.getQuizContinueLoginPicture4(activity);
        }
        // The null action leaves only the OK button, and an empty stored picture hides the image.
        return createPictureDialog(activity, picture, activity.getString(R.string.dlg_login_bonus_message, days),
                activity.getString(R.string.dlg_ok), null);
    }

    public static Dialog createNewbieInviteDialog(final MainPageV4Activity activity) {
        // Play switches to the quiz tab, and close only dismisses.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.dlg_newbie_invite_message)
                .setPositiveButton(R.string.dlg_play, (d, which) -> activity.selectQuizTab())
                .setNegativeButton(R.string.dlg_close, null)
                .create();
    }

    public static Dialog createErrorDialog(MainPageV4Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.dlg_contest_error)
                .setPositiveButton(R.string.dlg_ok, null)
                .create();
    }

    public static Dialog createWinnerDialog(MainPageV4Activity activity) {
        return new AlertDialog.Builder(activity)
                .setIcon(R.drawable.trophy_gold)
                .setMessage(R.string.dlg_contest_winner)
                .setPositiveButton(R.string.dlg_ok, null)
                .create();
    }

    /**
     * The leaders, the top number of correct answers and the average prize, with the icon of the
     * prize type.
     */
    public static Dialog createPrizeDialog(MainPageV4Activity activity, List<String> leaderList, int maxDistributionIndex,
                                           float averagePrize, int prizeType) {
        // prizeType 1 takes the type-one icon and every other value takes the type-zero icon. The
        // leaders are joined with a comma and a space, so [x, y] becomes x, y and an empty list
        // gives an empty string. The message takes the top count, then the leaders, then the
        // average prize.
        return new AlertDialog.Builder(activity)
                .setIcon(prizeType == 1 ? R.drawable.prize_icon_type_one : R.drawable.prize_icon_type_zero)
                .setTitle(R.string.dlg_contest_prize_title)
                .setMessage(activity.getString(R.string.dlg_contest_prize_message, maxDistributionIndex,
                        TextUtils.join(", ", leaderList), averagePrize))
                .setPositiveButton(R.string.dlg_ok, null)
                .create();
    }

    /**
     * Out of chances: the video that refills them (rewarded video type 0).
     */
    public static Dialog createQuizRewardDialog(MainPageV4Activity activity, QuizFragment fragment) {
        // This delegates to the shared refill dialog, as does createRewardDialog below.
        return createRefillDialog(activity);
    }

    public static Dialog createRewardDialog(MainPageV4Activity activity, QuizFragment fragment) {
        return createRefillDialog(activity);
    }

    /**
     * Both reward factories return this same dialog, so they offer the same video; close only
     * dismisses.
     */
    private static Dialog createRefillDialog(final MainPageV4Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_reward_title)
                .setMessage(R.string.dlg_reward_message)
                .setPositiveButton(R.string.dlg_reward_watch, (d, which) -> activity.showRewardedVideo(0))
                .setNegativeButton(R.string.dlg_close, null)
                .create();
    }

    public static Dialog createCategoryInfo(MainPageV4Activity activity, LevelCategory category) {
        // The message shows the category's level count; a category with 12 levels fills the
        // placeholder with 12.
        return new AlertDialog.Builder(activity)
                .setTitle(category.getCategoryName())
                .setMessage(activity.getString(R.string.dlg_category_info_message, category.getLevels().size()))
                .setPositiveButton(R.string.dlg_ok, null)
                .create();
    }

    public static Dialog createLevelInfo(MainPageV4Activity activity, UserRegisterV4Result.QuizBean.LevelsBean level) {
        // The title is the level's nick name, resolved with the activity, and the message shows
        // its coin reward, then its gem reward.
        return new AlertDialog.Builder(activity)
                .setTitle(level.getNick_name(activity))
                .setMessage(activity.getString(R.string.dlg_level_info_message, level.getReward_coin(), level.getRewardGem()))
                .setPositiveButton(R.string.dlg_ok, null)
                .create();
    }

    /**
     * Entering a contest not yet bought: the contest screen takes the fee when it starts.
     */
    public static Dialog createPurchaseDialog(final MainPageV4Activity activity, QuizFragment fragment, int purchaseCoin,
                                              int prizeType, float totalPrize) {
        // The icon follows the same rule as the prize dialog: 1 gives the type-one icon and
        // anything else type zero. The message shows the fee in coins, then the total prize, and
        // cancel only closes.
        return new AlertDialog.Builder(activity)
                .setIcon(prizeType == 1 ? R.drawable.prize_icon_type_one : R.drawable.prize_icon_type_zero)
                .setTitle(R.string.dlg_contest_purchase_title)
                .setMessage(activity.getString(R.string.dlg_contest_purchase_message, purchaseCoin, totalPrize))
                .setPositiveButton(R.string.dlg_contest_enter, (d, which) -> activity.pushFragment(new ContestFragment()))
                .setNegativeButton(R.string.dlg_cancel, null)
                .create();
    }
}
