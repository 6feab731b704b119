/*
 * Keeps the promotion code offer received from the login/register result, shows it as a dialog,
 * submits it to the server and handles the server's reply. applyPromotionCode fills the shared
 * fields, and showDialog and enterCode do nothing until that has set available to true.
 * handleEnterResult closes the dialog kept by showDialog. On success it clears all state through
 * reset, so later showDialog and enterCode calls are no-ops until applyPromotionCode runs again.
 */
package app.fennetia.sdk.helper;

import android.content.DialogInterface;
import android.widget.Toast;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.control.ControlCallback;
import app.fennetia.sdk.control.PromotionCodeEnterControl;
import app.fennetia.sdk.dialog.InvitationDialog;
import app.fennetia.sdk.dialog.QuizDialogHelper;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.result.LoginRegisterConnectResult;
import app.fennetia.sdk.result.PromotionCodeEnterResult;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Retrofit;

/**
 * Holds the promotion code state and its operations for MainPageV4Activity.
 */
public final class PromotionCodeHandler {

    private boolean available;
    private String promotionCode = "";
    /**
     * Starts at 1, but reset sets it to 0. It is only sent to the server while available is true.
     */
    private int availableCodeId = 1;
    private int earnedGem;
    private float earnedDollar;

    private final MainPageV4Activity activity;
    /**
     * The dialog last built by showDialog. It is closed on a successful entry and cleared to null
     * by the dismiss listener set up in handleEnterResult.
     */
    private InvitationDialog dialog;

    public PromotionCodeHandler(MainPageV4Activity mActivity) {
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");

        this.activity = mActivity;
    }

    public final boolean isAvailable() {
        return available;
    }

    public final void handleEnterResult(PromotionCodeEnterResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // Only a status exactly equal to "SUCCESS" counts. A null or any other status shows the
        // error toast and leaves the code state untouched, so the user can try again.
        if (result.getStatus() != null && Intrinsics.areEqual(result.getStatus(), "SUCCESS")) {
            // Stores the gem and dollar balances returned by the server before any UI is
            // refreshed.
            SdkPrefs.setQuizGem(activity, result.getUser_items().getGem());
            SdkPrefs.setQuizDollar(activity, result.getUser_items().getDollar());

            // Attached to the dialog before close() is called, so that a dismissal caused by
            // close() switches to the quiz tab, forces a refresh of the quiz data and drops the
            // dialog reference.
            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    activity.selectQuizTab();
                    activity.homeFragment.refreshQuizData(true, true);
                    dialog = null;
                }
            };

            // When no dialog was ever shown, dialog is null. Then neither the listener nor close()
            // runs, so no tab switch or refresh happens here, but reset still does.
            InvitationDialog invitationDialog = dialog;
            if (invitationDialog != null) {
                invitationDialog.setOnDismissListener(onDismissListener);
            }
            InvitationDialog invitationDialog2 = dialog;
            if (invitationDialog2 != null) {
                invitationDialog2.close();
            }
            reset();
        } else {
            Toast.makeText(activity, activity.getString(ResourceIds.promotionCodeError), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears every field so isAvailable returns false. It then refreshes the individual fragment
     * so that screen stops offering the code.
     */
    private final void reset() {
        available = false;
        promotionCode = "";
        availableCodeId = 0;
        earnedGem = 0;
        earnedDollar = 0.0f;
        activity.individualFragment.refresh();
    }

    /**
     * The before and after callbacks are passed straight to PromotionCodeEnterControl together
     * with the stored code and id. The server reply is expected to come back through
     * handleEnterResult.
     */
    public final void enterCode(ControlCallback before, ControlCallback after) {
        if (!isAvailable()) {
            return;
        }
        Retrofit retrofit = activity.getRetrofit();
        Intrinsics.checkNotNullExpressionValue(retrofit, "mActivity.retrofit");
        PromotionCodeEnterControl.INSTANCE.start(activity, retrofit, before, after, promotionCode, availableCodeId);
    }

    public final boolean showDialog() {
        if (!isAvailable()) {
            return false;
        }
        // The reference is kept even when the helper only queues the dialog, so a later successful
        // entry can still close it.
        dialog = QuizDialogHelper.Companion.createPromoCodeDialog(activity, promotionCode, earnedGem, earnedDollar);
        return activity.dialogHelper.showOrQueueDialog(dialog);
    }

    /**
     * A null argument keeps the previous state. Otherwise all five fields are overwritten,
     * including available, which may become false. The parameter shadows the field, hence the
     * explicit this.
     */
    public final void applyPromotionCode(LoginRegisterConnectResult.PromotionCode promotionCode) {
        if (promotionCode == null) {
            return;
        }
        this.available = promotionCode.getAvailable();
        this.promotionCode = promotionCode.getPromotion_code();
        this.availableCodeId = promotionCode.getAvailable_code_id();
        this.earnedGem = promotionCode.getEarnings().getGem();
        this.earnedDollar = promotionCode.getEarnings().getDollar();
    }
}
