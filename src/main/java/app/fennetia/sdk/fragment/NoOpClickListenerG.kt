/*
 * A singleton click listener that ignores every click it receives.
 */
package app.fennetia.sdk.fragment

import android.view.View

private object NoOpClickListenerG : View.OnClickListener {
    override fun onClick(v: View) {}
}
