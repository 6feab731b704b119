/*
 * Base for the commonlib dialogs: a subclass builds and shows its dialog in show() and stores it
 * in dialog. dismissDialog() then closes it, but only while it is showing, and does nothing if
 * none was built.
 */
package com.synelix.commonlib;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the commonlib's dialogs: a subclass builds the dialog in show() and keeps it here.
 */
abstract class DialogDisplayer {
    Dialog dialog;

    abstract void show(Context context, CommonUtils.LinkActionHandler handler);

    void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
