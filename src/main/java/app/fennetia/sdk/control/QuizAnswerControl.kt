/*
 * Submits a quiz answer together with a snapshot of the activity's current ad price estimates,
 * then passes the server's reply to the home fragment. start launches a main-thread coroutine that
 * runs onStart, reads the estimates from the activity, logs them, posts all ten values as form
 * fields and calls handleQuizAnswerResult, and onFinish runs last in every case. A failed request
 * is only reported, so the fragment's handler is not called.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.QuizAnswerResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object QuizAnswerControl {

    private val LOG_TAG = "app.fennetia.sdk.control.QuizAnswerControl"

    fun start(
            activity: MainPageV4Activity,
            retrofit: Retrofit, onStart: ControlCallback?,
            onFinish: ControlCallback?,
            levelId: Int,
            choice: String,
            questionId: Int,
            cowsNum: Int,
            cowsSum: Float,
            cowsBase: Int
    ): Job
    {
        return GlobalScope.launch(Dispatchers.Main)
        {
            try
            {
                onStart?.run()
                val service = retrofit.create(Service::class.java)
                // The estimates are read inside the coroutine after onStart, so they reflect the
                // activity's state when the coroutine runs rather than when start was called. They
                // have to be non-null Float, Float, Int and Float values to match the service
                // parameters they are passed to.
                val estimatedRewardedVideoPriceCpm = activity.rewardedCpm
                val estimatedInterstitialHighestPrice = activity.interstitialCpm
                val candidateInterstitialCount = activity.countReadyInterstitials()
                val estimatedInterstitialPriceSum = activity.sumReadyInterstitialCpm()

                // Debug-level log line, for example "start, estimatedRewardedVideoPriceCpm = 1.5,
                // ..." when rewardedCpm is 1.5.
                Log.d(LOG_TAG,
                        "start" +
                                ", estimatedRewardedVideoPriceCpm = " + estimatedRewardedVideoPriceCpm +
                                ", estimatedInterstitialHighestPrice = " + estimatedInterstitialHighestPrice +
                                ", candidateInterstitialCount = " + candidateInterstitialCount +
                                ", estimatedInterstitialPriceSum = " + estimatedInterstitialPriceSum)

                // The ad estimates are sent as the calves_num, calves_sum, steak_val and calve_val fields.
                val result = service.getResult(levelId, choice, questionId, cowsNum,
                        cowsSum, cowsBase, candidateInterstitialCount, estimatedInterstitialPriceSum,
                        estimatedRewardedVideoPriceCpm, estimatedInterstitialHighestPrice)
                activity.homeFragment.handleQuizAnswerResult(result)
            }
            catch (exception: Exception)
            {
                // Cancelling the returned Job while the request is suspended throws a
                // CancellationException, which is an Exception, so it also lands here and is
                // reported.
                ViewUtils.reportException(Exception(LOG_TAG + " start. " + exception.message))
            }
            finally
            {
                // Runs on success, failure and cancellation, including when onStart threw.
                onFinish?.run()
            }
        }
    }

    private interface Service
    {
        @POST("quiz/submit_answer")
        @FormUrlEncoded
        suspend fun getResult(
            @Field("level_id") levelId: Int,
            @Field("choice") choice: String,
            @Field("question_id") questionId: Int,
            @Field("cows_num") cowsNum: Int,
            @Field("cows_sum") cowsSum: Float,
            @Field("cows_base") cowsBase: Int,
            @Field("calves_num") calvesNum: Int,
            @Field("calves_sum") calvesSum: Float,
            @Field("steak_val") steakVal: Float,
            @Field("calve_val") calveVal: Float
        ): QuizAnswerResult
    }
}
