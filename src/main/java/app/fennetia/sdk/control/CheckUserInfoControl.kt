/*
 * Posts an integer user_info code to user/check_user_info and passes both that code and the
 * CheckUserInfoResult to the caller's processResult. The Retrofit instance comes from
 * activity.retrofit rather than from a parameter. The coroutine runs on Dispatchers.IO, so
 * processResult is called off the main thread. On any exception the error is logged and a short
 * toast is posted to the UI thread, and onFinish runs in finally either way.
 */
package app.fennetia.sdk.control

import android.widget.Toast
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ResourceIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.CheckUserInfoResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object CheckUserInfoControl {
    private val className = "app.fennetia.sdk.control.CheckUserInfoControl"

    private interface Service {
        @FormUrlEncoded
        @POST("user/check_user_info")
        suspend fun getResult(@Field("user_info") userInfo: Int): CheckUserInfoResult
    }

    fun start(
        activity: MainPageV4Activity,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        userInfo: Int,
        processResult: (Int, CheckUserInfoResult) -> Unit
    ): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                onStart?.run()
                val service = activity.retrofit.create(Service::class.java)
                val result = service.getResult(userInfo)
                // An exception thrown inside processResult is also caught below, so it is logged
                // and shows the request-failed toast as well.
                processResult(userInfo, result)
            } catch (e: Exception) {
                ViewUtils.logException(Exception("$className start. ${e.message}"))
                // Only failures show a message here, on the UI thread; on success any user feedback
                // is left to processResult.
                activity.runOnUiThread { Toast.makeText(activity, activity.getString(ResourceIds.requestFailedMessage), Toast.LENGTH_SHORT).show() }
            } finally {
                onFinish?.run()
            }
        }
    }
}
