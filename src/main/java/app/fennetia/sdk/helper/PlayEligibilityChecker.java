package app.fennetia.sdk.helper;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.dialog.CashOutDialog;
import app.fennetia.sdk.dialog.InvitationDialog;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the cash-out dialog for a completed treasure when cashing out is possible.
 */
public final class PlayEligibilityChecker {
    private final MainPageV4Activity activity;

    public PlayEligibilityChecker(MainPageV4Activity mActivity) {
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");

        this.activity = mActivity;
    }

    /**
     * Returns true if the cash-out dialog for a completed treasure was shown.
     */
    public final boolean showPendingDialog() {
        if (!activity.hasValidTreasures()) {
            return false;
        }

        // Cashing out is allowed if either of these two checks passes.
        if (!SdkPrefs.isLuckyQuizUsApp(activity) && !ViewUtils.isCashOutAvailable(activity)) {
            return false;
        }
        final int completedIndex = activity.findCompletedTreasureIndex();
        // -1 means no completed treasure, so no dialog is built.
        if (completedIndex == -1) {
            return false;
        }
        InvitationDialog dialog = CashOutDialog.create(activity, completedIndex);
        // Returns whatever the dialog helper reports about showing the dialog.
        return activity.dialogHelper.showOrQueueDialog(dialog);
    }
}
