/*
 * Starts a combat against a friend with a form-encoded POST and hands the next-question result to
 * the fragment. Launched in GlobalScope on Dispatchers.Main, it is not tied to the fragment's
 * lifecycle, so only the returned Job can cancel it; before, the request, the fragment callback
 * and after run in that order.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.CombatQuestionFragment
import app.fennetia.sdk.result.CombatNextQuestionResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object CombatQuestionStartControl {
    private interface Service {
        @FormUrlEncoded
        @POST("quiz/start_combat")
        suspend fun getResult(
            @Field("friend_id")
            friendId: Int,
            @Field("combat_id")
            combatId: Int
        ): CombatNextQuestionResult
    }

    private val TAG = CombatQuestionStartControl::class.java.name

    fun start(
        fragment: CombatQuestionFragment,
        retrofit: Retrofit,
        before: ControlCallback?,
        after: ControlCallback?,
        friendId: Int,
        combatId: Int
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            before?.run()
            val api = retrofit.create(Service::class.java)
            val result: CombatNextQuestionResult = api.getResult(
                friendId = friendId,
                combatId = combatId
            )
            fragment.onNextQuestionResult(result)
        } catch (e: Exception) {
            // An exception thrown by onNextQuestionResult is caught here too and reported like a
            // network error.
            ViewUtils.reportException(Exception(TAG + " start. ${e.message}"))
        } finally {
            after?.run()
        }
    }
}
