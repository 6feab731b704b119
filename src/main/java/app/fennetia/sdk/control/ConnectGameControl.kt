/*
 * Links the running app to the giveaways center: it sends the package name, version code and the
 * username, password and token stored by SdkPrefs in one form-encoded POST, then passes the parsed
 * result to the activity. As in the other controls, it runs in GlobalScope on the main thread,
 * calls before first and after last on every path, and reports any exception instead of rethrowing
 * it; in addition it writes debug log lines at start and on failure.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.ConnectGameCenterResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ConnectGameControl {
    private interface Service {
        @FormUrlEncoded
        @POST("giveaways_center/connect_game")
        suspend fun getResult(
            @Field("package_name")
            packageName: String,
            @Field("version")
            version: Int,
            @Field("username")
            username: String,
            @Field("password")
            password: String,
            @Field("token")
            token: String
        ): ConnectGameCenterResult
    }

    private val TAG = ConnectGameControl::class.java.name

    /**
     * Takes no request data as parameters; everything sent is read from the activity, ViewUtils
     * and SdkPrefs.
     */
    fun start(
        activity: MainPageV4Activity,
        retrofit: Retrofit,
        before: ControlCallback?,
        after: ControlCallback?
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            before?.run()
            Log.d(TAG, "start")
            val api = retrofit.create(Service::class.java)
            // Credentials and token are read from SdkPrefs at call time, so
            // values saved before start() are the ones sent.
            val result: ConnectGameCenterResult = api.getResult(
                packageName = ViewUtils.getPackageName(activity),
                version = ViewUtils.getVersionCode(),
                username = SdkPrefs.getUsername(activity),
                password = SdkPrefs.getPassword(activity),
                token = SdkPrefs.getToken(activity)
            )
            // Reached only when both the request and the parsing of its body succeed.
            activity.onConnectGameCenterResult(result)
        } catch (e: Exception) {
            // The message is logged as well as reported through ViewUtils.reportException; the
            // activity gets no result callback on failure.
            Log.d(TAG, "control fail e = ${e.message} ")
            ViewUtils.reportException(Exception(TAG + " start. ${e.message}"))
        } finally {
            after?.run()
        }
    }
}
