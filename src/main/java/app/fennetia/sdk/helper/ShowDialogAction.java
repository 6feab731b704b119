/*
 * Wraps the show of a ProgressDialog as a no-argument Kotlin function, so ActionRunnable can pass
 * it as a control callback. invoke shows the dialog that was given to the constructor and returns
 * Unit.
 */
package app.fennetia.sdk.helper;

import android.app.ProgressDialog;

import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class ShowDialogAction extends FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    @Override
    public Object invoke()
    {
        showDialog();
        return Unit.INSTANCE;
    }

    public final void showDialog()
    {
        ((ProgressDialog)receiver)
                .show();
    }

    ShowDialogAction(ProgressDialog dialog)
    {
        // Passes arity 0 and the dialog as the bound receiver, which showDialog later casts back.
        super(0, dialog, ProgressDialog.class,
                "show", "show()V", 0);
    }
}
