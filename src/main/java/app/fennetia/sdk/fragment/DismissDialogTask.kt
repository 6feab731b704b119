/*
 * Dismisses the given ProgressDialog when run, but only if its step is 4.
 */
package app.fennetia.sdk.fragment

import android.app.ProgressDialog

import app.fennetia.sdk.control.ControlCallback

private class DismissDialogTask(private val step: Int, private val dialog: ProgressDialog) : ControlCallback {
    override fun run() {
        if (step == 4) {
            dialog.dismiss()
        }
    }
}
