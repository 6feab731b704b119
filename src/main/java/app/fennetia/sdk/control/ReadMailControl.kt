/*
 * Marks one mail as read on the server and gives the answer, with the caller's list index, to the
 * activity's mail helper. The start callback, the suspend request and the hand-off run in order in
 * one global main-thread coroutine.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.ReadMailResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ReadMailControl {
    /**
     * The interface is private, so only this object builds the proxy, and its suspend function
     * lets Retrofit run the request off the main thread.
     */
    private interface Service {
        @POST("quiz/read_mail")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("mail_id") mail_id: Int
        ): ReadMailResult
    }

    private val className = ReadMailControl::class.java.name

    /**
     * Only mail_id is sent, and index goes to onMailRead alone. There is no error
     * callback: failures are reported and actionEnd still runs.
     */
    fun start(
        mainPageActivity: MainPageV4Activity,
        actionStart: ControlCallback?,
        actionEnd: ControlCallback?,
        mail_id: Int,
        index: Int
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            // This call sits inside the try, so an exception from the start callback is reported
            // like a request failure and the request is skipped.
            actionStart?.run()
            val retrofit = mainPageActivity.retrofit
            // A new service proxy is created on every call from the activity's Retrofit instance.
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(mail_id)
            // This runs on the main dispatcher, so the helper's work needs no thread switch.
            mainPageActivity.mailHelper.onMailRead(result, index)
        } catch(e: Exception) {
            ViewUtils.reportException(Exception("$className start. ${e.message}"))
        } finally {
            // Because the end callback sits in finally, a progress indicator opened by actionStart
            // also closes when the coroutine is cancelled.
            actionEnd?.run()
        }
    }

}
