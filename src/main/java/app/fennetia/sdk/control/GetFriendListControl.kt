/*
 * Fetches the friend-mode list from the server and passes it to the activity's combat helper. The
 * work runs in a main-thread coroutine that is not tied to any lifecycle. onStart runs before the
 * request, and onFinish runs afterwards whether the call succeeded or threw.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.GetFriendListResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.POST

/**
 *   好友模式的列表
 */
object GetFriendListControl {
    private val logTag: String = this::class.java.name

    fun start(activity: MainPageV4Activity, retrofit: Retrofit, onStart: ControlCallback?, onFinish: ControlCallback?): Job = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()
            val service = retrofit.create(Service::class.java)
            val result = service.result()
            // Reached only when both the request and the parsing succeed; any exception skips this
            // step and is logged instead.
            activity.combatHelper.handleFriendListResult(result)
        } catch (exception: Exception) {
            ViewUtils.logException(Exception("$logTag start. ${exception.message}"))
        } finally {
            onFinish?.run()
        }
    }

    private interface Service {
        @POST("user/get_friends_list")
        suspend fun result(): GetFriendListResult
    }
}
