/*
 * Posts friend_user_code to user/add_friend and hands the AddFriendResult to the activity's
 * onAddFriendResult. The coroutine runs on Dispatchers.Main, and the suspending Retrofit call
 * waits without blocking that thread. onStart and onFinish bracket the work, with onFinish in
 * finally so it runs after success or a logged failure.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.AddFriendResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object AddFriendControl {
    private val className = "app.fennetia.sdk.control.AddFriendControl"

    private interface Service {
        @FormUrlEncoded
        @POST("user/add_friend")
        suspend fun getResult(@Field("friend_user_code") userCode: String): AddFriendResult
    }

    fun start(
        activity: MainPageV4Activity,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        friendUserCode: String
    ): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                onStart?.run()
                val service = retrofit.create(Service::class.java)
                val result = service.getResult(friendUserCode)
                // Called on the main thread, where the activity shows the outcome.
                activity.onAddFriendResult(result)
            } catch (e: Exception) {
                // On any exception, including one thrown by onAddFriendResult itself, the error is
                // only logged, so the activity gets no result call and learns of the end only
                // through onFinish.
                ViewUtils.logException(Exception("$className start. ${e.message}"))
            } finally {
                onFinish?.run()
            }
        }
    }
}
