/*
 * Wraps a given content view in a platform Dialog. The view comes through the constructor or
 * setDialogView and is set as content in onCreate, which also stops touches outside from
 * cancelling the dialog. setupWindow removes the title and the window background, and it must run
 * before the content is set. The three closing methods all just dismiss.
 */
package app.fennetia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Dialog around a custom content view. The view is only put in when the dialog is created, so a
 * subclass can still request window features in its own onCreate.
 */
public class InvitationDialog extends Dialog {
    private View dialogView;

    public InvitationDialog(Context context) {
        super(context);
    }

    public InvitationDialog(Context context, View dialogView) {
        super(context);
        this.dialogView = dialogView;
    }

    public final void setDialogView(View dialogView) {
        this.dialogView = dialogView;
    }

    /**
     * No title and a transparent window, so only the content view shows.
     */
    public final void setupWindow() {
        // The platform throws if a window feature is requested after content is added, so this has
        // to run before setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public final void setupDialog() {
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no view the dialog has no content. onCreate runs only once, so a view given after
        // the first show is never put in.
        if (dialogView != null) {
            setContentView(dialogView);
        }
        setupDialog();
    }

    public final void dismissDialog() {
        dismiss();
    }

    public final void closeDialog() {
        dismiss();
    }

    public final void close() {
        dismiss();
    }
}
