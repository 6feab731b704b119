/*
 * Sends the UTM campaign, source and medium values and the user id held in SdkPrefs to the server
 * as a form POST. start launches a coroutine on the main dispatcher, calls onStart, builds the
 * Retrofit service, reads the values and awaits the suspend call. onFinish runs afterwards whether
 * the request succeeded or failed.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.UtmUpdateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object UpdateUtmControl {

    private val className = "app.fennetia.sdk.control.UpdateUtmControl"

    fun start(
        activity: MainPageV4Activity,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?
    ): Job = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()

            val service = retrofit.create(Service::class.java)

            val utmCampaignName = SdkPrefs.getCampaignName(activity)
            val utmSourceName = SdkPrefs.getSourceName(activity)
            val utmMediumName = SdkPrefs.getMediumName(activity)
            val id = SdkPrefs.getUserId(activity)

            service.getResult(id, utmMediumName, utmCampaignName, utmSourceName)

        } catch (e: Exception) {
            ViewUtils.logException(Exception("$className start. ${e.message}"))
        } finally {
            onFinish?.run()
        }
    }

    private interface Service {
        @POST("user/update_utm_medium")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("user_id") id: Int,
            @Field("utm_medium") medium: String,
            @Field("utm_campaign") campaign: String,
            @Field("utm_source") source: String
        ): UtmUpdateResult
    }
}
