/*
 * Posts a single integer user_info field on the main dispatcher and gives the decoded result to
 * the caller's processResult lambda rather than to a fixed screen. Unlike the ranking control,
 * there is no error callback: failures are only reported, and actionEnd still runs.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.UpdateUserInfoResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object UpdateUserInfoControl {
    private interface Service {
        @POST("user/update_user_info")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("user_info") user_info: Int
        ): UpdateUserInfoResult
    }

    private val className = UpdateUserInfoControl::class.java.name

    fun start(
        mainPageActivity: MainPageV4Activity,
        actionStart: ControlCallback?,
        actionEnd: ControlCallback?,
        user_info: Int,
        processResult: (UpdateUserInfoResult) -> Unit
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            actionStart?.run()
            val retrofit = mainPageActivity.retrofit
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(user_info)
            // processResult runs inside the try, so an exception it throws is reported the same
            // way as a network failure.
            processResult(result)
        } catch(e: Exception) {
            ViewUtils.reportException(Exception("$className start. ${e.message}"))
        } finally {
            actionEnd?.run()
        }
    }

}
