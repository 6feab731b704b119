package app.fennetia.sdk.fragment

import app.fennetia.sdk.control.Callback2

/**
 * Shared stateless callback whose run does nothing.
 */
private object NoOpTaskI : Callback2 {
    override fun run() {}
}
