/*
 * Asks the server to start the contest with the given id and hands the parsed response to the
 * contest fragment. The request runs in a main-dispatcher coroutine between the optional start and
 * finish callbacks. There is no retry, and an exception is only reported, so the fragment gets no
 * callback on failure.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.ContestFragment
import app.fennetia.sdk.result.ContestStartResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ContestStartControl {
    private val TAG = ContestStartControl::class.java.name
    private interface Service {
        @POST("quiz/start_contest")
        @FormUrlEncoded
        suspend fun getResult(@Field("contest_id") contest_id: Int): ContestStartResult
    }

    fun start(
        fragment: ContestFragment,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        contest_id: Int,
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(contest_id)
            fragment.onContestStartResult(result)
        } catch (ex: Exception) {
            ViewUtils.reportException(Exception("$TAG start. ${ex.message}"))
        } finally {
            // Runs after either outcome, including when onStart itself threw.
            onFinish?.run()
        }
    }
}
