/*
 * Adapts combat results with integer scores to CashOutDialog's float-score combat dialog, so both
 * callers get the same icons, title and message.
 */
package app.fennetia.sdk.dialog;

import android.app.Dialog;

import app.fennetia.sdk.MainPageV4Activity;

/**
 * The combat result as the question fragment asks for it, with whole-number scores; the dialog is
 * CashOutDialog's.
 */
public final class CombatResultDialog {

    private CombatResultDialog() {
    }

    public static Dialog create(MainPageV4Activity activity, boolean isWinner, int userCorrect, int userTime, int userEntries,
                                String friendNickname, int friendCorrect, int friendTime, int friendEntries,
                                String date, int scoreCurrent, int scoreDiff, int rankCurrent, int rankDiff) {
        // The int scores widen to float implicitly, so 1500 becomes 1500.0; values above 16777216
        // can round to a nearby float.
        return CashOutDialog.createCombatResultDialog(activity, isWinner, userCorrect, userTime, userEntries,
                friendNickname, friendCorrect, friendTime, friendEntries, date, scoreCurrent, scoreDiff, rankCurrent, rankDiff);
    }
}
