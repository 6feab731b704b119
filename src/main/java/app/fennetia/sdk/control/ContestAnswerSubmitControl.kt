/*
 * Sends one answer choice for a contest question to the server as a form POST and hands the parsed
 * result to the contest fragment. The request runs in a coroutine on the main dispatcher, between
 * the optional start and finish callbacks. Any exception is reported rather than rethrown, and the
 * finish callback runs whether or not the request succeeded.
 */
package app.fennetia.sdk.control

import android.util.Log

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.ContestFragment
import app.fennetia.sdk.result.ContestAnswerResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ContestAnswerSubmitControl {
    private val TAG = ContestAnswerSubmitControl::class.java.name
    private interface Service {
        @POST("quiz/submit_contest_answer")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("contest_id") contest_id: Int,
            @Field("question_id") question_id: Int,
            @Field("choice") choice: String,
        ): ContestAnswerResult
    }

    fun start(
        fragment: ContestFragment,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        contest_id: Int,
        question_id: Int,
        choice: String,
    ) = GlobalScope.launch(Dispatchers.Main) {
        Log.d(TAG, "ContestAnswerSubmitControl.start")
        try {
            onStart?.run()
            // A new service proxy is built from the given Retrofit instance on each call, and the
            // relative path is resolved against that instance's base URL.
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(contest_id, question_id, choice)
            // Runs on the main thread, so the fragment can touch its views; it is skipped when the
            // request throws.
            fragment.onContestAnswerResult(result)
        } catch (ex: Exception) {
            ViewUtils.reportException(Exception("$TAG start. ${ex.message}"))
        } finally {
            onFinish?.run()
        }
    }
}
