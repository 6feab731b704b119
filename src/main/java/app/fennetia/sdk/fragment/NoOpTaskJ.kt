/*
 * A singleton ControlCallback whose run does nothing when it is called.
 */
package app.fennetia.sdk.fragment

import app.fennetia.sdk.control.ControlCallback

private object NoOpTaskJ : ControlCallback {
    override fun run() {}
}
