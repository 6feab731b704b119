/*
 * Posts a Twitter auth token and secret, together with the app version code, an is_ios flag and
 * the package name, to the twitter_connect_v4 endpoint as form fields, and hands the decoded
 * answer to IndividualPageV4Fragment. start runs on the main dispatcher and calls onStart before
 * the request. onFinish runs in the finally block on every path, including failures and
 * cancellation of the returned Job.
 */
package app.fennetia.sdk.control

import android.app.Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.IndividualPageV4Fragment
import app.fennetia.sdk.result.UserTwitterConnectV4Result
import com.twitter.sdk.android.core.TwitterAuthToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object UserTwitterConnectV4Control {

    private val className = "app.fennetia.sdk.control.UserTwitterConnectV4Control"

    fun start(
        activity: Activity?,
        fragment: IndividualPageV4Fragment,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        authToken: TwitterAuthToken
    ): Job = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()

            val service = retrofit.create(Service::class.java)

            val token = authToken.token
            val secret = authToken.secret

            val version = ViewUtils.getVersionCode()
            // Sent as false on every call made from this code.
            val isIos = false

            val packageName = ViewUtils.getPackageName(activity)
            val result = service.getResult(token, secret, version, isIos, packageName)

            // Reached only when the request returns normally; on an exception the fragment
            // receives nothing, and only the log entry and onFinish follow.
            fragment.handleTwitterConnectResult(result)

        } catch (e: Exception) {
            ViewUtils.logException(Exception("$className start. ${e.message}"))
        } finally {
            onFinish?.run()
        }
    }

    private interface Service {
        @POST("user/twitter_connect_v4")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("oauth_token") token: String,
            @Field("oauth_token_secret") secret: String,
            @Field("version") version: Int,
            @Field("is_ios") is_ios: Boolean,
            @Field("package_name") packageName: String
        ): UserTwitterConnectV4Result
    }
}
