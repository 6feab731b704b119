/*
 * Fetches the cash-out history from the server and hands it to a fragment. start launches a global
 * coroutine on the main thread that calls onStart, awaits a POST with no body fields, and passes
 * the parsed result to the fragment. onFinish runs in finally, so it follows success and failure
 * alike.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.CashOutHistoryFragment
import app.fennetia.sdk.result.CashOutHistoryResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.POST

object QuizGetCashOutHistoryControl {
    private val className = QuizGetCashOutHistoryControl::class.java.canonicalName

    fun start(
        fragment: CashOutHistoryFragment,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?
    ): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                onStart?.run()

                val service = retrofit.create(Service::class.java)
                // This suspend call pauses without blocking the main thread. A network or parse
                // failure is reported with the class name instead of reaching the fragment.
                val result = service.result()

                fragment.handleResult(result)
            } catch (e: Exception) {
                ViewUtils.reportException(Exception(
                    className + " start. " + e.message))
            } finally {
                onFinish?.run()
            }
        }
    }

    private interface Service {
        @POST("quiz/get_cash_out_history")
        suspend fun result(): CashOutHistoryResult
    }
}
