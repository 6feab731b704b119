/*
 * Requests contest history from the server, sending the given start value as a form field, and
 * passes the parsed result to the history list fragment. The request runs in a main-dispatcher
 * coroutine between the optional start and finish callbacks. Failures are only reported, so the
 * fragment gets no call when the request fails.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.ContestHistoryListFragment
import app.fennetia.sdk.result.ContestGetHistoryResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ContestGetHistoryControl {
    private val TAG = ContestGetHistoryControl::class.java.name
    private interface Service {
        @POST("quiz/get_contest_history")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("start") start: Int,
        ): ContestGetHistoryResult
    }

    fun start(
        fragment: ContestHistoryListFragment,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        start: Int,
    ) = GlobalScope.launch(Dispatchers.Main) {
        // onStart runs inside the try, so an exception it throws is reported and onFinish still
        // runs.
        try {
            onStart?.run()
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(start)
            fragment.onHistoryLoaded(result)
        } catch (ex: Exception) {
            ViewUtils.reportException(Exception("$TAG start. ${ex.message}"))
        } finally {
            // Runs after a success or a reported failure, so it can end whatever onStart began.
            onFinish?.run()
        }
    }
}
