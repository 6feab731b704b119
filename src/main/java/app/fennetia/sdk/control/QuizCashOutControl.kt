/*
 * Sends a cash-out request with the user's name, street address, phone, zip and mail to the server
 * and passes the reply to the quiz fragment. start launches a main-thread coroutine that runs
 * onStart, posts the six values as form fields and then calls handleCashOutResult, and onFinish
 * runs afterwards whatever happened.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.QuizFragment
import app.fennetia.sdk.result.CashOutResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object QuizCashOutControl {

    private val LOG_TAG = "app.fennetia.sdk.control.QuizCashOutControl"

    /**
     * The returned Job runs in GlobalScope, so it outlives the fragment unless the caller cancels
     * it.
     */
    fun start(
            fragment: QuizFragment,
            retrofit: Retrofit, onStart: ControlCallback?,
            onFinish: ControlCallback?,
            cashOutNum: Int,
            fullName: String,
            streetAddress: String,
            phone: String,
            zip: String,
            mail: String
    ): Job {
        // Runs on the main dispatcher so that onStart, onFinish and handleCashOutResult can update
        // views directly.
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                onStart?.run()
                val service = retrofit.create(Service::class.java)
                // Arguments are positional, so their order must match the Service parameters.
                // Swapping two String values such as phone and zip would still compile but send
                // each one under the other's field name.
                val result = service.getResult(cashOutNum, fullName, streetAddress,
                    phone, zip, mail)
                fragment.handleCashOutResult(result)
            } catch (exception: Exception) {
                // On failure handleCashOutResult is never called. The only signal the fragment
                // gets is onFinish.
                ViewUtils.reportException(Exception(LOG_TAG + " start. " + exception.message))
            } finally {
                // Runs in every case, including when onStart threw.
                onFinish?.run()
            }
        }
    }

    private interface Service {
        @POST("quiz/cash_out")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("cash_out_num") cashOutNum: Int,
            @Field("full_name") fullName: String,
            @Field("street_address") streetAddress: String,
            @Field("phone") phone: String,
            @Field("zip") zip: String,
            @Field("mail") mail: String
        ): CashOutResult
    }

}
