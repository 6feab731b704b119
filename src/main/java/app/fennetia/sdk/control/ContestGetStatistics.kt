/*
 * Fetches answer statistics for one contest question and passes them to the contest fragment,
 * retrying requests that fail. On an exception, start reports it and calls restart, which launches
 * a fresh start coroutine with no start or finish callbacks but the same onFailure. Once the
 * retries run out, onFailure runs instead. The retry count lives in the object, so overlapping
 * requests share it.
 */
package app.fennetia.sdk.control

import android.util.Log

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.ContestFragment
import app.fennetia.sdk.result.ContestGetStatisticsResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ContestGetStatistics {
    private val TAG = ContestGetStatistics::class.java.name
    // Shared by all requests; a success or the last failure of a request sets it back to 0
    private  var retryCount = 0
    private interface Service {
        @POST("quiz/get_contest_statistics")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("contest_id") contest_id: Int,
            @Field("question_id") question_id: Int,
        ): ContestGetStatisticsResult
    }

    private fun restart(
        fragment: ContestFragment,
        retrofit: Retrofit,
        onFailure: ControlCallback?,
        contest_id: Int,
        question_id: Int) {
        Log.d(TAG, "restart")
        start(fragment, retrofit, null, null, onFailure, contest_id, question_id)
    }

    /**
     * Returns the launched Job at once. Each retry is a separate coroutine, so the first call's
     * onFinish runs when its own attempt ends, before any retry has finished.
     */
    fun start(
        fragment: ContestFragment,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        onFailure: ControlCallback?,
        contest_id: Int,
        question_id: Int,
    ) = GlobalScope.launch(Dispatchers.Main) {
        Log.d(TAG, "start")
        try {
            onStart?.run()
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(contest_id, question_id)
            fragment.onContestStatisticsResult(result)
            // Reset only after the fragment has handled the result; an exception thrown by the
            // fragment counts as a failed request and is retried.
            retryCount = 0
        } catch (ex: Exception) {
            ViewUtils.reportException(Exception("$TAG start. ${ex.message}"))
            // This allows three retries per request. Counts 0, 1 and 2 pass, and the failure after
            // them goes to onFailure.
            if(retryCount <= 2) {
                retryCount++
                restart(fragment, retrofit, onFailure, contest_id, question_id )
            } else {
                // Reset before onFailure so the next request starts with all three retries.
                retryCount = 0
                onFailure?.run()
            }
        } finally {
            onFinish?.run()
        }
    }
}
