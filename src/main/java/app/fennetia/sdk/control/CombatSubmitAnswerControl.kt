/*
 * Submits one answer to a combat question by form-encoded POST and passes the parsed result to the
 * fragment, with before, request, callback and after run in order on the main thread.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.fragment.CombatQuestionFragment
import app.fennetia.sdk.result.CombatAnswerResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object CombatSubmitAnswerControl {
    private interface Service {
        @FormUrlEncoded
        @POST("quiz/submit_combat_answer")
        suspend fun getResult(
            @Field("combat_id")
            combatId: Int,
            @Field("level_id")
            levelId: Int,
            @Field("question_id")
            questionId: Int,
            @Field("choice")
            choice: String
        ): CombatAnswerResult
    }

    private val TAG = CombatSubmitAnswerControl::class.java.name

    /**
     * choiceStr is sent unchanged as the choice field; the three ids are sent as their decimal
     * text.
     */
    fun start(
        fragment: CombatQuestionFragment,
        retrofit: Retrofit,
        before: ControlCallback?,
        after: ControlCallback?,
        combatId: Int,
        levelId: Int,
        questionId: Int,
        choiceStr: String
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            before?.run()
            val api = retrofit.create(Service::class.java)
            val result: CombatAnswerResult = api.getResult(
                combatId = combatId,
                levelId = levelId,
                questionId = questionId,
                choice = choiceStr
            )
            fragment.onAnswerResult(result)
        } catch (e: Exception) {
            // Catching Exception also catches CancellationException, so cancelling the returned
            // Job while the request is pending is reported as a failure.
            ViewUtils.reportException(Exception(TAG + " start. ${e.message}"))
        } finally {
            // Runs after success, failure or cancellation, so state set up by before can be undone
            // here.
            after?.run()
        }
    }
}
