/*
 * Runs one timed quiz contest: it asks the server to start the contest, counts down to each
 * question, takes or times out an answer, submits it, then counts down to the reveal and fetches
 * per-choice statistics. Server replies come back through onContestStartResult,
 * onContestAnswerResult and onContestStatisticsResult, and each reply fills pendingQuestion with
 * the next question. The countdown in waitForNextQuestion then copies pendingQuestion into
 * currentQuestion when it shows it. Each request starts a 5 s timeout toast that the matching
 * reply cancels. contestStatus, which the server resets on every start and statistics reply,
 * decides whether answers are taken, whether ads may show and how scores are worded.
 */
package app.fennetia.sdk.fragment

import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.control.ControlCallback
import app.fennetia.sdk.control.ContestAnswerSubmitControl
import app.fennetia.sdk.control.ContestGetStatistics
import app.fennetia.sdk.control.ContestStartControl
import app.fennetia.sdk.dialog.CashOutDialog
import app.fennetia.sdk.SdkPrefs.getQuizCoin
import app.fennetia.sdk.SdkPrefs.getQuizNumberOfProblem
import app.fennetia.sdk.SdkPrefs.getRemoteConfigInt
import app.fennetia.sdk.SdkPrefs.isLuckyQuizUsApp
import app.fennetia.sdk.SdkPrefs.isQuizAppPackage
import app.fennetia.sdk.SdkPrefs.isSoundOn
import app.fennetia.sdk.SdkPrefs.isSubscribed
import app.fennetia.sdk.click.DebouncedClickListener
import app.fennetia.sdk.result.ContestAnswerResult
import app.fennetia.sdk.result.ContestGetStatisticsResult
import app.fennetia.sdk.result.ContestStartResult
import app.fennetia.sdk.result.UserRegisterV4Result
import app.fennetia.sdk.SdkPrefs.setQuizCoin
import app.fennetia.sdk.SdkPrefs.setQuizNumberOfProblem

import butterknife.ButterKnife

import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.android.synthetic.main.fragment_quiz.*

@Suppress("MoveLambdaOutsideParentheses", "RemoveEmptyClassBody")
class ContestFragment : Fragment() {
    // Set in onActivityCreated from the activity's contest; its id keys every request, total_quiz
    // feeds the question counter and prize_type the prize dialog, so any use before
    // onActivityCreated throws.
    lateinit var mContestBean: UserRegisterV4Result.QuizBean.ContestBean
    // The four option views in display order; index i shows mChoices[i]. Built in onViewCreated,
    // so every method that indexes it needs the view to exist.
    private lateinit var uiContestOptions: List<TextView?>
    // Percentage labels paired by index with uiContestOptions.
    private lateinit var uiContestOptionsStatistics: List<TextView?>

    // 1 lets clicks and the answer timer submit a choice; 2 submits an empty answer at once and
    // keeps the leave button visible. Overwritten by every successful start or statistics reply.
    private var contestStatus: Int = 1
    // Sum of the distribution buckets below correctAnswersCount, filled by calculateStatistics.
    private var playersBeaten: Int = 0
    private var correctAnswersCount: Int = 0
    // Index and size of the highest non-empty distribution bucket, used for the plural text and
    // the prize dialog.
    private var maxDistributionIndex: Int = 0
    private var maxDistributionCount: Int = 0

    // Makes answerOnClick run once per question, so a click and the timer's onFinish cannot both
    // submit. displayQuestion clears it.
    private var answered = false
    private var nextButtonShown = false

    private var analytics: FirebaseAnalytics? = null

    // Created in onActivityCreated and set to null by releasePlayers, so later ?.start() calls do
    // nothing once the fragment has left.
    private var correctPlayer: MediaPlayer? = null
    private var wrongPlayer: MediaPlayer? = null
    private var backgroundPlayer: MediaPlayer? = null

    // Kept in fields so cancelTimers can stop whichever countdowns are still running when the user
    // leaves or the view is destroyed.
    private var nextQuestionTimer: CountDownTimer? = null
    private var answerTimer: CountDownTimer? = null
    private var resultTimer: CountDownTimer? = null
    private var hideTimer: CountDownTimer? = null
    private var timeoutTimer: CountDownTimer? = null

    // currentQuestion is the question on screen, which is submitted and revealed; pendingQuestion
    // holds the server's newest data about the next one.
    private var currentQuestion = QuestionInfo()
    private var pendingQuestion = QuestionInfo()

    // Casts on first use, so the fragment must be attached to a MainPageV4Activity by then, or the
    // cast throws.
    private val mActivity: MainPageV4Activity by lazy {
        activity as MainPageV4Activity
    }

    // Distribution index k is treated as the bucket of players with k correct answers. Example:
    // distribution [3,5,2,0] with 2 correct gives playersBeaten 3+5=8, and the reverse scan stops
    // at index 2 with count 2. If statistics is null, only correctAnswersCount changes.
    private fun calculateStatistics(contestGetStatisticsResult: ContestGetStatisticsResult) {
        Log.d("ContestFragment", "calculateStatistics")
        correctAnswersCount = contestGetStatisticsResult.correct_answers_count
        contestGetStatisticsResult.statistics?.apply {
            playersBeaten = 0
            var i = 0
            // The size check stops the sum when the correct count is larger than the number of
            // buckets.
            while (i < correctAnswersCount && i != participants_distribution.size) {
                playersBeaten += participants_distribution[i].toInt()
                i += 1
            }
            maxDistributionCount = 0
            maxDistributionIndex = 0
            i = participants_distribution.size - 1
            while (i >= 0) {
                if (participants_distribution[i].toInt() != 0) {
                    maxDistributionIndex = i
                    maxDistributionCount = participants_distribution[i].toInt()
                    break
                }
                i--
            }
        }
    }

    // Runs when the next-question countdown ends. It resets per-question state, fills the views
    // from pendingQuestion and starts the answer countdown.
    private fun displayQuestion() {
        Log.d("ContestFragment", "displayQuestion")

        answered = false

        if (isSoundOn(mActivity)) {
            playBackgroundSound()
        }

        // The copy is needed because the answer reply will overwrite pendingQuestion with the next
        // question, while the submission and the later reveal still need this question's id and
        // choices.
        currentQuestion.copyFrom(pendingQuestion)

        if (contestStatus == 1) {
            hideNextButton()
        }

        val displayQuestionNumString = mActivity.getString(R.string.format_s4)
        tvQuesNum?.text = String.format(displayQuestionNumString, currentQuestion.mQuestionNum, mContestBean.total_quiz)
        tvQuesDetail?.text = currentQuestion.mQuestion

        // Each listener captures its own index i and ignores clicks unless the status is 1.
        // Backgrounds and percentages left from the last reveal are cleared here.
        for (i in 0..3) {
            uiContestOptions[i]?.background = mActivity.resources.getDrawable(R.drawable.choice)
            uiContestOptionsStatistics[i]?.text = ""
            uiContestOptions[i]?.text = currentQuestion.mChoices?.get(i)
            uiContestOptions[i]?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (contestStatus != 1) return
                    answerOnClick(i)
                }
            })
        }
        if (contestStatus == 1) {
            // Times arrive in seconds. With 10 s allowed and 7.5 s left, the bar gets max 10000
            // and starts at 7500, so a late joiner sees it already partly drained. It then falls
            // every 10 ms.
            val answerMillis = (currentQuestion.mAnswerTime * 1000).toLong()
            pCount?.max = (currentQuestion.mAllowAnswerTime * 1000).toInt()
            pCount?.progress = answerMillis.toInt()

            answerTimer = object : CountDownTimer(answerMillis, 10) {
                override fun onTick(millisUntilFinished: Long) {
                    pCount?.progress = millisUntilFinished.toInt()
                }

                override fun onFinish() {
                    answerOnClick(-1)
                }
            }.start()
        } else if (contestStatus == 2) {
            answerOnClick(-2)
        }
    }

    // index -1: answer time ran out; index -2: spectating, nothing is chosen
    private fun answerOnClick(index: Int) {
        // Second calls are dropped, and the timer is cancelled so its onFinish cannot submit again
        // after a click.
        if (answered) return
        Log.d("ContestFragment", "chooseAnswer")
        answered = true
        answerTimer?.cancel()

        // Stops the question music and prepares a fresh player for the next question.
        resetBackgroundSound()

        // The selected answer is "" for status 2, the "local_timeout" marker for a timeout
        // (displayCurrentQuestionResult checks it), and otherwise the chosen choice's text.
        if (contestStatus == 2) {
            currentQuestion.mSelectedAnswer = ""
        } else if (index == -1) {
            currentQuestion.mSelectedAnswer = "local_timeout"
            // The image comes from the app package; if neither check matches, the view is still
            // made visible with its current image.
            if (isQuizAppPackage(mActivity)) {
                ivRightWrong?.setImageResource(R.drawable.time_is_up_us)
            } else if (isLuckyQuizUsApp(mActivity)) {
                ivRightWrong?.setImageResource(R.drawable.time_is_up_quiz_coin)
            }
            ivRightWrong?.visibility = View.VISIBLE
        } else {
            currentQuestion.mSelectedAnswer = currentQuestion.mChoices?.get(index)
            uiContestOptions[index]?.background = mActivity.resources.getDrawable(R.drawable.choice_selected)
            Toast.makeText(mActivity, mActivity.getString(R.string.answer_submitted), Toast.LENGTH_SHORT).show()
        }

        // Started before the request; onContestAnswerResult cancels it, so the toast appears only
        // if no reply comes within 5 s.
        startTimeoutTimer(5000)
        ContestAnswerSubmitControl.start(
            this,
            mActivity.retrofit,
            null,
            null,
            mContestBean.id,
            currentQuestion.mQuestionId!!,
            currentQuestion.mSelectedAnswer!!
        )

        // After 2 s the time-up image is hidden. If no interstitial is shown, the home fragment
        // counts the question with a CPM of 0.
        hideTimer = object : CountDownTimer(2000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                ivRightWrong?.visibility = View.GONE
                if (!tryShowInterstitial()) {
                    mActivity.homeFragment.updateCows(0f)
                }
            }
        }.start()
    }

    // mStartTime is the seconds until the next question appears. The text shows the remaining time
    // each second, with its own prefix when the pending question is number 1. A zero start time
    // shows the question almost at once.
    private fun waitForNextQuestion() {
        Log.d("ContestFragment", "waitForNextQuestion")

        val nextQuestMilliSecond = (pendingQuestion.mStartTime * 1000).toLong()
        nextQuestionTimer = object : CountDownTimer(nextQuestMilliSecond, 1000) {
            override fun onFinish() {
                tvNextQuestionMessage?.text = ""
                displayQuestion()
            }

            override fun onTick(millisUntilFinished: Long) {
                val time = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
                tvNextQuestionMessage?.text = if (pendingQuestion.mQuestionNum == 1)
                    mActivity.getString(R.string.next_question_time_prefix) + time
                else mActivity.getString(R.string.appearing_next_question_in_s) + time
            }
        }.start()
    }

    // Counts down mPreviousRevealTime seconds until the answer to the question just asked is
    // revealed, then fetches its statistics. After a start reply this value is null, so nothing is
    // scheduled until an answer reply supplies it.
    private fun waitForCurrentQuestionResult() {
        Log.d("ContestFragment", "waitForCurrentQuestionResult")

        if (pendingQuestion.mPreviousRevealTime == null) return

        val revealMillis = (pendingQuestion.mPreviousRevealTime!! * 1000).toLong()
        resultTimer = object : CountDownTimer(revealMillis, 1000) {
            override fun onFinish() {
                tvMessage?.text = ""
                getStatistics()
            }

            override fun onTick(millisUntilFinished: Long) {
                val time = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
                tvMessage?.text = mActivity.getString(R.string.answer_result_time_prefix) + time
            }
        }.start()
    }

    // Asks for the results of currentQuestion, the question just answered. A failed request opens
    // the error dialog only when no next question is pending, that is, at the contest's end.
    private fun getStatistics() {
        Log.d("ContestFragment", "getStatistics")
        val onFailure = object : ControlCallback {
            override fun run() {
                if (pendingQuestion.mQuestion == null) {
                    CashOutDialog.createErrorDialog(mActivity).show()
                }
            }
        }
        startTimeoutTimer(5000)
        ContestGetStatistics.start(
            this,
            mActivity.retrofit,
            null,
            null,
            onFailure,
            mContestBean.id,
            currentQuestion.mQuestionId!!
        )
    }

    // Shows only a toast when time runs out; the request itself goes on, and its later reply is
    // still handled.
    private fun startTimeoutTimer(timeout: Int) {
        timeoutTimer = object : CountDownTimer(timeout.toLong(), 1000) {
            override fun onFinish() {
                Toast.makeText(mActivity, R.string.connection_timeout, Toast.LENGTH_LONG).show()
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }.start()
    }

    private fun cancelTimeoutTimer() {
        timeoutTimer?.cancel()
    }

    // The button pops the fragment, so it appears when the user may leave: in status 2, after a
    // failed reply, at the end, or at once when home progress is 1.
    private fun showNextButton() {
        // Both show and hide are idempotent through nextButtonShown. Leaving cancels the timers
        // and releases the players before the fragment is popped.
        if (nextButtonShown) return
        nextButtonShown = true
        ibNext?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                cancelTimers()
                releasePlayers()
                mActivity.popFragment()
            }
        })
        ibNext?.visibility = View.VISIBLE
    }

    private fun hideNextButton() {
        if (!nextButtonShown) return
        nextButtonShown = false
        ibNext?.setOnClickListener { }
        ibNext?.visibility = View.GONE
    }

    // True only when the ad checks pass and the activity reports the ad as shown. On false the
    // caller credits the question with a CPM of 0.
    private fun tryShowInterstitial(): Boolean {
        Log.d("ContestFragment", "try show interstitial")

        if (canShowInterstitialAds()) {
            return mActivity.showInterstitial()
        }
        return false
    }

    // All four checks must hold: an ad is loaded, no subscription, the user answers as status 1,
    // and the remote flag is exactly 1.
    private fun canShowInterstitialAds(): Boolean {
        Log.d("ContestFragment", "contestCanShowInterstitialAds")

        return (mActivity.isInterstitialReady &&
                !isSubscribed(mActivity) &&
                contestStatus == 1 &&
                getRemoteConfigInt(mActivity, "quiz_should_show_ads_in_contest") == 1
                )
    }

    private fun playBackgroundSound() {
        backgroundPlayer?.start()
    }

    // A stopped MediaPlayer cannot start again without preparing, so it is released and replaced;
    // the next playBackgroundSound starts the track from the beginning.
    private fun resetBackgroundSound() {
        backgroundPlayer?.stop()
        backgroundPlayer?.release()
        backgroundPlayer = MediaPlayer.create(mActivity, R.raw.background)
    }

    // Reads the fields set by calculateStatistics, so it must run after it. The header reads as a
    // congratulation only when no next question is pending.
    private fun updateLeaderBoard() {
        Log.d("ContestFragment", "updateLeaderBoard")
        if (pendingQuestion.mQuestion == null) {
            tvFinishMessage?.text = mActivity.getString(R.string.congratulation_upper)
        }
        var finalScoreFormat = mActivity.getString(R.string.final_score_message)
        // Spectators get an extra suffix appended to the format before the count is inserted.
        if (contestStatus == 2)
            finalScoreFormat += mActivity.getString(R.string.catch_up_mode)
        tvFinalScore?.text = String.format(finalScoreFormat, correctAnswersCount)

        tvPlayersBeat?.text = String.format(mActivity.getString(R.string.you_beat_how_many_players), playersBeaten)

        // maxDistributionCount picks the plural form and is also passed as a format argument after
        // the index. For example, index 3 with count 1 picks the singular text.
        tvSampleText?.text = if (pendingQuestion.mQuestion == null)
            mActivity.resources.getQuantityString(R.plurals.congrats_text, maxDistributionCount, maxDistributionIndex, maxDistributionCount)
        else
            mActivity.resources.getQuantityString(R.plurals.catch_up_text, maxDistributionCount, maxDistributionIndex, maxDistributionCount)
    }

    // Replies for a question other than the one on screen are dropped, as is any reply when no
    // question id is set.
    private fun displayCurrentQuestionResult(result: ContestGetStatisticsResult) {
        Log.d("ContestFragment", "displayCurrentQuestionResult")

        val questionId = result.question_id
        val currentQuestionId = currentQuestion.mQuestionId ?: return
        if (questionId != currentQuestionId) return

        // After a timeout nothing was chosen, so each option other than the correct one is marked
        // wrong. Otherwise only the user's own wrong pick is marked. Clicks are removed in both
        // cases.
        if (currentQuestion.mSelectedAnswer == "local_timeout") {
            for (i in 0..3) {
                uiContestOptions[i]?.setOnClickListener(null)

                if (currentQuestion.mChoices?.get(i) == result.answer) {
                    uiContestOptions[i]?.background = mActivity.resources.getDrawable(R.drawable.choice_is_right_answer)
                } else {
                    uiContestOptions[i]?.background =
                            mActivity.resources.getDrawable(R.drawable.choice_submitted_is_wrong_answer)
                }
            }
        } else {
            for (i in 0..3) {
                uiContestOptions[i]?.setOnClickListener(null)
                val choice = currentQuestion.mChoices?.get(i)
                if (choice == result.answer) {
                    uiContestOptions[i]?.background = mActivity.resources.getDrawable(R.drawable.choice_is_right_answer)
                } else if (choice == currentQuestion.mSelectedAnswer) {
                    uiContestOptions[i]?.background = mActivity.resources.getDrawable(R.drawable.choice_submitted_is_wrong_answer)
                }
            }
        }

        // Status 0 plays the wrong sound and 1 the correct sound; any other value plays nothing.
        if (isSoundOn(mActivity)) {
            when (result.user_answer_status) {
                0 -> wrongPlayer?.start()
                1 -> correctPlayer?.start()
            }
        }

        // Statistics
        val statistics = result.statistics
        // The server's choices may be in a different order from the screen, so counts are matched
        // by choice text. Counts [5,3,2,0] give a total of 10 and show 50%, 30%, 20%, 0%. Integer
        // division rounds down, so the shown values can add up to less than 100, and a zero total
        // shows 0% everywhere.
        if (statistics != null) {
            var total = 0
            for (i in 0..3) {
                total += statistics.choices_count[i].toInt()
            }

            for (i in 0..3) {
                for (j in 0..3) {
                    if (currentQuestion.mChoices?.get(i) == statistics.choices[j]) {
                        val percentage = if (total != 0) statistics.choices_count[j].toInt() * 100 / total else 0
                        uiContestOptionsStatistics[i]?.text = "$percentage%"
                    }
                }
            }
        }
    }

    // Forwards the CPM of a dismissed ad to the home fragment; it is the counterpart of
    // updateCows(0f) when no ad shows.
    fun onInterstitialDismissed(cpm: Float) {
        mActivity.homeFragment.updateCows(cpm)
    }

    // When sound is on, the music restarts only while the question is still unanswered; when sound
    // is off, the player is stopped and replaced.
    fun resumeBackgroundSound() {
        if (isSoundOn(mActivity)) {
            if (!answered)
                playBackgroundSound()
        } else {
            resetBackgroundSound()
        }
    }

    // Spectators get no toast. Any status other than "SUCCESS" shows the generic error.
    private fun chooseAnswerResultToast(result: ContestAnswerResult) {
        if (contestStatus == 2) return
        when (result.status) {
            "SUCCESS" ->
                Toast.makeText(mActivity, mActivity.getString(R.string.correctly_done), Toast.LENGTH_LONG).show()
            else ->
                Toast.makeText(mActivity, mActivity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        }

    }

    // References are cleared after release so later calls do nothing instead of using released
    // players.
    private fun releasePlayers() {
        backgroundPlayer?.release()
        correctPlayer?.release()
        wrongPlayer?.release()

        backgroundPlayer = null
        correctPlayer = null
        wrongPlayer = null
    }

    private fun cancelTimers() {
        nextQuestionTimer?.cancel()
        answerTimer?.cancel()
        resultTimer?.cancel()
        hideTimer?.cancel()
        timeoutTimer?.cancel()

        nextQuestionTimer = null
        answerTimer = null
        resultTimer = null
        hideTimer = null
        timeoutTimer = null
    }

    // On success the server's status is adopted, the pending question is filled, and its countdown
    // starts if there is one. The reveal wait returns at once here, because updateFromStartResult
    // clears the reveal time.
    fun onContestStartResult(result: ContestStartResult) {
        cancelTimeoutTimer()

        if (result.status == "SUCCESS") {
            Log.d("ContestFragment", "ContestStartResult")

            contestStatus = result.user_contest_status
            if (contestStatus == 2) {
                showNextButton()
                // Spectators see a fixed score line before any statistics arrive.
                tvFinalScore?.text = "正解数 0 問(観戦モード)"
            }

            pendingQuestion.updateFromStartResult(result)

            if (pendingQuestion.mQuestion != null) {
                waitForNextQuestion()
            }
            waitForCurrentQuestionResult()

            // The stored coin count is reduced by what the server charged, for example 10 − 1 = 9,
            // and the home fragment's coin text is refreshed.
            val quizCoin = getQuizCoin(mActivity) - result.coin_used
            setQuizCoin(mActivity, quizCoin)
            mActivity.homeFragment.updateCoinText()
        } else {
            // On failure the user is only offered the leave button.
            showNextButton()
        }
    }

    // The call order matters: the reveal uses the raw result, calculateStatistics fills the fields
    // that updateLeaderBoard reads, and the contest ends only when no next question is pending.
    fun onContestStatisticsResult(result: ContestGetStatisticsResult) {
        cancelTimeoutTimer()

        Log.d("ContestFragment", "ContestGetStatisticsResult")
        if (result.status == "SUCCESS") {
            contestStatus = result.user_contest_status
            if (contestStatus == 2) {
                showNextButton()
            }
            displayCurrentQuestionResult(result)

            calculateStatistics(result)
            updateLeaderBoard()

            if (pendingQuestion.mQuestion == null)
                onContestFinished(result)
        } else {
            showNextButton()
        }

    }

    // The guard repeats the caller's check. The dialogs depend on the app: in the lucky quiz app a
    // leader sees the winner dialog and then the prize dialog when it is dismissed, and others see
    // the prize dialog; the quiz app shows the prize dialog; any other package shows none. Missing
    // statistics show the error dialog.
    private fun onContestFinished(contestGetStatisticsResult: ContestGetStatisticsResult) {
        Log.d("ContestFragment", "onContestFinished")

        if (pendingQuestion.mQuestion != null) return
        val statistics = contestGetStatisticsResult.statistics

        analytics?.logEvent("uac_complete_contest", Bundle())
        showNextButton()
        if (statistics != null) {
            if (isLuckyQuizUsApp(mActivity)) {
                if (statistics.is_leader) {
                    CashOutDialog.createWinnerDialog(mActivity).apply {
                        setOnDismissListener(
                                object :
                                        DialogInterface.OnDismissListener {
                                    override fun onDismiss(dialog: DialogInterface?) {
                                        CashOutDialog.createPrizeDialog(
                                                mActivity,
                                                statistics.leader_list,
                                                maxDistributionIndex,
                                                statistics.average_prize,
                                                mContestBean.prize_type
                                        ).show()
                                    }
                                }
                        )
                        show()
                    }

                } else {
                    CashOutDialog.createPrizeDialog(
                            mActivity,
                            statistics.leader_list,
                            maxDistributionIndex,
                            statistics.average_prize,
                            mContestBean.prize_type
                    ).show()
                }

            } else if (isQuizAppPackage(mActivity)) {
                CashOutDialog.createPrizeDialog(
                        mActivity,
                        statistics.leader_list,
                        maxDistributionIndex,
                        statistics.average_prize,
                        mContestBean.prize_type
                ).show()
            }
        } else {
            CashOutDialog
                    .createErrorDialog(mActivity)
                    .show()
        }
    }

    // The stored problem counter goes up on every reply, failed or not.
    fun onContestAnswerResult(result: ContestAnswerResult) {
        Log.d("ContestFragment", "ContestAnswerResult")
        setQuizNumberOfProblem(
                mActivity,
                getQuizNumberOfProblem(
                        mActivity
                ) + 1
        )

        cancelTimeoutTimer()

        // A null question_id means no question follows, so no countdown starts, but the reveal
        // countdown still runs. That lets the last question's statistics arrive and finish the
        // contest.
        if (result.status == "SUCCESS") {
            pendingQuestion.updateFromAnswerResult(result)

            if (result.question_id != null)
                waitForNextQuestion()

            waitForCurrentQuestionResult()
        } else {
            showNextButton()
        }

        chooseAnswerResultToast(result)
    }

    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContestBean = mActivity.contest
        backgroundPlayer = MediaPlayer.create(mActivity, R.raw.background)
        correctPlayer = MediaPlayer.create(mActivity, R.raw.note_correct)
        wrongPlayer = MediaPlayer.create(mActivity, R.raw.note_wrong)
        startTimeoutTimer(5000)
        ContestStartControl.start(this, mActivity.retrofit, null, null, mContestBean.id)
    }


    // Only inflates and binds; the views are filled in onViewCreated.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Log.d("ContestFragment", "onCreateView")
        val view = inflater.inflate(R.layout.fragment_quiz, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    // However the contest is left, its timers stop and its players are released with its view.
    override fun onDestroyView() {
        super.onDestroyView()
        cancelTimers()
        releasePlayers()
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("ContestFragment", "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        analytics = FirebaseAnalytics.getInstance(mActivity)
        uiContestOptions = listOf(tvOption1, tvOption2, tvOption3, tvOption4)
        uiContestOptionsStatistics = listOf(tvOptionStatistics1, tvOptionStatistics2, tvOptionStatistics3, tvOptionStatistics4)

        ivRightWrong?.visibility = View.GONE
        tvMessage?.text = ""
        tvNextQuestionMessage?.text = ""
        tvQuesDetail?.text = ""
        tvFinalScore?.text = ""
        tvPlayersBeat?.text = ""
        tvSampleText?.text = ""

        for (i in 0..3) {
            uiContestOptions[i]?.text = ""
            uiContestOptionsStatistics[i]?.text = ""
        }

        val progress = mActivity.homeFragment.questionProgress
        if (progress==1 )
            showNextButton()
    }

    // Holds one question's text, choices, id, number and timings in seconds. Four empty default
    // choices let displayQuestion index 0..3 before any reply arrives.
    private inner class QuestionInfo {
        var mQuestion: String? = null
        var mChoices: List<String>? = listOf("", "", "", "")
        var mQuestionId: Int? = 0
        var mQuestionNum: Int = 1
        var mStartTime: Float = 0f
        var mAnswerTime: Float = 0f
        var mAllowAnswerTime: Float = 0f
        var mPreviousRevealTime: Float? = null
        var mSelectedAnswer: String? = null
        /**
         * Copies field by field; mChoices ends up pointing to the same list object as the source.
         */
        fun copyFrom(questionInfo: QuestionInfo) {
            this.mQuestion = questionInfo.mQuestion
            this.mChoices = questionInfo.mChoices
            this.mQuestionId = questionInfo.mQuestionId
            this.mQuestionNum = questionInfo.mQuestionNum
            this.mStartTime = questionInfo.mStartTime
            this.mAnswerTime = questionInfo.mAnswerTime
            this.mAllowAnswerTime = questionInfo.mAllowAnswerTime
            this.mPreviousRevealTime = questionInfo.mPreviousRevealTime
            this.mSelectedAnswer = questionInfo.mSelectedAnswer
        }

        /**
         * The fields now describe the next question, but the reveal time belongs to the question
         * just answered. The selected answer is cleared for the next submission.
         */
        fun updateFromAnswerResult(contestAnswerResult: ContestAnswerResult) {
            this.mQuestion = contestAnswerResult.question
            this.mChoices = contestAnswerResult.choices
            this.mQuestionId = contestAnswerResult.question_id
            this.mQuestionNum = contestAnswerResult.question_num
            this.mStartTime = contestAnswerResult.question_remain_start_time
            this.mAnswerTime = contestAnswerResult.question_remain_answer_time
            this.mAllowAnswerTime = contestAnswerResult.question_allow_answer_time
            this.mPreviousRevealTime = contestAnswerResult.previous_question_remain_reveal_time
            this.mSelectedAnswer = null
        }

        /**
         * The reveal time is cleared because a start reply has no answered question to reveal.
         */
        fun updateFromStartResult(contestStartResult: ContestStartResult) {
            this.mQuestion = contestStartResult.question
            this.mChoices = contestStartResult.choices
            this.mQuestionId = contestStartResult.question_id
            this.mQuestionNum = contestStartResult.question_num
            this.mStartTime = contestStartResult.question_remain_start_time
            this.mAnswerTime = contestStartResult.question_remain_answer_time
            this.mAllowAnswerTime = contestStartResult.question_allow_answer_time
            this.mPreviousRevealTime = null
            this.mSelectedAnswer = null
        }
    }
}
