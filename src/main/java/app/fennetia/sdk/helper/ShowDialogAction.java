package app.fennetia.sdk.helper;

import android.app.ProgressDialog;

import kotlin.q;
import kotlin.v.c.j;

/**
 * Callback that shows the ProgressDialog given at construction. It is paired with
 * DismissDialogAction on the same dialog.
 */
final class ShowDialogAction extends j implements kotlin.v.b.a {
    @Override
    public Object invoke()
    {
        showDialog();
        return q.a;
    }

    public final void showDialog()
    {
        ((ProgressDialog)b)
                .show();
    }

    ShowDialogAction(ProgressDialog dialog)
    {
        super(0, dialog, (Class)(ProgressDialog.class),
                "show", "show()V", 0);
    }
}
