/*
 * Creates a non-cancelable ProgressDialog in the SDK's dialog style; the caller must show and
 * dismiss it.
 */
package app.fennetia.sdk.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import app.fennetia.sdk.StyleIds;

public class ProgressDialogFactory {
    public static ProgressDialog create(Context context) {
        ProgressDialog dialog = new ProgressDialog(context, StyleIds.dialogStyle);
        dialog.setCancelable(false);

        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        return dialog;
    }
}
