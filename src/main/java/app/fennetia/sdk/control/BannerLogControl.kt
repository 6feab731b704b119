/*
 * Fires a one-off banner price log on a global main-thread coroutine and only logs failures,
 * tagged with this object's class name.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit

object BannerLogControl {
    private val logTag: String = this::class.java.name

    /**
     * Sends a banner impression's price; the result is not used.
     */
    fun start(retrofit: Retrofit, price: Float): Job = GlobalScope.launch(Dispatchers.Main) {
        // The returned Job lets a caller cancel the request; GlobalScope ties the work to no
        // screen, and Retrofit's suspend call keeps the network work off the main thread.
        try {
            val service = retrofit.create(BannerLogService::class.java)
            service.getResult(price)
        } catch (exception: Exception) {
            // A non-2xx answer surfaces here as an exception from the suspend call, so it is
            // logged like a network failure.
            ViewUtils.logException(Exception("$logTag start. ${exception.message}"))
        }
    }
}
