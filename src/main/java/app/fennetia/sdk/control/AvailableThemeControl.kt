/*
 * Requests the available themes with an empty POST to user/get_available_themes and passes the
 * AvailableThemeResult to the fragment's showAvailableThemes. Everything runs on Dispatchers.IO,
 * so showAvailableThemes is invoked off the main thread. onStart runs first, and onFinish always
 * runs last from finally.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.IndividualPageV4Fragment
import app.fennetia.sdk.result.AvailableThemeResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.POST

object AvailableThemeControl {
    private val className = "app.fennetia.sdk.control.AvailableThemeControl"

    private interface Service {
        @POST("user/get_available_themes")
        suspend fun result(): AvailableThemeResult
    }

    fun start(
        fragment: IndividualPageV4Fragment,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?
    ): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                onStart?.run()
                val service = retrofit.create(Service::class.java)
                val result = service.result()
                fragment.showAvailableThemes(result)
            } catch (e: Exception) {
                // A failed request and a throw from showAvailableThemes both end here and are only
                // logged, so the fragment receives no result.
                ViewUtils.logException(Exception("$className start. ${e.message}"))
            } finally {
                onFinish?.run()
            }
        }
    }
}
