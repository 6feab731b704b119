/*
 * Reports a rewarded-video outcome to the server and passes the reply to the quiz fragment. start
 * runs in a global coroutine on the main thread. It calls onStart, sends a form-encoded POST with
 * vid_type and price, and then calls the fragment's handler. onFinish runs in finally, after
 * success or failure.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.QuizFragment
import app.fennetia.sdk.result.QuizGetRewardResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object QuizGetRewardControl {
    private val className = QuizGetRewardControl::class.java.canonicalName

    fun start(
        fragment: QuizFragment,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?, vid_type: Int, price: Float
    ): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                onStart?.run()

                val service = retrofit.create(Service::class.java)
                // Both arguments travel as form fields. A failing request or unparseable body
                // lands in the catch, which skips the fragment handler and only reports the error.
                val result = service.getResult(vid_type, price)

                fragment.handleQuizRewardResult(result)
            } catch (e: Exception) {
                ViewUtils.reportException(Exception(
                    className + " start. " + e.message))
            } finally {
                onFinish?.run()
            }
        }
    }

    private interface Service {
        @FormUrlEncoded
        @POST("rewarded_video/back_rewarded_video_log")
        suspend fun getResult(@Field("vid_type") vid_type: Int,
                              @Field("price") price: Float): QuizGetRewardResult
    }
}
