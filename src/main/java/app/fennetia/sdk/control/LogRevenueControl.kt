/*
 * Sends one ad-revenue event as JSON to a collection endpoint. It builds its own Retrofit instance
 * rather than taking one from the caller. The coroutine starts on the main thread, and the request
 * suspends instead of blocking it. onFinish follows onStart in every case. Failures are only
 * logged, so the caller learns nothing about the outcome beyond onFinish running.
 */
package app.fennetia.sdk.control

import android.content.Context
import app.fennetia.sdk.ViewUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

object LogRevenueControl {
    private val logTag: String = this::class.java.name

    fun start(context: Context, appInstanceId: String, revenue: Float, onStart: ControlCallback?, onFinish: ControlCallback?): Job = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()
            val service = ApiClient().getDefaultRetrofit().create(Service::class.java)
            // One "Total_Ads_Revenue_001" event carrying the revenue in USD
            val body = JsonObject().apply {
                addProperty("app_instance_id", appInstanceId)
                add("events", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("name","Total_Ads_Revenue_001")
                        add("params", JsonObject().apply {
                            addProperty("currency", "USD")
                            // The Float is written as a JSON number, so a revenue of 0.25f gives
                            // "value":0.25.
                            addProperty("value", revenue)
                        })
                    })
                })
            }
            // The returned Response is not inspected. With Response as the return type, Retrofit
            // returns non-2xx statuses instead of throwing, so only transport or conversion errors
            // reach the catch block.
            service.logEventBody(body)
        } catch (exception: Exception) {
            ViewUtils.logException(Exception("$logTag start. ${exception.message}"))
        } finally {
            onFinish?.run()
        }
    }

    private interface Service {
        /**
         * The query parameters are fixed in the relative path and are appended to the base URL of
         * the default Retrofit instance.
         */
        @Headers("Content-Type: application/json", "Accept: charset=utf-8")
        @POST("collect?api_secret=API_SECRET_PLACEHOLDER&firebase_app_id=FIREBASE_APP_ID_PLACEHOLDER")
        suspend fun logEventBody(@Body body: JsonObject): Response<Unit>

        @Headers("Content-Type: application/json", "Accept: charset=utf-8")
        @POST("collect?api_secret=API_SECRET_PLACEHOLDER&firebase_app_id=FIREBASE_APP_ID_PLACEHOLDER")
        suspend fun logEventBodyForDebugURL(@Body body: JsonObject): Any
    }
}
