/*
 * Builds the quiz-related dialogs for the SDK's main page: start dialogs, result dialogs, a number
 * dialog, a rating dialog and a promo-code dialog. Every builder sits on the shared Companion
 * instance. Each one inflates a layout and wraps it in an InvitationDialog, or a PromoDialog for
 * rating. It loads images through Picasso, wires clicks through ViewUtils and returns the dialog.
 * The start and result builders branch on SdkPrefs.isQuizAppPackage, and the non-quiz-app branches
 * read the activity's dailyQuiz field, which must already be set. Confirm handlers dismiss the
 * dialog before running any follow-up callback.
 */
package app.fennetia.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.fennetia.sdk.DrawableIds;
import app.fennetia.sdk.LayoutIds;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.click.DebouncedClickListener;
import app.fennetia.sdk.control.ControlCallback;
import app.fennetia.sdk.helper.AnalyticsLogger;
import app.fennetia.sdk.result.UserRegisterV4Result;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Holds no state of its own; callers reach every builder through Companion.
 */
public final class QuizDialogHelper {

    /**
     * Single shared instance through which callers reach the builders; the private constructor
     * keeps other code from creating more.
     */
    public static final QuizDialogHelper.Companion Companion = new QuizDialogHelper.Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * Picks the start dialog by app package. The quiz app gets the image dialog; every other
         * package gets the cumulative reward list built from activity.dailyQuiz.
         */
        public final InvitationDialog createQuizDialog(final MainPageV4Activity activity, final Function0<Unit> onPositiveResult) {
            // Uses the same package check as createQuizResultDialog, so the start and result
            // dialogs come from the same branch for a given app.
            if (SdkPrefs.isQuizAppPackage(activity)) {
                return createImageDialog(activity, onPositiveResult);
            } else {
                return createRewardListDialog(activity, onPositiveResult);
            }
        }

        /**
         * Start dialog for the quiz app. The cancel image only dismisses. The start image
         * dismisses and then runs onConfirm, so the follow-up action begins after the dialog is
         * gone. Each view is looked up by id and skipped when the layout lacks it.
         */
        private InvitationDialog createImageDialog(final Context context, final Function0<Unit> onConfirm) {
            final View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_quiz_start, null, false);
            final InvitationDialog dialog = new InvitationDialog(context, dialogView);
            final ImageView uiContentView = (ImageView)dialogView.findViewById(ViewIds.uiContentImage);
            final ImageView uiCancelButton = (ImageView)dialogView.findViewById(ViewIds.uiCancelButton);
            final ImageView uiEnterButton = (ImageView)dialogView.findViewById(ViewIds.uiConfirmButton);
            dialog.setupWindow();
            if (uiContentView != null) {
                Picasso.get()
                        .load(DrawableIds.quiz_start_content)
                        .placeholder(DrawableIds.image_placeholder)
                        .fit()
                        .into(uiContentView);
            }
            if (uiCancelButton != null) {
                Picasso.get().load(DrawableIds.button_cancel).fit().into(uiCancelButton);
                ViewUtils.setClickListener(uiCancelButton, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            }
            if (uiEnterButton != null) {
                Picasso.get().load(DrawableIds.button_start).fit().into(uiEnterButton);
                ViewUtils.setClickListener(uiEnterButton, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismissDialog();
                        onConfirm.invoke();
                    }
                });
            }
            return dialog;
        }

        /**
         * Builds the ten-row cumulative reward table. Three parallel arrays hold each row's
         * container and its coin and gem labels, indexed 0 to 9 in the same order as the id arrays
         * below. The check image and enter button are used without null checks, so the layout must
         * contain both.
         */
        private InvitationDialog createRewardListDialog(MainPageV4Activity activity, Function0<Unit> onConfirm) {
            LinearLayout[] rewardLayers = new LinearLayout[10];
            TextView[] coinTexts = new TextView[10];
            TextView[] gemTexts = new TextView[10];
            View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_quiz_rewarded_list_us, null);
            InvitationDialog dialog = new InvitationDialog(activity, dialogView);
            ImageView uiCheckButton = dialogView.findViewById(ViewIds.uiDailyQuizCheckContainer);
            int[] rewardLayerIds = new int[]{ViewIds.uiRewardRow1, ViewIds.uiRewardRow2, ViewIds.uiRewardRow3, ViewIds.uiRewardRow4, ViewIds.uiRewardRow5, ViewIds.uiRewardRow6, ViewIds.uiRewardRow7, ViewIds.uiRewardRow8, ViewIds.uiRewardRow9, ViewIds.uiRewardRow10};
            int[] coinTextIds = new int[]{ViewIds.uiCoinText1, ViewIds.uiCoinText2, ViewIds.uiCoinText3, ViewIds.uiCoinText4, ViewIds.uiCoinText5, ViewIds.uiCoinText6, ViewIds.uiCoinText7, ViewIds.uiCoinText8, ViewIds.uiCoinText9, ViewIds.uiCoinText10};
            int[] gemTextIds = new int[]{ViewIds.uiGemText1, ViewIds.uiGemText2, ViewIds.uiGemText3, ViewIds.uiGemText4, ViewIds.uiGemText5, ViewIds.uiGemText6, ViewIds.uiGemText7, ViewIds.uiGemText8, ViewIds.uiGemText9, ViewIds.uiGemText10};
            ImageView enterButton = dialogView.findViewById(ViewIds.uiEnterButton);
            Picasso.get()
                    .load(DrawableIds.daily_quiz_check)
                    .fit()
                    .into(uiCheckButton);
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dialog.dismissDialog();
                    onConfirm.invoke();
                }
            });
            // Read straight from the activity field, so dailyQuiz must be set before this dialog
            // is built.
            UserRegisterV4Result.QuizBean.DailyQuizBean dailyQuiz = activity.dailyQuiz;
            // getTotal() is the number of days reached. It decides which rows stay visible and how
            // many list entries are summed, so both reward lists need at least that many entries.
            int quizLevel = dailyQuiz.getTotal();
            // Looks up all ten rows whether or not they will be shown, and paints every coin and
            // gem label white.
            for (int i = 0; i < 10; ++i) {
                rewardLayers[i] = new LinearLayout(activity);
                // findViewById replaces the view created on the line above, so a row or label
                // missing from the layout ends up null; the label null checks below skip such
                // entries.
                rewardLayers[i] = (LinearLayout)dialogView.findViewById(rewardLayerIds[i]);
                coinTexts[i] = new TextView(activity);
                coinTexts[i] = (TextView)dialogView.findViewById(coinTextIds[i]);
                gemTexts[i] = new TextView(activity);
                gemTexts[i] = (TextView)dialogView.findViewById(gemTextIds[i]);
                TextView textView = coinTexts[i];
                if (textView != null) {
                    textView.setTextColor(Color.rgb(255, 255, 255));
                }

                textView = gemTexts[i];
                if (textView != null) {
                    textView.setTextColor(Color.rgb(255, 255, 255));
                }
            }

            // Index of the day reached; that day's totals are written into the tenth row rather
            // than into its own row.
            int lastIndex = quizLevel - 1;

            // Rows from the last day up to the ninth are hidden; the last day is shown in the tenth row
            for (int i = lastIndex; i < 9; ++i) {
                // Example: a total of 3 gives lastIndex 2, so rows 2 to 8 are hidden and rows 0, 1
                // and 9 remain. With a total of 10 the loop does not run and all ten rows show.
                rewardLayers[i].setVisibility(View.GONE);
            }

            int coinTotal = 0;
            int gemTotal = 0;

            // Running sums: each row shows the coins and gems gathered from day one through its
            // own day, not that day's reward alone. Example: a coin list of 10, 20, 30 with a
            // total of 3 puts 10 in row 0, 30 in row 1 and 60 in row 9.
            for (int i = 0; i < quizLevel; i++) {
                coinTotal += dailyQuiz.getReward_coin_list().get(i);
                gemTotal += dailyQuiz.getRewardGemList().get(i);
                if (i < lastIndex) {
                    TextView textView = coinTexts[i];
                    if (textView != null) {
                        textView.setText("" + String.valueOf(coinTotal));
                    }

                    textView = gemTexts[i];
                    if (textView != null) {
                        textView.setText("" + String.valueOf(gemTotal));
                    }
                } else {
                    // The last day's running total goes to the tenth labels whatever its index is.
                    TextView textView = coinTexts[9];
                    if (textView != null) {
                        textView.setText("" + String.valueOf(coinTotal));
                    }

                    textView = gemTexts[9];
                    if (textView != null) {
                        textView.setText("" + String.valueOf(gemTotal));
                    }
                }
            }
            return dialog;
        }

        /**
         * Chooses the result dialog. In the quiz app, a ready rewarded video yields the
         * video-offer dialog, whose confirm calls showRewardedVideo(1). Without a ready video, the
         * plain result dialog is built with the same counts. Other packages get the daily result
         * built from activity.dailyQuiz, and both counts are ignored.
         */
        public final InvitationDialog createQuizResultDialog(final MainPageV4Activity activity, int quizLevel, int usCorrectCount) {
            if (SdkPrefs.isQuizAppPackage(activity)) {
                return MainPageV4Activity.isRewardedVideoReady(activity) ? createCorrectAnswerDialog(activity, quizLevel, usCorrectCount, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        navigateToQuiz();
                        return Unit.INSTANCE;
                    }
                    private void navigateToQuiz() {
                        activity.showRewardedVideo(1);
                    }
                }) : createWrongAnswerDialog(activity, quizLevel, usCorrectCount);
            } else {
                return createDailyResultDialog(activity);
            }
        }

        /**
         * Result dialog whose confirm image dismisses and then runs onPositiveResult, while the
         * cancel text only dismisses. Touching outside cannot close it. The reward text shows
         * rightAnswerCount, and the title shows quizLevel followed by a fixed suffix.
         */
        public final InvitationDialog createCorrectAnswerDialog(Context context, int quizLevel, int rightAnswerCount, Function0<Unit> onPositiveResult) {
            View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_quiz_result_with_video, null, false);
            InvitationDialog dialog = new InvitationDialog(context, dialogView);
            ImageView uiContentView = (ImageView)dialogView.findViewById(ViewIds.uiContentImage);
            ImageView uiEnterButton = (ImageView)dialogView.findViewById(ViewIds.uiConfirmButton);
            TextView uiCancelButton = (TextView)dialogView.findViewById(ViewIds.uiCancelText);
            TextView uiTitle = (TextView)dialogView.findViewById(ViewIds.uiTitleText);
            TextView uiScore = (TextView)dialogView.findViewById(ViewIds.uiRewardText);
            ImageView uiScoreIcon = (ImageView)dialogView.findViewById(ViewIds.uiRewardIcon);
            dialog.setupWindow();
            dialog.setCanceledOnTouchOutside(false);
            if (uiContentView != null) {
                Picasso.get()
                        .load(DrawableIds.quiz_result_content)
                        .fit()
                        .placeholder(DrawableIds.image_placeholder)
                        .into(uiContentView);
            }

            if (uiEnterButton != null) {
                Picasso.get().load(DrawableIds.button_confirm).fit().into(uiEnterButton);
                ViewUtils.setClickListener(uiEnterButton, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismissDialog();
                        onPositiveResult.invoke();
                    }
                });
            }
            ViewUtils.setClickListener(uiCancelButton, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dialog.dismissDialog();
                }
            });

            if (uiScoreIcon != null) {
                Picasso.get().load(DrawableIds.icon_reward).fit().into(uiScoreIcon);
            }

            if (uiScore != null) {
                uiScore.setText(String.valueOf(rightAnswerCount));
            }

            if (uiTitle != null) {
                // Arrays.copyOf only builds the one-element varargs array. String.format without a
                // locale formats %d in the default locale.
                String title = String.format("%d問正解", Arrays.copyOf(new Object[]{quizLevel}, 1));
                uiTitle.setText(title);
            }

            return dialog;
        }

        /**
         * Fills the same views as the correct-answer dialog, but it has no cancel text and no
         * callback: confirm only dismisses.
         */
        public final InvitationDialog createWrongAnswerDialog(Context context, int quizLevel, int rightAnswerCount) {
            View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_quiz_result, null, false);
            InvitationDialog dialog = new InvitationDialog(context, dialogView);
            ImageView uiContentView = (ImageView)dialogView.findViewById(ViewIds.uiContentImage);
            ImageView uiEnterButton = (ImageView)dialogView.findViewById(ViewIds.uiConfirmButton);
            TextView uiTitle = (TextView)dialogView.findViewById(ViewIds.uiTitleText);
            TextView uiScore = (TextView)dialogView.findViewById(ViewIds.uiRewardText);
            ImageView uiScoreIcon = (ImageView)dialogView.findViewById(ViewIds.uiRewardIcon);
            dialog.setupWindow();
            dialog.setCanceledOnTouchOutside(false);
            if (uiContentView != null) {
                Picasso.get()
                        .load(DrawableIds.quiz_result_content)
                        .fit()
                        .placeholder(DrawableIds.image_placeholder)
                        .into(uiContentView);
            }

            if (uiEnterButton != null) {
                Picasso.get().load(DrawableIds.button_confirm).fit().into(uiEnterButton);
                ViewUtils.setClickListener(uiEnterButton, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            }

            if (uiScoreIcon != null) {
                Picasso.get().load(DrawableIds.icon_reward).fit().into(uiScoreIcon);
            }

            if (uiScore != null) {
                uiScore.setText(String.valueOf(rightAnswerCount));
            }

            if (uiTitle != null) {
                String title = String.format("%d問正解", Arrays.copyOf(new Object[]{quizLevel}, 1));
                uiTitle.setText(title);
            }

            return dialog;
        }

        /**
         * The daily quiz result of the other packages: the day reached and the coins gathered up
         * to it, summed as in the reward list. Confirm only dismisses.
         */
        public final InvitationDialog createDailyResultDialog(MainPageV4Activity activity) {
            // Reuses the plain result layout that createWrongAnswerDialog uses.
            View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_quiz_result, null, false);
            InvitationDialog dialog = new InvitationDialog(activity, dialogView);
            ImageView uiContentView = (ImageView)dialogView.findViewById(ViewIds.uiContentImage);
            ImageView uiEnterButton = (ImageView)dialogView.findViewById(ViewIds.uiConfirmButton);
            TextView uiTitle = (TextView)dialogView.findViewById(ViewIds.uiTitleText);
            TextView uiScore = (TextView)dialogView.findViewById(ViewIds.uiRewardText);
            ImageView uiScoreIcon = (ImageView)dialogView.findViewById(ViewIds.uiRewardIcon);
            dialog.setupWindow();
            dialog.setCanceledOnTouchOutside(false);
            if (uiContentView != null) {
                Picasso.get().load(DrawableIds.quiz_result_content).fit().placeholder(DrawableIds.image_placeholder).into(uiContentView);
            }

            if (uiEnterButton != null) {
                Picasso.get().load(DrawableIds.button_confirm).fit().into(uiEnterButton);
                ViewUtils.setClickListener(uiEnterButton, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            }

            if (uiScoreIcon != null) {
                Picasso.get().load(DrawableIds.icon_reward).fit().into(uiScoreIcon);
            }

            // Sums only the coin list over the first getTotal() days; gems are not shown here.
            // Example: coins 10, 20, 30 with a total of 3 give 60.
            UserRegisterV4Result.QuizBean.DailyQuizBean dailyQuiz = activity.dailyQuiz;
            int coinTotal = 0;
            for (int i = 0; i < dailyQuiz.getTotal(); i++) {
                coinTotal += dailyQuiz.getReward_coin_list().get(i);
            }

            if (uiScore != null) {
                uiScore.setText(String.valueOf(coinTotal));
            }

            if (uiTitle != null) {
                // The day count is passed to the string resource as its format argument.
                uiTitle.setText(activity.getString(R.string.dlg_daily_result_title, dailyQuiz.getTotal()));
            }

            return dialog;
        }

        /**
         * Shows quizLevel as the reward number under a fixed image. Confirm only dismisses, and
         * touches outside are ignored.
         */
        public final InvitationDialog createQuizNumberDialog(Context context, int quizLevel) {
            View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_quiz_number, null, false);
            InvitationDialog dialog = new InvitationDialog(context, dialogView);
            ImageView uiContentView = (ImageView)dialogView.findViewById(ViewIds.uiContentImage);
            ImageView uiEnterButton = (ImageView)dialogView.findViewById(ViewIds.uiConfirmButton);
            TextView uiScore = (TextView)dialogView.findViewById(ViewIds.uiRewardText);
            ImageView uiScoreIcon = (ImageView)dialogView.findViewById(ViewIds.uiRewardIcon);
            dialog.setupWindow();
            dialog.setCanceledOnTouchOutside(false);
            if (uiContentView != null) {
                Picasso.get()
                        .load(DrawableIds.quiz_number_content)
                        .fit()
                        .placeholder(DrawableIds.image_placeholder)
                        .into(uiContentView);
            }

            if (uiEnterButton != null) {
                Picasso.get()
                        .load(DrawableIds.button_confirm)
                        .fit()
                        .into(uiEnterButton);
                ViewUtils.setClickListener(uiEnterButton, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismissDialog();
                    }
                });
            }

            if (uiScoreIcon != null) {
                Picasso.get()
                        .load(DrawableIds.icon_reward)
                        .fit()
                        .into(uiScoreIcon);
            }

            if (uiScore != null) {
                uiScore.setText(String.valueOf(quizLevel));
            }

            return dialog;
        }

        /**
         * Every dismissal, however caused, logs the dialog's current rating through
         * logFiveStarsDismiss.
         */
        public final PromoDialog createRatingDialog(final Context context) {
            final PromoDialog dialog = new PromoDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    AnalyticsLogger.INSTANCE.logFiveStarsDismiss(context, dialog.getStars());
                }
            });
            return dialog;
        }

        /**
         * Promo-code entry dialog. The user types a code that is compared with promoCode, and
         * requirementTime and cashAmount fill optional info rows that are each hidden when zero.
         * Events sent through activity.logEvent track showing, success, failure and cancel, and
         * failCount supplies the number of wrong tries.
         */
        public final InvitationDialog createPromoCodeDialog(final MainPageV4Activity activity, final String promoCode, int requirementTime, float cashAmount) {
            View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_promo_code, null, false);
            InvitationDialog dialog = new InvitationDialog(activity, dialogView);
            final FrameLayout layout = (FrameLayout)dialogView.findViewById(ViewIds.uiPromoResultLayout);
            final ImageView failIcon = (ImageView)dialogView.findViewById(ViewIds.uiPromoFailIcon);
            final ProgressBar bar = (ProgressBar)dialogView.findViewById(ViewIds.uiPromoProgressBar);
            final EditText text = (EditText)dialogView.findViewById(ViewIds.uiPromoCodeInput);
            final TextView promoText = (TextView)dialogView.findViewById(ViewIds.uiPromoCodeText);
            final TextView hintText = (TextView)dialogView.findViewById(ViewIds.uiPromoHintText);
            final ImageView cancelIcon = (ImageView)dialogView.findViewById(ViewIds.uiPromoCancelButton);
            final RelativeLayout countRow = (RelativeLayout)dialogView.findViewById(ViewIds.uiRequirementRow);
            final TextView countText = (TextView)dialogView.findViewById(ViewIds.uiRequirementText);
            final RelativeLayout amountRow = (RelativeLayout)dialogView.findViewById(ViewIds.uiCashRow);
            final TextView amountText = (TextView)dialogView.findViewById(ViewIds.uiCashText);
            // Ref.IntRef gives the anonymous listeners one shared, mutable counter, which a
            // captured local int cannot be. It counts wrong tries for this dialog instance only.
            final Ref.IntRef failCount = new Ref.IntRef();
            failCount.element = 0;
            activity.logEvent("see_dialog_promo_code", new Bundle());
            // A remote string, when present, becomes the hint. Otherwise one of four bundled hints
            // is chosen from ViewUtils.getHintIndex.
            String content = SdkPrefs.getRemoteString(activity, "content_quiz_dialog_promo_code", null);
            if (content != null) {
                if (hintText != null) {
                    hintText.setText(content);
                }
            } else {
                int hintIndex = ViewUtils.getHintIndex(activity);
                int[] messages = new int[]{ResourceIds.promo_code_hint_1, ResourceIds.promo_code_hint_2, ResourceIds.promo_code_hint_3, ResourceIds.promo_code_hint_4};
                if (hintText != null) {
                    // Wraps the index into the four messages; for example, index 6 picks the third
                    // hint, at position 2.
                    hintText.setText(activity.getString(messages[hintIndex % 4]));
                }
            }

            // Zero means no requirement, so the row is hidden. Any other value is printed as a
            // plain integer in the default locale.
            if (requirementTime == 0) {
                if (countRow != null) {
                    countRow.setVisibility(View.GONE);
                }
            } else {
                if (countRow != null) {
                    countRow.setVisibility(View.VISIBLE);
                }

                if (countText != null) {
                    String countString = String.format(Locale.getDefault(), "%d", Arrays.copyOf(new Object[]{requirementTime}, 1));
                    countText.setText(countString);
                }
            }

            // Exact float comparison: only 0.0 hides the cash row. Other amounts print with one
            // decimal in the default locale, so 2.5 shows as 2.5, or as 2,5 where the locale uses
            // a decimal comma.
            if (cashAmount == 0.0F) {
                if (amountRow != null) {
                    amountRow.setVisibility(View.GONE);
                }
            } else {
                if (amountRow != null) {
                    amountRow.setVisibility(View.VISIBLE);
                }

                if (amountText != null) {
                    String amountString = String.format(Locale.getDefault(), "%.1f", Arrays.copyOf(new Object[]{cashAmount}, 1));
                    amountText.setText(amountString);
                }
            }

            if (promoText != null) {
                promoText.setText(promoCode);
            }

            if (text != null) {
                text.addTextChangedListener(new TextWatcher() {
                    // Any edit hides the result overlay, clearing the previous success or failure
                    // mark.
                    public void afterTextChanged(Editable editable) {
                        if (layout != null) {
                            layout.setVisibility(View.GONE);
                        }

                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }

            ViewUtils.setClickListener((TextView)dialogView.findViewById(ViewIds.uiPromoSubmitButton), new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // Compares the typed text with promoCode exactly, so case and spaces must
                    // match.
                    String enterPromo = String.valueOf(text != null ? text.getText() : null);
                    if (enterPromo.equals(promoCode)) {
                        Bundle params = new Bundle();
                        // fail_count records the wrong tries made before this success.
                        params.putInt("fail_count", failCount.element);
                        activity.logEvent("success_dialog_promo_code", params);
                        // The callback given to enterCode shows the overlay with the progress bar
                        // and hides the fail icon. This handler does not dismiss the dialog.
                        activity.promotionHelper.enterCode(new ControlCallback() {
                            @Override
                            public final void run() {
                                if (layout != null) {
                                    layout.setVisibility(View.VISIBLE);
                                }

                                if (bar != null) {
                                    bar.setVisibility(View.VISIBLE);
                                }

                                if (failIcon != null) {
                                    failIcon.setVisibility(View.GONE);
                                }

                            }
                        }, null);
                    } else {
                        Bundle params = new Bundle();
                        // The count is logged before it is incremented, so the first wrong try
                        // reports 0 and the second reports 1.
                        params.putInt("fail_count", failCount.element);
                        activity.logEvent("fail_dialog_promo_code", params);
                        failCount.element += 1;
                        // Shows the overlay in its failure state, with the fail icon visible and
                        // the progress bar hidden.
                        if (layout != null) {
                            layout.setVisibility(View.VISIBLE);
                        }

                        if (failIcon != null) {
                            failIcon.setVisibility(View.VISIBLE);
                        }

                        if (bar != null) {
                            bar.setVisibility(View.GONE);
                        }

                        Toast.makeText(activity, activity.getString(ResourceIds.promo_code_wrong), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            ViewUtils.setClickListener(cancelIcon, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Bundle params = new Bundle();
                    // Cancel logs how many wrong tries were made in this dialog before closing it.
                    params.putInt("fail_count", failCount.element);
                    activity.logEvent("cancel_dialog_promo_code", params);
                    dialog.dismissDialog();
                }
            });
            // With cancelable turned off, the back key does not close the dialog; the cancel icon
            // dismisses it.
            dialog.setCancelable(false);
            return dialog;
        }

    }
}
