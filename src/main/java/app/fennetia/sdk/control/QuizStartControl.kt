/*
 * Sends a form-encoded POST with the level id on a main-dispatcher coroutine and hands the decoded
 * QuizStartResult to the quiz fragment. Any exception is wrapped with the class name and reported
 * instead of rethrown, and actionEnd runs on both paths.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.QuizFragment
import app.fennetia.sdk.result.QuizStartResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object QuizStartControl {
    private interface Service {
        @POST("quiz/start_quiz")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("level_id") level_id: Int
        ): QuizStartResult
    }

    private val className = QuizStartControl::class.java.name

    fun start(
        fragment: QuizFragment,
        retrofit: Retrofit,
        actionStart: ControlCallback?,
        actionEnd: ControlCallback?,
        level_id: Int
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            Log.d(className, "start")
            actionStart?.run()
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(level_id)
            Log.d(className, "result status = ${result.status}")
            fragment.processStartResult(result)
        } catch(e: Exception) {
            // The wrapper carries only the message text, so the original stack trace does not
            // reach reportException.
            ViewUtils.reportException(Exception("$className start. ${e.message}"))
        } finally {
            actionEnd?.run()
        }
    }

}
