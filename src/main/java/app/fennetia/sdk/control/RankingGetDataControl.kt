/*
 * Fetches leaderboard data for a type and class through a POST on the main dispatcher and passes
 * it to the activity's ranking fragment. The callbacks run in a fixed order: actionStart first,
 * then actionError and a report if anything throws, then actionEnd in every case. The Retrofit
 * instance comes from the activity, not from a parameter.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.RankingResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object RankingGetDataControl {
    private interface Service {
        @POST("quiz/get_leaderboard")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("leaderboard_type") leaderboard_type: Int,
            @Field("leaderboard_class") leaderboard_class: Int
        ): RankingResult
    }

    private val className = RankingGetDataControl::class.java.name

    fun start(
        mainPageActivity: MainPageV4Activity,
        actionStart: ControlCallback?,
        actionEnd: ControlCallback?,
        actionError: ControlCallback?,
        index: Int,
        leaderboard_type: Int,
        leaderboard_class: Int
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            actionStart?.run()
            // The activity's retrofit and rankingFragment are read only when the coroutine runs,
            // not when start is called.
            val retrofit = mainPageActivity.retrofit
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(leaderboard_type, leaderboard_class)
            // index is only passed through to handleRankingResult, and the server sees just type
            // and class. A throw from handleRankingResult also triggers actionError.
            mainPageActivity.rankingFragment.handleRankingResult(index, result, leaderboard_class)
        } catch(e: Exception) {
            // actionError runs before reportException, so the error callback still fires even if
            // reporting throws.
            actionError?.run()
            ViewUtils.reportException(Exception("$className start. ${e.message}"))
        } finally {
            actionEnd?.run()
        }
    }

}
