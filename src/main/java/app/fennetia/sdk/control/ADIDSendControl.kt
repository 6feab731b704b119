/*
 * Sends the given adid string as a form field to the user/update_adid endpoint on a Dispatchers.IO
 * coroutine and discards the parsed ADIDResult. onStart runs first inside the coroutine, and
 * onFinish runs in finally, so it fires after both success and a logged failure.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.ADIDResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ADIDSendControl {
    private val className = "app.fennetia.sdk.control.ADIDSendControl"

    private interface Service {
        @FormUrlEncoded
        @POST("user/update_adid")
        suspend fun getResult(@Field("adid") adid: String): ADIDResult
    }

    fun start(
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        adid: String
    ): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                onStart?.run()
                val service = retrofit.create(Service::class.java)
                service.getResult(adid)
            } catch (e: Exception) {
                // Failures are only logged, with the class name prepended to the message, and
                // nothing is thrown out of the coroutine.
                ViewUtils.logException(Exception("$className start. ${e.message}"))
            } finally {
                onFinish?.run()
            }
        }
    }
}
