/*
 * Requests the user's gem count and hands the parsed result to the activity, inside a main-thread
 * coroutine not bound to any lifecycle. onStart runs first, and onFinish runs in every case. A
 * failed request or a failed parse is only logged, so the activity callback is skipped.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.GetGemsNumberResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.POST

object GetGemsNumberControl {
    private val logTag: String = this::class.java.name

    fun start(activity: MainPageV4Activity, retrofit: Retrofit, onStart: ControlCallback?, onFinish: ControlCallback?): Job = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()
            val service = retrofit.create(Service::class.java)
            val result = service.getResult()
            activity.onGetGemsNumberResult(result)
        } catch (exception: Exception) {
            ViewUtils.logException(Exception("$logTag start. ${exception.message}"))
        } finally {
            onFinish?.run()
        }
    }

    private interface Service {
        /**
         * No body or fields are sent; the path alone selects the data.
         */
        @POST("giveaways_center/get_gems_num")
        suspend fun getResult(): GetGemsNumberResult
    }
}
