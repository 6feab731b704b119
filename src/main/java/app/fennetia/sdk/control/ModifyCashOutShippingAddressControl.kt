/*
 * Submits a shipping address for one cash-out record as a form-encoded POST and tells the user the
 * outcome with a short toast. The coroutine runs on the main thread, so the toasts are shown
 * directly. onStart comes before the request, and onFinish comes after it in every case. An
 * exception shows no toast and only writes a log entry.
 */
package app.fennetia.sdk.control

import android.widget.Toast
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ResourceIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.ModifyCashOutShippingAddressResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ModifyCashOutShippingAddressControl {

    private val logTag: String = this::class.java.name

    fun start(activity: MainPageV4Activity, retrofit: Retrofit, onStart: ControlCallback?, onFinish: ControlCallback?,
              cashOutHistoryId : Int, fullName : String, streetAddress: String,
              phone: String, zip: String, mail: String): Job = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(cashOutHistoryId, fullName, streetAddress, phone, zip, mail)
            // Only the exact string "SUCCESS" counts as success. Any other status value, including
            // a different letter case, shows the generic error message instead.
            if(result.status == "SUCCESS") {
                Toast.makeText(activity, "Success",Toast.LENGTH_SHORT).show()
            }else{
                Toast.makeText(activity,activity.getString(ResourceIds.errorMessage),Toast.LENGTH_SHORT).show()
            }
        } catch (exception: Exception) {
            ViewUtils.logException(Exception("$logTag start. ${exception.message}"))
        } finally {
            onFinish?.run()
        }
    }

    private interface Service {
        /**
         * Each parameter becomes a form field under its annotated name. The Int id is sent as
         * decimal text, so 42 becomes cash_out_history_id=42, and string values are URL-encoded.
         */
        @FormUrlEncoded
        @POST("quiz/update_cash_out_shipping_address")
        suspend fun getResult(@Field("cash_out_history_id") cashOutHistoryId : Int, @Field("full_name") fullName: String, @Field("street_address") streetAddress: String,
                      @Field("phone") phone: String, @Field("zip") zip: String, @Field("mail") mail: String ): ModifyCashOutShippingAddressResult
    }
}
