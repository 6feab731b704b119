package app.fennetia.sdk.helper;

import android.app.ProgressDialog;

import kotlin.q;
import kotlin.v.c.j;

/**
 * Callback that dismisses the ProgressDialog given at construction. It is paired with
 * ShowDialogAction on the same dialog.
 */
final class DismissDialogAction extends j implements kotlin.v.b.a
{
    @Override
    public Object invoke()
    {
        dismissDialog();
        return q.a;
    }

    public final void dismissDialog()
    {
        ((ProgressDialog)b)
                .dismiss();
    }

    DismissDialogAction(ProgressDialog dialog)
    {
        super(0, dialog, (Class)(ProgressDialog.class),
                "dismiss", "dismiss()V", 0);
    }
}
