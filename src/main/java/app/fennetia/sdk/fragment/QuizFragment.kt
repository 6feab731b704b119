/*
 * Runs the quiz tab. Its home view draws the balances, lives and refill countdown, mail, combat
 * badge, treasure chests and a level list grouped into categories, all from SdkPrefs and the
 * activity's quiz data. Choosing a level checks lives and then asks the server to start. The start
 * result swaps the home layout for the play layout and shows questions one at a time, each with a
 * countdown. Every answer, or timeout, is sent with the cows figures. The answer result either
 * offers Next or finishes the level with a result dialog and, when there is one, a spin wheel.
 * Between questions an interstitial may show, and the next question then waits for
 * onInterstitialDismissed.
 */
package app.fennetia.sdk.fragment

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.CategoryAdapter
import app.fennetia.sdk.control.QuizAnswerControl
import app.fennetia.sdk.control.QuizCashOutControl
import app.fennetia.sdk.control.QuizGetRewardControl
import app.fennetia.sdk.control.QuizStartControl
// Imported by name to reach the Java field Companion; QuizDialogHelper.Companion would name the
// nested class of the same name.
import app.fennetia.sdk.dialog.QuizDialogHelper.Companion as QuizDialogs
import app.fennetia.sdk.level.LevelCategoryList
import app.fennetia.sdk.result.CashOutResult
import app.fennetia.sdk.result.CombatNextQuestionResult
import app.fennetia.sdk.result.QuizAnswerResult
import app.fennetia.sdk.result.QuizGetRewardResult
import app.fennetia.sdk.result.QuizStartResult
import app.fennetia.sdk.result.UserRegisterV4Result

import com.squareup.picasso.Picasso

import java.util.Locale

import kotlin.random.Random

/**
 * The Quiz tab. It shows the balances, lives, mail, treasures and the level list from the quiz data
 * the activity holds, and plays a level's questions in place of the list. Other screens call back
 * into it through MainPageV4Activity.homeFragment.
 */
class QuizFragment : Fragment() {
    /**
     * Written by QuizChooseAdapter before the daily quiz dialog, and by selectLevel.
     */
    @JvmField
    var levelBean: UserRegisterV4Result.QuizBean.LevelsBean? = null
    /**
     * Set together with levelBean in selectLevel, from the chosen level's event.
     */
    @JvmField
    var eventBean: UserRegisterV4Result.QuizBean.LevelsBean.EventBean? = null

    /**
     * 0 entry open, 1 entry closed, 2 started, 3 no contest, 4 starts in a day or more; kept here
     * by QuizChooseAdapter's timers.
     */
    var contestState: Int = 3

    /**
     * 1 once the contest is over, so the contest screen offers its exit at once.
     */
    val questionProgress: Int
        get() = if (contestState == 3) 1 else 0

    /**
     * A single instance, cleared and refilled by refreshLevels. categoryList hands out this same
     * object, so callers see every rebuild.
     */
    private val categories = LevelCategoryList()
    /**
     * Created once, over categories. Later rebuilds only notify it.
     */
    private var categoryAdapter: CategoryAdapter? = null

    /**
     * An empty result until the first start, so timers and handlers always have a question to
     * read.
     */
    private var question = CombatNextQuestionResult()
    /**
     * Set from each answer result. It is null while a question is unanswered and after the level's
     * last answer.
     */
    private var nextQuestion: CombatNextQuestionResult? = null
    /**
     * Filled by bindClickListeners. showQuestion and onAnswerSelected index 0..3, so the view must
     * be bound before any question shows.
     */
    private var choiceViews = listOf<TextView?>()
    private var quizActive = false
    /**
     * Starts true, so clicks and timeouts before the first question are ignored.
     */
    private var answered = true
    /**
     * True from a shown interstitial until its dismissal. Next clicks do nothing while it is set.
     */
    private var interstitialShown = false
    /**
     * Read by getFeedbackIconRes to choose the correct, wrong or timeout icon.
     */
    private var userAnswer = -1
    private var questionTimer: CountDownTimer? = null
    private var refillTimer: CountDownTimer? = null

    // The interstitial figures sent with the next answer: ads shown, their CPM sum and the chances
    // to show one.
    private var cowsNum = 0
    /**
     * Sum of positive CPMs since the last answer was sent.
     */
    private var cowsSum = 0f
    /**
     * Every updateCows call counts here, whether or not an ad showed.
     */
    private var cowsBase = 0

    /**
     * Cast on first read. It must first be read while the fragment is attached to a
     * MainPageV4Activity, and that activity is kept afterwards.
     */
    private val mActivity: MainPageV4Activity by lazy { activity as MainPageV4Activity }

    companion object {
        /**
         * A linked map keeps insertion order, so colorHexes starts out in this order.
         */
        private val colorNames = linkedMapOf(
                "#E53935" to R.string.color_red,
                "#1E88E5" to R.string.color_blue,
                "#43A047" to R.string.color_green,
                "#FDD835" to R.string.color_yellow,
                "#8E24AA" to R.string.color_purple,
                "#FB8C00" to R.string.color_orange,
                "#6D4C41" to R.string.color_brown,
                "#000000" to R.string.color_black)

        /**
         * The colours of the grid questions; shuffled in place by the question screens.
         */
        val colorHexes: MutableList<String> = colorNames.keys.toMutableList()

        // Question types: 0 text or picture, 1..4 on the 16-cell grid, 5..8 on the 9-cell grid.
        const val typeMostColor16 = 1
        const val typeLeastColor16 = 2
        const val typeCountGrids16 = 3
        /**
         * paintColorQuestion treats every type up to this one as the 16-cell grid and every higher
         * type as the 9-cell grid.
         */
        const val typeMissingColor16 = 4
        const val typeMostColor9 = 5
        const val typeLeastColor9 = 6
        const val typeCountGrids9 = 7
        const val typeMissingColor9 = 8
    }

    /**
     * k counts, each 0 or more, that sum to total.
     */
    fun getColorCounts(total: Int, k: Int): MutableList<Int> {
        val counts = MutableList(k) { 0 }
        // Each unit goes to a random bucket. With total 5 and k 3 the result could be [2,0,3]. A
        // total of 0 gives all zeros.
        repeat(total) { counts[Random.nextInt(k)] += 1 }
        return counts
    }

    /**
     * Four counts, each 1 or more, that sum to n; the first is the only largest.
     */
    fun getMostColorCounts(n: Int): ArrayList<Int> {
        // Draws are retried until the largest count is unique. For n 16, getColorCounts(12,4)
        // might give [5,3,2,2], which becomes [6,4,3,3] and is accepted, while [5,5,1,1] is drawn
        // again. n must be at least 5 for any draw to pass.
        while (true) {
            val counts = getColorCounts(n - 4, 4).map { it + 1 }.sortedDescending()
            if (counts[0] > counts[1]) return ArrayList(listOf(counts[0]) + counts.drop(1).shuffled())
        }
    }

    /**
     * Four counts, each 1 or more, that sum to n; the first is the only smallest.
     */
    fun getLeastColorCounts(n: Int): ArrayList<Int> {
        while (true) {
            // For n 9, getColorCounts(5,4) might give [0,2,1,2], which becomes [1,3,2,3] and then
            // [1,2,3,3]; since 1 < 2 it is returned as [1] plus a shuffle of [2,3,3]. A tie at the
            // bottom is drawn again.
            val counts = getColorCounts(n - 4, 4).map { it + 1 }.sorted()
            if (counts[0] < counts[1]) return ArrayList(listOf(counts[0]) + counts.drop(1).shuffled())
        }
    }

    /**
     * Four counts that sum to n, the first being target.
     */
    fun getColorCountsWithTarget(n: Int, target: Int): List<Int> {
        // target must not exceed n. For n 16 and target 5 the other three share 11, and any of
        // them may be 0.
        return listOf(target) + getColorCounts(n - target, 3)
    }

    /**
     * The colour's name for a colour of colorHexes; any other text as it is.
     */
    fun getQuickResponseText(s: String): String {
        // A known hex gives its localised colour name. A count such as "7" comes back unchanged.
        return colorNames[s]?.let { mActivity.getString(it) } ?: s
    }

    /**
     * Calls with 0, 1.5 and 0 leave cowsBase 3, cowsNum 1 and cowsSum 1.5.
     */
    fun updateCows(cpm: Float) {
        cowsBase += 1
        if (cpm > 0f) {
            cowsNum += 1
            cowsSum += cpm
        }
    }

    fun categoryList(): LevelCategoryList {
        return categories
    }

    fun isQuizActive(): Boolean {
        return quizActive
    }

    fun loadQuizData() {
        Log.d("QuizFragment", "load quiz data")
        refreshLevels()
        refreshBalance()
        updateMailCount()
        updateCombatBadge()
        refreshTreasureChests()
    }

    fun refreshQuizData(balance: Boolean, levels: Boolean) {
        if (balance) refreshBalance()
        if (levels) refreshLevels()
    }

    /**
     * Done levels go last; the others keep the server's order.
     */
    fun sortLevels(levels: ArrayList<UserRegisterV4Result.QuizBean.LevelsBean>): ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> {
        // sortedBy is stable and false orders before true. [A done, B, C done, D] becomes [B, D,
        // A, C].
        return ArrayList(levels.sortedBy { it.isDone })
    }

    fun refreshLevels() {
        // Without a view or quiz levels nothing is rebuilt, and onViewCreated calls this again
        // once levels exist.
        val levelList = view?.findViewById<RecyclerView>(R.id.quiz_home_level_list) ?: return
        val levels = mActivity.levels ?: return
        categories.clear()
        for (level in sortLevels(levels)) {
            categories.addLevel(level)
        }
        // The adapter and layout manager are attached only once, and later calls just notify over
        // the refilled categories.
        if (categoryAdapter == null) {
            categoryAdapter = CategoryAdapter(mActivity, categories)
            levelList.layoutManager = LinearLayoutManager(mActivity)
            levelList.adapter = categoryAdapter
        }
        categoryAdapter?.notifyDataSetChanged()
    }

    fun updateCoinText() {
        view?.findViewById<TextView>(R.id.quiz_home_coin_text)?.text = String.format(Locale.getDefault(), mActivity.getString(R.string.quiz_home_coins), SdkPrefs.getQuizCoin(mActivity))
    }

    fun refreshGems() {
        view?.findViewById<TextView>(R.id.quiz_home_gem_text)?.text = String.format(Locale.getDefault(), mActivity.getString(R.string.quiz_home_gems), SdkPrefs.getQuizGem(mActivity))
    }

    fun refreshBalance() {
        updateCoinText()
        refreshGems()
        view?.findViewById<TextView>(R.id.quiz_home_dollar_text)?.text = String.format(Locale.getDefault(), mActivity.getString(R.string.quiz_home_dollars), SdkPrefs.getQuizDollar(mActivity))
        showTicker()
    }

    /**
     * Lives, and the countdown to the next refill while they are not full.
     */
    fun showTicker() {
        val livesText = view?.findViewById<TextView>(R.id.quiz_home_lives_text) ?: return
        val refillText = view?.findViewById<TextView>(R.id.quiz_home_refill_text) ?: return
        // The old countdown is cancelled so that only one timer writes the refill text.
        refillTimer?.cancel()
        // Lives are recomputed from elapsed time before being shown or compared.
        SdkPrefs.updateLife(mActivity)
        livesText.text = String.format(Locale.getDefault(), mActivity.getString(R.string.quiz_home_lives), SdkPrefs.getQuizAvailableChances(mActivity), SdkPrefs.getQuizLimitedChances(mActivity))
        if (SdkPrefs.hasEnoughQuizChances(mActivity)) {
            refillText.visibility = View.INVISIBLE
            return
        }
        refillText.visibility = View.VISIBLE
        // Counts down the stored remaining refill time in one-second ticks. When it finishes,
        // showTicker runs again: it recomputes lives and either hides the text or starts the next
        // countdown.
        refillTimer = object : CountDownTimer(SdkPrefs.getQuizRemainRefillTime(mActivity), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // 65000 ms left is 65 s, shown as 01:05.
                refillText.text = String.format(mActivity.getString(R.string.quiz_home_refill_in), DateUtils.formatElapsedTime(millisUntilFinished / 1000))
            }

            override fun onFinish() {
                showTicker()
            }
        }.start()
    }

    fun updateMailCount() {
        view?.findViewById<TextView>(R.id.quiz_home_mail_text)?.text = String.format(Locale.getDefault(), mActivity.getString(R.string.quiz_home_mail), mActivity.mailHelper.mailCount)
    }

    fun updateCombatBadge() {
        view?.findViewById<TextView>(R.id.quiz_home_combat_badge)?.visibility = if (SdkPrefs.hasNewCombats(mActivity)) View.VISIBLE else View.GONE
    }

    fun refreshTreasureChests() {
        val chestsView = view?.findViewById<View>(R.id.quiz_home_chests) ?: return
        chestsView.visibility = if (mActivity.hasValidTreasures()) View.VISIBLE else View.GONE
        // This point is reached only when the activity reports valid treasures.
        if (!mActivity.hasValidTreasures()) return
        val chests = listOf(R.id.quiz_home_chest_0, R.id.quiz_home_chest_1, R.id.quiz_home_chest_2)
        val texts = listOf(R.id.quiz_home_chest_text_0, R.id.quiz_home_chest_text_1, R.id.quiz_home_chest_text_2)
        // Reads treasures 0 to 2, so valid treasures must mean at least three entries.
        for (i in 0..2) {
            val treasure = mActivity.treasures[i]
            val image = treasure.resId?.image
            if (!image.isNullOrEmpty()) {
                view?.findViewById<ImageView>(chests[i])?.let { Picasso.get().load(image).fit().centerInside().into(it) }
            }
            view?.findViewById<TextView>(texts[i])?.text = String.format(Locale.getDefault(), mActivity.getString(R.string.quiz_home_chest_remain), treasure.unlockQuizRemain)
        }
    }

    private fun openTreasure(index: Int) {
        // Only a treasure with status 3 opens the treasure screen, and other taps are ignored.
        if (mActivity.hasValidTreasures() && mActivity.treasures[index].status == 3) {
            mActivity.pushFragment(OpenTreasureFragment.newInstance(index))
        }
    }

    /**
     * Stores the balances and chances of the quiz data, and its levels and treasures when it
     * carries them.
     */
    fun applyQuizStatus(quiz: UserRegisterV4Result.QuizBean) {
        SdkPrefs.setQuizCoin(mActivity, quiz.coin)
        SdkPrefs.setQuizGem(mActivity, quiz.gem)
        SdkPrefs.setQuizDollar(mActivity, quiz.dollar)
        SdkPrefs.setQuizUsedChances(mActivity, quiz.used_chances)
        SdkPrefs.setQuizTotalChances(mActivity, quiz.total_chances)
        SdkPrefs.setQuizLimitedChances(mActivity, quiz.limited_chances)
        // The server sends seconds and SdkPrefs keeps milliseconds, so 90 becomes 90000.
        SdkPrefs.setQuizRemainRefillTime(mActivity, quiz.remain_refill_time * 1000L)
        SdkPrefs.setTimePeriodQuiz(mActivity, quiz.refill_period.toLong() * 1000)
        SdkPrefs.setRemainRefillChancesCount(mActivity, quiz.remain_refill_chances_count)
        quiz.double_reward?.let {
            SdkPrefs.setQuizDoubleRewardBuffRemainTime(mActivity, it.remain_time)
            mActivity.doubleRewardOn = it.isIs_doubled
        }
        // Empty lists keep the levels and treasures already held, so partial quiz data does not
        // wipe them.
        if (quiz.levels.isNotEmpty()) mActivity.levels = quiz.levels
        if (quiz.treasure_chest.isNotEmpty()) mActivity.setTreasures(quiz.treasure_chest)
        refreshBalance()
    }

    /**
     * The level last chosen, or else the first playable one.
     */
    fun getCurrentLevel(): UserRegisterV4Result.QuizBean.LevelsBean? {
        return levelBean ?: categories.findPlayableLevel()
    }

    fun isNewbieInviteEligible(): Boolean {
        val level = getCurrentLevel() ?: return false
        // Non-event levels are never eligible. An event level whose event is null counts as
        // eligible, because null is not 2.
        return level.isIs_event && level.event?.status != 2
    }

    fun selectLevel(level: UserRegisterV4Result.QuizBean.LevelsBean) {
        Log.d("QuizFragment", "select level, id = ${level.id}")
        levelBean = level
        eventBean = level.event
        SdkPrefs.updateLife(mActivity)
        // With no lives left, the reward dialog opens instead of a start request, and levelBean
        // stays set to this level.
        if (SdkPrefs.getQuizAvailableChances(mActivity) <= 0) {
            mActivity.showQuizRewardDialog()
            return
        }
        // No progress callbacks are given. The result comes back through processStartResult.
        QuizStartControl.start(this, mActivity.retrofit, null, null, level.id)
    }

    fun openLevel(bean: UserRegisterV4Result.QuizBean.LevelsBean) {
        // From the category page, the level plays on the tab beneath it.
        if (mActivity.currentFragment is QuizCategoryFragment) mActivity.popFragment()
        selectLevel(bean)
    }

    fun openOnboarding() {
        // With no playable level, nothing happens and the tab is not switched.
        val level = categories.findPlayableLevel() ?: return
        mActivity.selectQuizTab()
        selectLevel(level)
    }

    fun processStartResult(result: QuizStartResult) {
        val first = result.question
        // On failure the home layout stays, because setQuizActive is never reached.
        if (result.status != "SUCCESS" || first == null) {
            Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show()
            return
        }
        // Balances and lives from the start are stored before the first question shows.
        first.quiz?.let { applyQuizStatus(it) }
        setQuizActive(true)
        showQuestion(first)
    }

    private fun setQuizActive(active: Boolean) {
        // The flag is set before the activity is told, so isQuizActive already returns the new
        // state during that call.
        quizActive = active
        view?.findViewById<View>(R.id.quiz_home_layout)?.visibility = if (active) View.GONE else View.VISIBLE
        view?.findViewById<View>(R.id.quiz_play_layout)?.visibility = if (active) View.VISIBLE else View.GONE
        mActivity.updateTabBarVisibility()
    }

    private fun showQuestion(q: CombatNextQuestionResult) {
        question = q
        // Cleared so that Next cannot reuse the previous answer's question.
        nextQuestion = null
        userAnswer = -1
        view?.findViewById<View>(R.id.question_picture)?.visibility = View.GONE
        view?.findViewById<View>(R.id.c16_grid_layout)?.visibility = View.GONE
        view?.findViewById<View>(R.id.c9_grid_layout)?.visibility = View.GONE
        view?.findViewById<View>(R.id.feedback_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.button_home)?.visibility = View.GONE
        view?.findViewById<View>(R.id.button_next)?.visibility = View.GONE
        view?.findViewById<View>(R.id.text_total_correct)?.visibility = View.GONE
        // A question at index 3 of 10 shows 3/10.
        view?.findViewById<TextView>(R.id.question_number)?.text = "${q.current_question_index}/${q.total_question_num}"
        view?.findViewById<TextView>(R.id.scrollable_question)?.apply {
            text = q.question
            visibility = View.VISIBLE
        }
        if (q.question_type == 0) {
            // An empty picture URL leaves the picture hidden, with text only.
            if (q.question_pic != "") {
                view?.findViewById<ImageView>(R.id.question_picture)?.let {
                    Picasso.get().load(q.question_pic).fit().centerInside().into(it)
                    it.visibility = View.VISIBLE
                }
            }
        } else {
            // Colour questions replace the question text with their own wording and draw a grid.
            paintColorQuestion(q)
        }
        // choices must hold four entries, one for each choice view.
        for (i in 0..3) {
            choiceViews[i]?.text = getQuickResponseText(q.choices[i])
            choiceViews[i]?.setBackgroundResource(R.drawable.answer_button)
        }
        // Answers count only from here, once everything is drawn. The timer starts right after.
        answered = false
        startQuestionTimer()
    }

    /**
     * Paints the grid of a colour question. Bucket 0 takes the colour the question is about.
     */
    private fun paintColorQuestion(q: CombatNextQuestionResult) {
        // Only types 1 to 8 reach here. Types 1 to 4 use 16 cells and 5 to 8 use 9.
        val cells = if (q.question_type <= typeMissingColor16) 16 else 9
        val grid = view?.findViewById<GridLayout>(if (cells == 16) R.id.c16_grid_layout else R.id.c9_grid_layout)
        val choices = q.choices
        // The wrong choices in rotation from the answer: with answer 1 they are choices 2, 3 and
        // 0.
        val others = listOf(choices[(q.answer + 1) % 4], choices[(q.answer + 2) % 4], choices[(q.answer + 3) % 4])
        // The answer's colour takes bucket 0, which is the unique most or least count in the first
        // two cases.
        var colors = listOf(choices[q.answer]) + others
        val counts: List<Int>
        var text = mActivity.getString(R.string.question_which_color_most)
        when (q.question_type) {
            typeMostColor16, typeMostColor9 -> counts = getMostColorCounts(cells)
            typeLeastColor16, typeLeastColor9 -> {
                counts = getLeastColorCounts(cells)
                text = mActivity.getString(R.string.question_which_color_least)
            }
            typeCountGrids16, typeCountGrids9 -> {
                // Here the answer choice is a number string. With "5" on 16 cells, 5 cells take
                // colors[0] and 11 are spread over three other colours.
                counts = getColorCountsWithTarget(cells, choices[q.answer].toInt())
                // This shuffles the shared companion list in place. The colours then come from it,
                // and colors[0] is named in the text.
                colorHexes.shuffle()
                colors = colorHexes.take(4)
                text = String.format(mActivity.getString(R.string.how_many_grids), getQuickResponseText(colors[0]).lowercase(Locale.getDefault()))
            }
            else -> {
                // The answer is the colour left out: the three other choices show at least once,
                // the fourth bucket takes a colour that is no choice.
                val missing = getColorCounts(cells - 3, 4)
                // On 9 cells, getColorCounts(6,4) might give [2,0,3,1], which becomes [3,1,4,1]
                // and still sums to 9. Only the last bucket can be 0.
                missing[0] += 1
                missing[1] += 1
                missing[2] += 1
                counts = missing
                colorHexes.shuffle()
                colors = others + colorHexes.first { !choices.contains(it) }
                text = mActivity.getString(R.string.question_which_color_missing)
            }
        }
        view?.findViewById<TextView>(R.id.scrollable_question)?.text = text
        // Buckets are painted in turn over a shuffled cell order. The counts always sum to cells,
        // so every cell is painted exactly once.
        val order = (0 until cells).shuffled()
        var cell = 0
        for (c in 0..3) {
            repeat(counts[c]) {
                grid?.getChildAt(order[cell++])?.setBackgroundColor(Color.parseColor(colors[c]))
            }
        }
        grid?.visibility = View.VISIBLE
    }

    private fun startQuestionTimer() {
        val bar = view?.findViewById<ProgressBar>(R.id.pb_remain_time)
        // Both the bar and the timer work in milliseconds, and progress falls from max to 0.
        bar?.max = question.time_allowed * 1000
        questionTimer?.cancel()
        // Ticks every 10 ms so the bar moves smoothly.
        questionTimer = object : CountDownTimer(question.time_allowed * 1000L, 10L) {
            override fun onTick(millisUntilFinished: Long) {
                bar?.progress = millisUntilFinished.toInt()
            }

            override fun onFinish() {
                bar?.progress = 0
                // A timeout goes through the same path as a click, with -1. If the player has
                // already answered, the answered guard makes it a no-op.
                onAnswerSelected(-1)
            }
        }.start()
    }

    /**
     * Only the first answer of a question counts; -1 is a timeout.
     */
    private fun onAnswerSelected(i: Int) {
        if (answered) return
        answered = true
        userAnswer = i
        questionTimer?.cancel()
        for (j in 0..3) {
            // A timeout marks all four choices. A click marks only the chosen one.
            if (i == -1 || i == j) choiceViews[j]?.setBackgroundResource(R.drawable.selected_button)
        }
        // The correct choice is drawn last, so it overrides a selected mark on the same view.
        choiceViews[question.answer]?.setBackgroundResource(R.drawable.correct_button)
        view?.findViewById<ImageView>(R.id.feedback_icon)?.apply {
            setImageResource(getFeedbackIconRes())
            visibility = View.VISIBLE
        }
        // A timeout is sent as the choice "local_timeout" rather than a choice text.
        val choice = if (i in 0..3) question.choices[i] else "local_timeout"
        QuizAnswerControl.start(mActivity, mActivity.retrofit, null, null, question.level_id, choice, question.question_id, cowsNum, cowsSum, cowsBase)
        // Reset after sending, so each answer carries only the figures gathered since the previous
        // one.
        cowsNum = 0
        cowsSum = 0f
        cowsBase = 0
    }

    private fun getFeedbackIconRes(): Int {
        // The icon set follows the app package, matching the button images chosen in
        // bindClickListeners.
        return if (SdkPrefs.isQuizAppPackage(mActivity)) {
            when (userAnswer) {
                question.answer -> R.drawable.correct_status_v2_uf
                -1 -> R.drawable.time_out_uf
                else -> R.drawable.wrong_status_v2_uf
            }
        } else {
            when (userAnswer) {
                question.answer -> R.drawable.correct_status_fm
                -1 -> R.drawable.time_out_fm
                else -> R.drawable.wrong_status_fm
            }
        }
    }

    fun handleQuizAnswerResult(result: QuizAnswerResult) {
        Log.d("QuizFragment", "process quiz answer result, status = ${result.status}")
        // Home is shown even when the answer fails, so the player can still leave the level.
        view?.findViewById<View>(R.id.button_home)?.visibility = View.VISIBLE
        if (result.status != "SUCCESS") {
            Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show()
            return
        }
        result.quiz?.let { applyQuizStatus(it) }
        // This count of answered problems drives canShowInterstitial.
        SdkPrefs.setQuizNumberOfProblem(mActivity, SdkPrefs.getQuizNumberOfProblem(mActivity) + 1)
        view?.findViewById<TextView>(R.id.text_total_correct)?.apply {
            text = String.format(Locale.getDefault(), mActivity.getString(R.string.combat_question_correct_answers_count), result.correct_count)
            visibility = View.VISIBLE
        }
        // A result without a next question ends the level.
        nextQuestion = result.question
        if (nextQuestion != null) {
            view?.findViewById<View>(R.id.button_next)?.visibility = View.VISIBLE
        } else {
            finishLevel(result)
        }
    }

    private fun finishLevel(result: QuizAnswerResult) {
        SdkPrefs.setQuizHasFinishNewbieQuiz(mActivity, true)
        result.quiz?.daily_quiz?.let { mActivity.dailyQuiz = it }
        leaveQuiz()
        // When the result carries a wheel, the spin wheel screen opens only after this dialog is
        // dismissed.
        val dialog = QuizDialogs.createQuizResultDialog(mActivity, result.correct_count, result.reward_coin)
        val wheel = result.wheel
        if (wheel != null) {
            dialog.setOnDismissListener {
                mActivity.pushFragment(SpinWheelFragment.newInstance(wheel, SdkPrefs.getQuizGem(mActivity)))
            }
        }
        dialog.show()
    }

    /**
     * The timer is cancelled first, so a running countdown cannot report a timeout after leaving.
     */
    private fun leaveQuiz() {
        questionTimer?.cancel()
        setQuizActive(false)
        refreshLevels()
        refreshBalance()
        refreshTreasureChests()
    }

    private fun canShowInterstitial(): Boolean {
        // An interstitial every period answers, from the offset on; in the newbie quiz only when
        // allowed for it.
        val period = SdkPrefs.getQuizShowAdsPeriod(mActivity)
        // With period 3 and offset 2, a count of 8 gives 6 and 6 % 3 is 0, so an ad shows. A count
        // of 7 gives 5, so none shows, and counts of 2 or less never show one.
        val problems = SdkPrefs.getQuizNumberOfProblem(mActivity) - SdkPrefs.getQuizShowAdsOffset(mActivity)
        return mActivity.isInterstitialReady() && !SdkPrefs.isSubscribed(mActivity)
                && period > 0 && problems > 0 && problems % period == 0
                && (SdkPrefs.isQuizNewbieQuizFinished(mActivity) || SdkPrefs.isQuizShouldShowAdsInNewbieQuiz(mActivity))
    }

    private fun onNextClicked() {
        // While an interstitial is up, the next question waits for its dismissal.
        if (interstitialShown) return
        if (canShowInterstitial()) {
            // showInterstitial reports whether an ad actually showed. If it did not, the next
            // question follows at once.
            interstitialShown = mActivity.showInterstitial()
        }
        if (!interstitialShown) {
            // A chance that showed no ad, counted with a CPM of 0.
            updateCows(0f)
            nextQuestion?.let { showQuestion(it) }
        }
    }

    fun onInterstitialDismissed(cpm: Float) {
        Log.d("QuizFragment", "on interstitial dismissed")
        // A dismissal that arrives while no interstitial was shown from Next is ignored.
        if (!interstitialShown) return
        interstitialShown = false
        updateCows(cpm)
        nextQuestion?.let { showQuestion(it) }
    }

    fun grantRewardedVideo(type: Int, reward: Float) {
        // No progress callbacks are given. The reply comes back through handleQuizRewardResult.
        QuizGetRewardControl.start(this, mActivity.retrofit, null, null, type, reward)
    }

    fun handleQuizRewardResult(result: QuizGetRewardResult) {
        Log.d("QuizFragment", "process quiz reward result, status = ${result.status}")
        if (result.status != "SUCCESS") {
            Toast.makeText(mActivity, R.string.requestFailed, Toast.LENGTH_SHORT).show()
            return
        }
        // The spin result is handed on only when the spin wheel screen is on top.
        result.quiz?.let { applyQuizStatus(it) }
        (mActivity.currentFragment as? SpinWheelFragment)?.setSpinResult(result.question_num, result.ratio, result.gem)
    }

    fun onSlotResult(won: Boolean, gems: Int, questionNum: Int, ratio: Int) {
        Log.d("QuizFragment", "slot result, won = $won, gems = $gems, question num = $questionNum, ratio = $ratio")
        refreshBalance()
        // Only a win that grants questions opens the question-count dialog. The balance is redrawn
        // either way.
        if (won && questionNum > 0) {
            QuizDialogs.createQuizNumberDialog(mActivity, questionNum).show()
        }
    }

    fun handleCashOutResult(result: CashOutResult) {
        if (result.status == "SUCCESS") {
            // A cash-out result carries only the three balances, and lives are left as they were.
            SdkPrefs.setQuizCoin(mActivity, result.getQuiz_items().coin)
            SdkPrefs.setQuizGem(mActivity, result.getQuiz_items().gem)
            SdkPrefs.setQuizDollar(mActivity, result.getQuiz_items().dollar)
            refreshBalance()
            Toast.makeText(mActivity, R.string.quiz_cash_out_done, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(mActivity, R.string.quiz_cash_out_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The form that sends the whole dollars held, once they reach the cash-out minimum.
     */
    private fun showCashOutForm() {
        val dollars = SdkPrefs.getQuizDollar(mActivity)
        // With no cash-out settings the minimum is 0, so any balance opens the form.
        val minimum = mActivity.cashOut?.minimum ?: 0
        if (dollars < minimum) {
            Toast.makeText(mActivity, String.format(Locale.getDefault(), mActivity.getString(R.string.quiz_cash_out_minimum), minimum), Toast.LENGTH_SHORT).show()
            return
        }
        val form = LayoutInflater.from(mActivity).inflate(R.layout.dialog_cash_out_address, null)
        val fields = listOf(R.id.cash_out_full_name, R.id.cash_out_street_address, R.id.cash_out_phone, R.id.cash_out_zip, R.id.cash_out_mail)
                .map { form.findViewById<EditText>(it) }
        AlertDialog.Builder(mActivity)
                .setTitle(String.format(Locale.getDefault(), mActivity.getString(R.string.quiz_cash_out_title), dollars.toInt()))
                .setView(form)
                .setPositiveButton(R.string.quiz_cash_out_send) { _, _ ->
                    val text = fields.map { it?.text?.toString() ?: "" }
                    // The amount is cut to whole dollars, so 12.75 is sent as 12. The texts follow
                    // the form order: name, street, phone, zip, mail, with a missing field sent as
                    // "".
                    QuizCashOutControl.start(this, mActivity.retrofit, null, null, dollars.toInt(), text[0], text[1], text[2], text[3], text[4])
                }
                .setNegativeButton(R.string.dlg_cancel, null)
                .show()
    }

    private fun bindClickListeners(view: View) {
        // Must run before any question shows, because showQuestion indexes these four views.
        choiceViews = listOf(view.findViewById(R.id.tv_choice_0), view.findViewById(R.id.tv_choice_1),
                view.findViewById(R.id.tv_choice_2), view.findViewById(R.id.tv_choice_3))
        for (i in 0..3) {
            // Each view reports its own index, which is compared with question.answer.
            choiceViews[i]?.setOnClickListener { onAnswerSelected(i) }
        }
        view.findViewById<ImageView>(R.id.button_home)?.setImageResource(if (SdkPrefs.isQuizAppPackage(mActivity)) R.drawable.leave_btn_uf else R.drawable.home_icon_fm)
        view.findViewById<ImageView>(R.id.button_next)?.setImageResource(if (SdkPrefs.isQuizAppPackage(mActivity)) R.drawable.next_btn_uf else R.drawable.next_icon_fm)
        ViewUtils.setSafeClickListener(view.findViewById(R.id.button_home), View.OnClickListener { leaveQuiz() })
        ViewUtils.setSafeClickListener(view.findViewById(R.id.button_next), View.OnClickListener { onNextClicked() })
        ViewUtils.setClickListener(view.findViewById(R.id.quiz_home_lives_text), View.OnClickListener { mActivity.showQuizRewardDialog() })
        ViewUtils.setClickListener(view.findViewById(R.id.quiz_home_dollar_text), View.OnClickListener { showCashOutForm() })
        ViewUtils.setClickListener(view.findViewById(R.id.quiz_home_cash_out_history), View.OnClickListener { mActivity.pushFragment(CashOutHistoryFragment()) })
        ViewUtils.setClickListener(view.findViewById(R.id.quiz_home_contest_history), View.OnClickListener { mActivity.pushFragment(ContestHistoryListFragment()) })
        ViewUtils.setClickListener(view.findViewById(R.id.quiz_home_sound_quiz), View.OnClickListener { mActivity.pushFragment(SoundQuestionFragment()) })
        ViewUtils.setClickListener(view.findViewById(R.id.quiz_home_mail_text), View.OnClickListener { mActivity.mailHelper.showNextMail() })
        ViewUtils.setClickListener(view.findViewById(R.id.quiz_home_combat_badge), View.OnClickListener { mActivity.selectCombatTab() })
        ViewUtils.setSafeClickListener(view.findViewById(R.id.quiz_home_chest_0), View.OnClickListener { openTreasure(0) })
        ViewUtils.setSafeClickListener(view.findViewById(R.id.quiz_home_chest_1), View.OnClickListener { openTreasure(1) })
        ViewUtils.setSafeClickListener(view.findViewById(R.id.quiz_home_chest_2), View.OnClickListener { openTreasure(2) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("QuizFragment", "on create view")
        return inflater.inflate(R.layout.fragment_quiz_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners(view)
        // The quiz data may have arrived before the view.
        if (mActivity.levels != null) {
            loadQuizData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Levels are not rebuilt on show. Balances, lives, badge and chests are.
        if (!hidden) {
            refreshBalance()
            updateCombatBadge()
            refreshTreasureChests()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The refill timer re-arms itself in onFinish. Cancelling both stops them writing to views
        // that are gone and stops an unanswered question from timing out off screen.
        questionTimer?.cancel()
        refillTimer?.cancel()
    }
}
