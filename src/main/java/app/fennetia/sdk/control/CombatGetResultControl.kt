/*
 * Fetches a combat's result with a form-encoded POST inside a coroutine on the main thread and
 * passes the parsed body on. The before callback runs first and the after callback runs last on
 * every path; any exception, including a non-2xx response or a parse failure, is reported rather
 * than rethrown.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.CombatResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Posts one combat id and hands the parsed CombatResult to the activity's combatHelper.
 */
object CombatGetResultControl {
    private interface Service {
        @FormUrlEncoded
        @POST("quiz/get_combat_result")
        suspend fun getResult(
            @Field("combat_id")
            combatId: Int
        ): CombatResult
    }

    private val TAG = CombatGetResultControl::class.java.name

    fun start(
        activity: MainPageV4Activity,
        retrofit: Retrofit,
        before: ControlCallback?,
        after: ControlCallback?,
        combatId: Int
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            before?.run()
            val api = retrofit.create(Service::class.java)
            val result: CombatResult = api.getResult(
                combatId = combatId
            )
            activity.combatHelper.handleCombatResult(result)
        } catch (e: Exception) {
            // Only the message text is kept in the new exception; the original exception's type
            // and stack trace are not attached.
            ViewUtils.reportException(Exception(TAG + " start. ${e.message}"))
        } finally {
            after?.run()
        }
    }
}
