/*
 * Asks the server to purchase a quiz level and routes the reply to whichever adapter the caller
 * supplied. Both start overloads run the same sequence in a global coroutine on the main thread.
 * They call onStart, send a form-encoded POST with level_id, log a level-achieved event only when
 * status equals "SUCCESS", and then call the adapter. onFinish runs in finally. Exceptions are
 * wrapped with the class name and reported, so the adapter hears nothing when the request fails.
 */
package app.fennetia.sdk.control

import android.os.Bundle
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.LevelAdapter
import app.fennetia.sdk.adapter.QuizChooseAdapter
import app.fennetia.sdk.result.QuizPurchaseLevelResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object QuizPurchaseLevelControl {
    private val className = QuizPurchaseLevelControl::class.java.canonicalName

    /**
     * Facebook 埋點：用戶成功購買/解鎖關卡 (Level Achieved)
     * @receiver MainPageV4Activity
     * @param levelId 關卡 ID
     */
    private fun MainPageV4Activity.logLevelAchieved(levelId: Int) {
        // The event carries the level id under the key level_id. logFacebookEvent is the
        // activity's own method, reached through the extension receiver.
        val b = Bundle().apply { putInt("level_id", levelId) }
        logFacebookEvent("fb_mobile_level_achieved", b)
    }

    /**
     * 支援兩種呼叫方式：
     *  1) start(activity, QuizChooseAdapter, retrofit, onStart, onFinish, levelId)
     *  2) start(activity, retrofit, onStart, onFinish, levelId, LevelAdapter, position)
     */
    fun start(
        activity: MainPageV4Activity,
        adapter: QuizChooseAdapter,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        level_id: Int
    ): Job = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(level_id)

            // ✅ 僅在成功時回報 FB「Level Achieved」
            if (result.status == "SUCCESS") {
                activity.logLevelAchieved(level_id)
            }

            // The adapter gets the result whatever its status, because the comparison above is
            // exact and case-sensitive. A parsed failure reply therefore skips the event but must
            // still be handled by the adapter.
            adapter.onQuizPurchased(result)
        } catch (e: Exception) {
            ViewUtils.reportException(
                Exception(className + " start. " + e.message)
            )
        } finally {
            onFinish?.run()
        }
    }

    // 使用 LevelAdapter
    fun start(
        activity: MainPageV4Activity,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        level_id: Int,
        levelAdapter: LevelAdapter,
        position: Int
    ): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                onStart?.run()

                val service = retrofit.create(Service::class.java)
                val result = service.getResult(level_id)

                // ✅ 成功才埋點
                if (result.status == "SUCCESS") {
                    activity.logLevelAchieved(level_id)
                }

                // position is not used here. It is only forwarded with the result, and
                // onPurchaseResult is called for any status but not when the request throws.
                levelAdapter.onPurchaseResult(result, position)
            } catch (e: Exception) {
                ViewUtils.reportException(
                    Exception(className + " start. " + e.message)
                )
            } finally {
                onFinish?.run()
            }
        }
    }

    private interface Service {
        @FormUrlEncoded
        @POST("quiz/purchase_level")
        suspend fun getResult(
            @Field("level_id") level_id: Int
        ): QuizPurchaseLevelResult
    }
}
