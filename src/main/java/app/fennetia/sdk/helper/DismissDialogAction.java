/*
 * Wraps the dismiss of a ProgressDialog as a no-argument Kotlin function, so ActionRunnable can
 * pass it as a control callback. invoke dismisses the dialog that was given to the constructor and
 * returns Unit.
 */
package app.fennetia.sdk.helper;

import android.app.ProgressDialog;

import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class DismissDialogAction extends FunctionReferenceImpl implements kotlin.jvm.functions.Function0
{
    @Override
    public Object invoke()
    {
        dismissDialog();
        return Unit.INSTANCE;
    }

    public final void dismissDialog()
    {
        ((ProgressDialog)receiver)
                .dismiss();
    }

    DismissDialogAction(ProgressDialog dialog)
    {
        // Passes arity 0 and the dialog as the bound receiver, which dismissDialog later casts
        // back.
        super(0, dialog, ProgressDialog.class,
                "dismiss", "dismiss()V", 0);
    }
}
