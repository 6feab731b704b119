package app.fennetia.sdk.control

import android.widget.Toast
import app.fennetia.sdk.ResourceIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.OpenTreasureFragment
import app.fennetia.sdk.result.OpenTreasureResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object OpenTreasureControl {

    private val LOG_TAG = "app.fennetia.sdk.control.OpenTreasureControl"

    fun start(
            fragment: OpenTreasureFragment,
            retrofit: Retrofit, onStart: ControlCallback?,
            onFinish: ControlCallback?,
            treasureIndex: Int,
            bagIndex: Int
    ): Job
    {
        // Launched on the main dispatcher so that onStart, onFinish, the fragment
        // handler and the toast can touch views directly. Retrofit runs the suspend call's network
        // work off the main thread.
        return GlobalScope.launch(Dispatchers.Main)
        {
            try
            {
                onStart?.run()
                val service = retrofit.create(Service::class.java)
                val result = service.getResult(treasureIndex, bagIndex)
                fragment.handleResult(result)
            }
            catch (exception: Exception)
            {
                // Any failure, such as an HTTP error, a parse error or onStart throwing,
                // skips handleResult. The failure is reported and shown as a long toast.
                ViewUtils.reportException(Exception(LOG_TAG + " start. " + exception.message))
                Toast.makeText(fragment.mActivity, fragment.mActivity.resources.getString(ResourceIds.errorMessage), Toast.LENGTH_LONG).show()
            }
            finally
            {
                // Runs on success, failure and cancellation, so it can undo whatever onStart
                // set up.
                onFinish?.run()
            }
        }
    }

    private interface Service
    {
        @POST("quiz/open_treasure_chest")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("chest_type") chestType: Int,
            @Field("treasure_bag_index") treasureBagIndex: Int
        ): OpenTreasureResult
    }
}
