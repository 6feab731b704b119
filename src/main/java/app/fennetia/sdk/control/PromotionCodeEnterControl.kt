/*
 * Sends an entered promotion code and an available code id to the server as a form POST and hands
 * the parsed response to the activity's promotion helper. start launches one coroutine on the main
 * thread that calls onStart, builds the Retrofit service, suspends on the request and then passes
 * the result on, and onFinish always closes the run. Failures are only reported, so the helper
 * sees nothing when a request fails.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.PromotionCodeEnterResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object PromotionCodeEnterControl {

    /**
     * Derived from the class, giving "app.fennetia.sdk.control.PromotionCodeEnterControl".
     */
    private val LOG_TAG = PromotionCodeEnterControl::class.java.name

    /**
     * Returns the launched Job, which belongs to GlobalScope rather than to the activity, so it
     * keeps running unless the caller cancels it.
     */
    fun start(
            activity: MainPageV4Activity,
            retrofit: Retrofit, onStart: ControlCallback?,
            onFinish: ControlCallback?,
            promotionCode: String,
            availableCodeId: Int
    ): Job {
        // Runs on the main dispatcher so that onStart, onFinish and the promotion helper can update
        // views directly.
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                onStart?.run()
                val service = retrofit.create(Service::class.java)
                val result = service.getResult(promotionCode, availableCodeId)
                activity.promotionHelper.handleEnterResult(result)
            } catch (exception: Exception) {
                ViewUtils.reportException(Exception(LOG_TAG + " start. " + exception.message))
            } finally {
                // Runs in every case, including when onStart itself threw.
                onFinish?.run()
            }
        }
    }

    private interface Service {

        @POST("free_gift/enter_user_promotion_code")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("promotion_code") promotionCode: String,
            @Field("available_code_id") availableCodeId: Int
        ): PromotionCodeEnterResult
    }
}
