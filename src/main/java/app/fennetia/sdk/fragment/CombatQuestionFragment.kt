/*
 * Runs a quiz combat screen. It requests each question through a Retrofit-based control, shows it
 * with a countdown, takes one answer or a timeout, submits it and shows the running score. Control
 * moves in a loop: startQuestion clears the views and either waits for an interstitial dismissal
 * or calls requestQuestion. onNextQuestionResult stores the question and prepareQuestion draws it,
 * then startQuestionTimer opens it for answers. onAnswerSelected leads through showAnswerFeedback
 * to submitAnswer, and onAnswerResult shows the nav buttons while checkCombatEnd picks between
 * another round and the final result; readyForAnswer gates both ends of this loop, and question,
 * userAnswer and choiceViews are shared by most steps.
 */
package app.fennetia.sdk.fragment

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.control.CombatQuestionStartControl
import app.fennetia.sdk.control.CombatSubmitAnswerControl
import app.fennetia.sdk.dialog.CombatResultDialog
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.result.CombatAnswerResult
import app.fennetia.sdk.result.CombatNextQuestionResult
import app.fennetia.sdk.result.UserRegisterV4Result

import com.squareup.picasso.Picasso

import java.util.Locale

class CombatQuestionFragment : Fragment()  {
    private var friendId = 0
    /**
     * Seeded from the arguments, then replaced by the combat id carried in each successful
     * question result, so submissions and rematches use the id from the latest response.
     */
    private var combatId = 0
    private var friendNickname = ""
    /**
     * Empty placeholder until the first successful question result; every drawing, timing and
     * scoring step reads the current question from here.
     */
    private var question = CombatNextQuestionResult()
    /**
     * Replaced on each successful answer response; showResult and showLeaderboard read its combat
     * result, which decides between the waiting state and the final dialog.
     */
    private var answerResult = CombatAnswerResult()
    /**
     * Filled by bindChoiceViews in the order tv_choice_0 to tv_choice_3, so a list index equals
     * the choice index passed to onAnswerSelected and looked up in question.getChoices().
     */
    private var choiceViews = ArrayList<TextView>()
    /**
     * True when no question is open. startQuestion only proceeds while it is true and sets it
     * false; onAnswerSelected only acts while it is false and sets it back, so a late tap and a
     * timer finish cannot both count.
     */
    private var readyForAnswer = true
    /**
     * Set from the activity's report when an interstitial is shown; while true the next button
     * does nothing and onInterstitialDismissed is the path that requests the question.
     */
    private var interstitialShown = false
    /**
     * Choice index 0 to 3, or -1 for no answer yet or a timeout; resetQuestionViews puts it back
     * to -1 each round.
     */
    private var userAnswer = -1
    /**
     * Casts the host on first use, so the fragment only works inside MainPageV4Activity; most
     * steps use its retrofit, homeFragment and combatHelper.
     */
    private val mActivity: MainPageV4Activity by lazy { activity as MainPageV4Activity }
    /**
     * Kept so resetQuestionViews and showAnswerFeedback can cancel the running countdown before
     * its onFinish reports a timeout.
     */
    private var questionTimer : CountDownTimer? = null
    private var combatOver = false
    private var combatStarted = false
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment;
     * showFeedbackIcon uses it to hide the icon later.
     */
    private val handler = Handler()
    private val soundPlayer = SoundPlayer()

    companion object {
        // Packs the three values under the keys onCreate reads back; fragment arguments are kept
        // when the system recreates the fragment.
        fun newInstance(friendId: Int, combatId: Int, friendNickname: String): CombatQuestionFragment {
            val bundle = Bundle()
            bundle.putInt("friend_id", friendId)
            bundle.putInt("combat_id", combatId)
            bundle.putString("friend_nickname", friendNickname)
            val fragment = CombatQuestionFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Hides the three leaderboard texts that showLeaderboard reveals after each answer.
     */
    private fun hideResultViews() {
        view?.findViewById<TextView>(R.id.text_answer_correct)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.text_total_correct)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.text_using_time)?.visibility = View.GONE
    }

    /**
     * Holds the correct, wrong and tick players, created from the activity in onActivityCreated
     * and released in onDestroyView.
     */
    private inner class SoundPlayer() {
        private var correctSound : MediaPlayer? = null
        private var wrongSound : MediaPlayer? = null
        private var tickSound : MediaPlayer? = null

        /**
         * Creates one player per sound from raw resources; MediaPlayer.create returns a prepared
         * player or null on failure, and every later use goes through a safe call.
         */
        fun loadSounds() {
            correctSound = MediaPlayer.create(mActivity, R.raw.note_correct)
            wrongSound = MediaPlayer.create(mActivity, R.raw.note_wrong)
            tickSound = MediaPlayer.create(mActivity, R.raw.note_time)
        }

        /**
         * Starts the tick when a question timer begins, only if the sound preference is on.
         */
        fun playTimerSound() {
            if (SdkPrefs.isSoundOn(mActivity)) {
                tickSound?.start()
            }
        }

        /**
         * With sound on, restarts the tick only while a question is open (readyForAnswer false);
         * with sound off, stops any tick that is playing.
         */
        fun playTickSound() {
            if (SdkPrefs.isSoundOn(mActivity)) {
                if (!readyForAnswer) {
                    tickSound?.start()
                }
            } else {
                tickSound?.stop()
            }
        }

        /**
         * Stops the tick, then picks the correct or wrong sound by comparing userAnswer with the
         * answer index, so a timeout (-1) plays the wrong sound. Nothing plays when the sound
         * preference is off.
         */
        fun playResultSound() {
            if (SdkPrefs.isSoundOn(mActivity)) {
                tickSound?.stop()
                when (userAnswer) {
                    question.getAnswer() -> correctSound?.start()
                    else -> wrongSound?.start()
                }

            }
        }

        /**
         * A MediaPlayer that has been stopped cannot start again until it is prepared, so the tick
         * player is released and recreated before each question.
         */
        fun resetTickSound() {
            tickSound?.release()
            tickSound = MediaPlayer.create(mActivity, R.raw.note_time)
        }

        /**
         * Releases all three and clears the references, so any sound call after the view is gone
         * does nothing.
         */
        fun release() {
            correctSound?.release()
            wrongSound?.release()
            tickSound?.release()
            correctSound = null
            wrongSound = null
            tickSound = null
        }
    }

    /**
     * Attaches the home and next buttons through ViewUtils.setSafeClickListener; the lookups go
     * through view, so the view must already exist.
     */
    private fun bindClickListeners() {
        // During the combat, the home button asks for confirmation through requestLeave. After
        // the combat, it leaves directly.
        ViewUtils.setSafeClickListener(view?.findViewById<ImageView>(R.id.button_home), View.OnClickListener {
            requestLeave()
        })
        // Starts another round, or shows the result once combatOver is set; while an interstitial
        // is up the tap is ignored so that only the dismissal path requests the question.
        ViewUtils.setSafeClickListener(view?.findViewById<ImageView>(R.id.button_next), View.OnClickListener {
            Log.d("CombatQuestionFragment", "next button on clicked, is interstitial showing ? = $interstitialShown")
            if(!interstitialShown) {
                if (!combatOver) {
                    startQuestion()
                } else {
                    showResult()
                }
            }
        })
    }

    private fun initSounds() {
        soundPlayer.loadSounds()
    }

    /**
     * Chooses between two icon sets for the home and next buttons according to
     * SdkPrefs.isQuizAppPackage.
     */
    private fun updateNavButtons() {
        if (SdkPrefs.isQuizAppPackage(mActivity)) {
            view?.findViewById<ImageView>(R.id.button_home)?.setImageResource(R.drawable.leave_btn_uf)
            view?.findViewById<ImageView>(R.id.button_next)?.setImageResource(R.drawable.next_btn_uf)
        } else {
            view?.findViewById<ImageView>(R.id.button_home)?.setImageResource(R.drawable.home_icon_fm)
            view?.findViewById<ImageView>(R.id.button_next)?.setImageResource(R.drawable.next_icon_fm)
        }
    }

    /**
     * Maps a failure code to a response: 1 shows the opponent's daily limit message with the
     * friend's nickname and leaves on dismiss, 2 asks combatHelper to rematch with the current
     * combatId, 3 leaves and shows the reward dialog, and anything else, including the -1 from
     * onAnswerResult, shows a server error that leaves on dismiss.
     */
    private fun showFailDialog(failCode: Int) {
        when (failCode) {
            1 -> {
                val dialog = DialogFactory.createMessageDialog(mActivity, String.format(Locale.getDefault(), mActivity.getString(R.string.combat_opponent_reach_daily_limit), friendNickname), ::leaveCombat)
                dialog.show()
            }
            2 -> {
                mActivity.combatHelper.rematchCombat(combatId)
            }
            3 -> {
                leaveCombat()
                mActivity.showQuizRewardDialog()
            }
            else -> {
                val dialog = DialogFactory.createMessageDialog(mActivity, mActivity.getString(R.string.server_error), ::leaveCombat)
                dialog.show()
            }
        }
        // The home button is shown in every case, since resetQuestionViews hid it at the start of
        // the round.
        view?.findViewById<ImageView>(R.id.button_home)?.visibility = View.VISIBLE
    }

    /**
     * Level types 0 and 2 set the text and start the timer at once. Level type 1 runs a short
     * countdown and, in the same call, paints the picture or colour grid for the question type;
     * those views stay hidden until startQuestionTimer calls showQuestionMedia after the
     * countdown.
     */
    private fun prepareQuestion() {
        Log.d("CombatQuestionFragment", "prepare question level type = ${question.getLevel_type()}, question type = ${question.getQuestion_type()}")
        adjustQuestionLayout()
        applyAutoSizeText()
        // Index of the right answer in getChoices(); the colour branches rotate from it with
        // (correctAnswer + k) % 4, so k = 1..3 names the other three choices, e.g. correctAnswer 2
        // gives 3, 0 and 1.
        val correctAnswer = question.getAnswer()
        // The list is shared with QuizFragment; the shuffle() calls below reorder it in place, so
        // its order changes for every other reader too.
        val colorList = QuizFragment.colorHexes
        if (question.getLevel_type() == 0 || question.getLevel_type() == 2) {
            view?.findViewById<TextView>(R.id.scrollable_question)?.text = question.getQuestion()
            startQuestionTimer()
        } else if (question.getLevel_type() == 1) {
            view?.findViewById<TextView>(R.id.timer_countdown)?.visibility = View.VISIBLE
            // About 1.5 s with a tick every 50 ms; the digit is only rewritten when the counter
            // reaches a multiple of 10.
            object : CountDownTimer(1500L, 50L) {
                // Counts down in tenths of a second, starting just above 3
                private var remainingTicks = 31

                /**
                 * The first tick takes the counter to 30 and shows 3; ten ticks later 20 shows 2,
                 * then 10 shows 1, and onFinish hides the text.
                 */
                override fun onTick(millisUntilFinished: Long) {
                    remainingTicks--
                    if (remainingTicks % 10 == 0) {
                        view?.findViewById<TextView>(R.id.timer_countdown)?.text = (remainingTicks / 10).toString()
                    }
                }
                override fun onFinish() {
                    view?.findViewById<TextView>(R.id.timer_countdown)?.visibility = View.GONE
                    startQuestionTimer()
                }
            }.start()
            // Picture questions keep the picture INVISIBLE while Picasso loads it with fit and
            // centerInside, so it holds its space and appears only when showQuestionMedia makes it
            // visible.
            if (question.getQuestion_type() == 0 && question.getQuestion_pic() != "") {
                view?.findViewById<ImageView>(R.id.question_picture)?.visibility = View.INVISIBLE
                Picasso.get().load(question.getQuestion_pic()).fit().centerInside().into(view?.findViewById<ImageView>(R.id.question_picture))
                view?.findViewById<TextView>(R.id.scrollable_question)?.text = question.getQuestion()
            } else if (question.getQuestion_type() == 0) {
                view?.findViewById<TextView>(R.id.scrollable_question)?.text = question.getQuestion()
            } else if (question.getQuestion_type() == QuizFragment.typeMostColor16 || question.getQuestion_type() == QuizFragment.typeLeastColor16) {
                // The default of four zeros is replaced in both branches below; the four counts
                // are how many cells each colour bucket gets.
                var colorCountArray = arrayListOf(0, 0, 0, 0)
                val questionType = question.getQuestion_type()
                if (questionType == QuizFragment.typeMostColor16) {
                    colorCountArray = mActivity.homeFragment.getMostColorCounts(16)
                    view?.findViewById<TextView>(R.id.scrollable_question)?.text = mActivity.getString(R.string.question_which_color_most)
                } else if (questionType == QuizFragment.typeLeastColor16) {
                    colorCountArray = mActivity.homeFragment.getLeastColorCounts(16)
                    view?.findViewById<TextView>(R.id.scrollable_question)?.text = mActivity.getString(R.string.question_which_color_least)
                }
                // Running totals turn the counts into bucket ends: counts 6, 4, 3, 3 give 6, 10,
                // 13 and 16, so positions 0-5 take the correct colour, 6-9 the next choice, and so
                // on.
                val first = colorCountArray[0]
                val second = colorCountArray[1] + first
                val third = colorCountArray[2] + second
                val fourth = colorCountArray[3] + third
                var index = 0
                // Walking the shuffled cell numbers with a plain position counter scatters each
                // bucket over random cells. A position at or past fourth matches no branch, so
                // that cell keeps its old background.
                for (i in (0..15).shuffled()) {
                    when (index) {
                        in 0 until first -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[correctAnswer]))
                        in first until second -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 1) % 4]))
                        in second until third -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 2) % 4]))
                        in third until fourth -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 3) % 4]))
                    }
                    index++
                }
            } else if (question.getQuestion_type() == QuizFragment.typeCountGrids16) {
                // The correct choice text is parsed as an integer here, so for this type that
                // choice must be numeric; toInt throws on anything else.
                val colorCountArray = mActivity.homeFragment.getColorCountsWithTarget(16, question.getChoices()[correctAnswer].toInt())
                val first = colorCountArray[0]
                val second = colorCountArray[1] + first
                val third = colorCountArray[2] + second
                val fourth = colorCountArray[3] + third
                // After the shuffle, colorList[0] to [3] are the four bucket colours, and the
                // question text below names colorList[0], the colour of the first bucket.
                colorList.shuffle()
                var index = 0
                for (i in (0..15).shuffled()) {
                    when (index) {
                        in 0 until first -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[0]))
                        in first until second -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[1]))
                        in second until third -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[2]))
                        in third until fourth -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[3]))
                    }
                    index++
                }
                // Builds the question from the how_many_grids format and the lower-cased display
                // name of the first bucket's colour.
                val questionText = String.format(getString(R.string.how_many_grids), mActivity.homeFragment.getQuickResponseText(colorList[0]).lowercase(Locale.getDefault()))
                view?.findViewById<TextView>(R.id.scrollable_question)?.text = questionText
            } else if (question.getQuestion_type() == QuizFragment.typeMissingColor16) {
                // Five counts, with one cell added to each of the first three; those three buckets
                // hold the wrong choices, the last two take non-choice colours, and the correct
                // choice is never painted.
                val colorCountArray = mActivity.homeFragment.getColorCounts(13, 5)
                colorCountArray[0] += 1
                colorCountArray[1] += 1
                colorCountArray[2] += 1
                // Example: counts 4, 3, 3, 3, 3 give ends 4, 7, 10, 13 and 16; positions 10-12 and
                // 13-15 take two different filler colours.
                val first = colorCountArray[0]
                val second = colorCountArray[1] + first
                val third = colorCountArray[2] + second
                val fourth = colorCountArray[3] + third
                val fifth = colorCountArray[4] + fourth
                colorList.shuffle()
                var index = 0
                var colorPlate = 0
                // Before each cell the filler index skips any colour that is one of the choices,
                // wrapping modulo the list size, so the filler buckets never show a choice colour.
                for (i in (0..15).shuffled()) {
                    // Skip colors that appear among the choices
                    while (question.getChoices().contains(colorList[colorPlate])) {
                        colorPlate++
                        colorPlate %= colorList.size
                    }
                    when (index) {
                        in 0 until first -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 1) % 4]))
                        in first until second -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 2) % 4]))
                        in second until third -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 3) % 4]))
                        in third until fourth -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[colorPlate]))
                        in fourth until fifth -> view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[colorPlate]))
                    }
                    // After the last cell of the fourth bucket the filler index moves on, so the
                    // fifth bucket takes the next non-choice colour.
                    if (index == fourth - 1) {
                        colorPlate++
                        colorPlate %= colorList.size
                    }
                    index++
                }
                view?.findViewById<TextView>(R.id.scrollable_question)?.text = getString(R.string.question_which_color_missing)
            } else if (question.getQuestion_type() == QuizFragment.typeMostColor9 || question.getQuestion_type() == QuizFragment.typeLeastColor9) {
                // Same bucket scheme as the 16-cell branch, on the nine cells of c9_grid_layout.
                var colorCountArray = arrayListOf(0, 0, 0, 0)
                val questionType = question.getQuestion_type()
                if (questionType == QuizFragment.typeMostColor9) {
                    colorCountArray = mActivity.homeFragment.getMostColorCounts(9)
                    view?.findViewById<TextView>(R.id.scrollable_question)?.text = getString(R.string.question_which_color_most)
                } else if (questionType == QuizFragment.typeLeastColor9) {
                    colorCountArray = mActivity.homeFragment.getLeastColorCounts(9)
                    view?.findViewById<TextView>(R.id.scrollable_question)?.text = getString(R.string.question_which_color_least)
                }
                val first = colorCountArray[0]
                val second = colorCountArray[1] + first
                val third = colorCountArray[2] + second
                val fourth = colorCountArray[3] + third
                var index = 0
                // Positions past the fourth bucket end match no branch and keep their old colour,
                // as in the 16-cell case.
                for (i in (0..8).shuffled()) {
                    when (index) {
                        in 0 until first -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[correctAnswer]))
                        in first until second -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 1) % 4]))
                        in second until third -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 2) % 4]))
                        in third until fourth -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 3) % 4]))
                    }
                    index++
                }
            } else if (question.getQuestion_type() == QuizFragment.typeCountGrids9) {
                // Nine-cell version of the count question; the correct choice must again parse as
                // an integer.
                val colorCountArray = mActivity.homeFragment.getColorCountsWithTarget(9, question.getChoices()[correctAnswer].toInt())
                val first = colorCountArray[0]
                val second = colorCountArray[1] + first
                val third = colorCountArray[2] + second
                val fourth = colorCountArray[3] + third
                colorList.shuffle()
                var index = 0
                for (i in (0..8).shuffled()) {
                    when (index) {
                        in 0 until first -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[0]))
                        in first until second -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[1]))
                        in second until third -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[2]))
                        in third until fourth -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[3]))
                    }
                    index++
                }
                val questionText = String.format(getString(R.string.how_many_grids), mActivity.homeFragment.getQuickResponseText(colorList[0]).lowercase(Locale.getDefault()))
                view?.findViewById<TextView>(R.id.scrollable_question)?.text = questionText
            } else if (question.getQuestion_type() == QuizFragment.typeMissingColor9) {
                // Four counts with one cell added to each of the first three; the three wrong
                // choices fill those buckets and the fourth bucket takes one non-choice colour.
                val colorCountArray = mActivity.homeFragment.getColorCounts(6, 4)
                colorCountArray[0] += 1
                colorCountArray[1] += 1
                colorCountArray[2] += 1
                val first = colorCountArray[0]
                val second = colorCountArray[1] + first
                val third = colorCountArray[2] + second
                val fourth = colorCountArray[3] + third
                colorList.shuffle()
                // Pick a color that is not among the choices
                var colorPlate = 0
                // The filler colour is picked once before painting, skipping choice colours with
                // wraparound, since only one filler bucket exists here.
                while (question.getChoices().contains(colorList[colorPlate])) {
                    colorPlate++
                    colorPlate %= colorList.size
                }
                var index = 0
                for (i in (0..8).shuffled()) {
                    when (index) {
                        in 0 until first -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 1) % 4]))
                        in first until second -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 2) % 4]))
                        in second until third -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(question.getChoices()[(correctAnswer + 3) % 4]))
                        in third until fourth -> view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.getChildAt(i)?.setBackgroundColor(Color.parseColor(colorList[colorPlate]))
                    }
                    index++
                }
                view?.findViewById<TextView>(R.id.scrollable_question)?.text = getString(R.string.question_which_color_missing)
            }
        }
    }

    /**
     * Clears the screen between rounds: hides question media and result texts, blanks the choices
     * and removes their listeners so taps do nothing until fillChoices, cancels the timer, refills
     * the progress bar, renews the tick player and hides both nav buttons.
     */
    private fun resetQuestionViews() {
        Log.d("CombatQuestionFragment", "reset question views")
        view?.findViewById<TextView>(R.id.scrollable_question)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.question_picture)?.visibility = View.GONE
        view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.visibility = View.GONE
        view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.visibility = View.GONE
        for (i in 0 until choiceViews.size) {
            choiceViews[i].text = ""
            choiceViews[i].background = mActivity.resources.getDrawable(R.drawable.answer_button)
            choiceViews[i].setOnClickListener(null)
        }
        view?.findViewById<ImageView>(R.id.feedback_icon)?.visibility = View.GONE
        questionTimer?.cancel()
        // The max!! requires the progress bar in the layout; the bar stays full until
        // startQuestionTimer sets the new max and remaining time.
        view?.findViewById<ProgressBar>(R.id.pb_remain_time)?.progress = view?.findViewById<ProgressBar>(R.id.pb_remain_time)?.max!!
        soundPlayer.resetTickSound()
        userAnswer = -1
        view?.findViewById<ImageView>(R.id.button_home)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.button_next)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.question_number)?.text = ""
        hideResultViews()
    }

    /**
     * With no combat result in answerResult, shows a waiting dialog naming the friend; otherwise
     * passes the winner flag, both players' correct counts, times and entries, and the leaderboard
     * date, score, score change, rank and rank change to CombatResultDialog, with times and scores
     * cut to Int.
     */
    private fun showResult() {
        val combatResult = answerResult.getResult()
        if (combatResult == null) {
            val dialog = DialogFactory.createCombatWaitingDialog(mActivity, friendNickname)
            dialog.show()
        } else {
            val dialog = CombatResultDialog.create(mActivity, combatResult.is_winner(),
                combatResult.getUser_correct_num(),
                combatResult.getUser_using_time().toInt(),
                combatResult.getUser_entries(), combatResult.getFriend_nickname(),
                combatResult.getFriend_correct_num(),
                combatResult.getFriend_using_time().toInt(),
                combatResult.getFriend_entries(), combatResult.getCombat_leaderboard().getDate(),
                combatResult.getCombat_leaderboard().getScore_current().toInt(), combatResult.getCombat_leaderboard().getScore_diff().toInt(),
                combatResult.getCombat_leaderboard().getRank_current(), combatResult.getCombat_leaderboard().getRank_diff())
            dialog.show()
        }
    }

    /**
     * Skipped while the fragment is not visible; otherwise loads the icon chosen by
     * getFeedbackIconRes and hides it again 2000 ms later through the handler.
     */
    private fun showFeedbackIcon() {
        if (!isVisible) {
            return
        }
        Picasso.get()
            .load(getFeedbackIconRes())
            .fit()
            .into(view?.findViewById<ImageView>(R.id.feedback_icon))
        view?.findViewById<ImageView>(R.id.feedback_icon)?.visibility = View.VISIBLE
        handler.postDelayed({
            view?.findViewById<ImageView>(R.id.feedback_icon)?.visibility = View.GONE
        }, 2000)
    }

    /**
     * Reveals media, attaches choices, shows the index as current/total and counts down from
     * time_remain. Example: 10 s allowed and 8 s remaining gives a bar max of 10000 that starts at
     * 8000 and drops every 10 ms. When the countdown ends, onAnswerSelected(-1) records a timeout.
     */
    private fun startQuestionTimer() {
        Log.d("CombatQuestionFragment", "show question current index = ${question.getCurrent_question_index()}, total question num = ${question.getTotal_question_num()}")
        showQuestionMedia()
        fillChoices()
        view?.findViewById<TextView>(R.id.question_number)?.text = String.format(Locale.getDefault(), "%d/%d", question.getCurrent_question_index(), question.getTotal_question_num())
        view?.findViewById<ProgressBar>(R.id.pb_remain_time)?.max = (question.getTime_allowed() * 1000)
        view?.findViewById<ProgressBar>(R.id.pb_remain_time)?.progress = question.getTime_remain() * 1000
        questionTimer = object : CountDownTimer(question.getTime_remain() * 1000L, 10) {
            override fun onTick(millisUntilFinished: Long) {
                view?.findViewById<ProgressBar>(R.id.pb_remain_time)?.progress = millisUntilFinished.toInt()
            }
            override fun onFinish() {
                onAnswerSelected(-1)
            }
        }
        questionTimer?.start()
        soundPlayer.playTimerSound()
    }

    /**
     * The readyForAnswer check drops repeated calls while a round is open. If an interstitial is
     * shown the request waits for onInterstitialDismissed; otherwise the question is requested now
     * and updateCows gets 0.
     */
    private fun startQuestion() {
        Log.d("CombatQuestionFragment", "start question")
        if (!readyForAnswer) {
            return
        } else {
            readyForAnswer = false
            resetQuestionViews()
            if (tryShowInterstitial()) {
                return
            } else {
                requestQuestion()
                mActivity.homeFragment.updateCows(0f)
            }
        }
    }

    /**
     * The timer is cancelled so it cannot fire a timeout, the chosen button (or all four on a
     * timeout) is marked, and the correct button is painted last so it wins when the user chose
     * it. Then the icon shows and the answer is submitted.
     */
    private fun showAnswerFeedback() {
        soundPlayer.playResultSound()
        questionTimer?.cancel()
        if ((0 <= userAnswer) && (3 >= userAnswer)) {
            choiceViews[userAnswer].background = mActivity.resources.getDrawable(R.drawable.selected_button)
        } else if (userAnswer == -1) {
            for (i in 0..3) {
                choiceViews[i].background = mActivity.resources.getDrawable(R.drawable.selected_button)
            }
        }
        choiceViews[question.getAnswer()].background = mActivity.resources.getDrawable(R.drawable.correct_button)
        showFeedbackIcon()
        submitAnswer()
    }

    /**
     * Shows the in-progress or finished label according to whether answerResult has a combat
     * result, plus the user's correct count and time taken, the time cut to Int.
     */
    private fun showLeaderboard() {
        Log.d("CombatQuestionFragment", "display leader board, user correct num = ${answerResult.getUser_correct_num()}, user time taken = ${answerResult.getUser_time_taken()}")
        view?.findViewById<TextView>(R.id.text_answer_correct)?.visibility = View.VISIBLE
        if (answerResult.getResult() == null) {
            view?.findViewById<TextView>(R.id.text_answer_correct)?.text = mActivity.getString(R.string.combat_in_progress)
        } else {
            view?.findViewById<TextView>(R.id.text_answer_correct)?.text = mActivity.getString(R.string.combat_finish)
        }
        view?.findViewById<TextView>(R.id.text_total_correct)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.text_total_correct)?.text = String.format(Locale.getDefault(), mActivity.getString(R.string.combat_question_correct_answers_count), answerResult.getUser_correct_num())
        view?.findViewById<TextView>(R.id.text_using_time)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.text_using_time)?.text = String.format(Locale.getDefault(), mActivity.getString(R.string.combat_question_time_spent), answerResult.getUser_time_taken().toInt())
    }

    /**
     * Question types 1 to 4 reveal the 16-cell grid and 5 to 8 the 9-cell grid; other level types
     * only show the text.
     */
    private fun showQuestionMedia() {
        view?.findViewById<TextView>(R.id.scrollable_question)?.visibility = View.VISIBLE
        if (question.getLevel_type() == 1) {
            if (question.getQuestion_type() == 0 && question.getQuestion_pic() != "") {
                view?.findViewById<ImageView>(R.id.question_picture)?.visibility = View.VISIBLE
            } else if (question.getQuestion_type() in 1..4) {
                view?.findViewById<GridLayout>(R.id.c16_grid_layout)?.visibility = View.VISIBLE
            } else if (question.getQuestion_type() in 5..8) {
                view?.findViewById<GridLayout>(R.id.c9_grid_layout)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Requests the next question through CombatQuestionStartControl with the friend and combat
     * ids, passing this fragment and the activity's Retrofit instance.
     */
    private fun requestQuestion() {
        Log.d("CombatQuestionFragment", "get question from server, friend id = $friendId, combat id = $combatId")
        val retrofit = mActivity.retrofit
        CombatQuestionStartControl.start(this, retrofit, null, null, friendId, combatId)
    }

    /**
     * Expects four choices; each view shows the quick-response text for its choice and reports its
     * own index.
     */
    private fun fillChoices() {
        for (i in 0..3) {
            choiceViews[i].text = mActivity.homeFragment.getQuickResponseText(question.getChoices()[i])
            choiceViews[i].setOnClickListener {
                onAnswerSelected(i)
            }
        }
    }

    /**
     * Sends the text of the chosen choice, or the string local_timeout when userAnswer is -1, with
     * the combat, level and question ids.
     */
    private fun submitAnswer() {
        val answer = if (userAnswer in 0..3) question.getChoices()[userAnswer] else "local_timeout"
        val retrofit = mActivity.retrofit
        CombatSubmitAnswerControl.start(this, retrofit, null, null, combatId, question.getLevel_id(), question.getQuestion_id(), answer)
    }

    /**
     * The correct index is checked first, then -1 for a timeout, else wrong; each package has its
     * own three icons.
     */
    private fun getFeedbackIconRes() : Int {
        return if (SdkPrefs.isQuizAppPackage(mActivity)) {
            when (userAnswer) {
                question.getAnswer() -> R.drawable.correct_status_v2_uf
                -1 -> R.drawable.time_out_uf
                else -> R.drawable.wrong_status_v2_uf
            }
        } else {
            when (userAnswer) {
                question.getAnswer() -> R.drawable.correct_status_fm
                -1 -> R.drawable.time_out_fm
                else -> R.drawable.wrong_status_fm
            }
        }
    }

    /**
     * The combat ends when the current index reaches the total, e.g. question 5 of 5; then
     * combatOver is set, the result shown, the next button (just shown by showNavButtons) hidden
     * again and the friend list refreshed. Returns whether it ended.
     */
    private fun checkCombatEnd(): Boolean {
        if (question.getCurrent_question_index() < question.getTotal_question_num()) {
            return false
        } else {
            combatOver = true
            showResult()
            view?.findViewById<ImageView>(R.id.button_next)?.visibility = View.GONE
            mActivity.combatHelper.refreshFriendList()
            return true
        }
    }

    /**
     * While combatOver is false the leave dialog gets this fragment and the total question count;
     * afterwards it leaves directly.
     */
    private fun requestLeave() {
        if (!combatOver) {
            val dialog = DialogFactory.createLeaveCombatDialog(mActivity, this, question.getTotal_question_num())
            dialog.show()
        } else {
            leaveCombat()
        }
    }

    /**
     * Records whether the activity actually showed an ad, so a failed show falls through to an
     * immediate question request in startQuestion.
     */
    private fun tryShowInterstitial() : Boolean {
        Log.d("CombatQuestionFragment", "try show interstitial, can show ? = ${canShowInterstitial()}")
        if(canShowInterstitial()) {
            interstitialShown =  mActivity.showInterstitial()
            return interstitialShown
        } else {
            return false
        }
    }

    /**
     * Stores the coin, gem and dollar balances from an answer response.
     */
    private fun applyAnswerRewards(bean: CombatAnswerResult.QuizBean) {
        SdkPrefs.setQuizCoin(mActivity, bean.getCoin())
        SdkPrefs.setQuizGem(mActivity, bean.getGem())
        SdkPrefs.setQuizDollar(mActivity, bean.getDollar())
    }

    /**
     * Stores balances and chance counters from a question response; the remaining refill time and
     * refill period are multiplied by 1000 before storing, so 90 becomes 90000.
     */
    private fun applyQuestionRewards(bean: UserRegisterV4Result.QuizBean) {
        SdkPrefs.setQuizCoin(mActivity, bean.getCoin())
        SdkPrefs.setQuizGem(mActivity, bean.getGem())
        SdkPrefs.setQuizDollar(mActivity, bean.getDollar())
        SdkPrefs.setQuizUsedChances(mActivity, bean.getUsed_chances())
        SdkPrefs.setQuizTotalChances(mActivity, bean.getTotal_chances())
        SdkPrefs.setQuizLimitedChances(mActivity, bean.getLimited_chances())
        SdkPrefs.setQuizRemainRefillTime(mActivity, bean.getRemain_refill_time() * 1000L)
        SdkPrefs.setTimePeriodQuiz(mActivity, bean.getRefill_period().toLong() * 1000)
    }

    /**
     * Copies the current constraints of question_container, sets the two guideline weights by
     * level type (2:1 for level 1, 1:1 for level 0, unchanged for others) and applies them back.
     */
    private fun adjustQuestionLayout() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(view?.findViewById<ConstraintLayout>(R.id.question_container))
        if (question.getLevel_type() == 1) {
            constraintSet.setVerticalWeight(R.id.guideline_question, 2.0f)
            constraintSet.setVerticalWeight(R.id.guideline_choices, 1.0f)
        } else if (question.getLevel_type() == 0) {
            constraintSet.setVerticalWeight(R.id.guideline_question, 1.0f)
            constraintSet.setVerticalWeight(R.id.guideline_choices, 1.0f)
        }
        constraintSet.applyTo(view?.findViewById<ConstraintLayout>(R.id.question_container))
        if (question.getLevel_type() == 1) {
            // For level 1 the text wraps its height; for level 0 it fills the container.
            view?.findViewById<TextView>(R.id.scrollable_question)?.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            view?.findViewById<TextView>(R.id.scrollable_question)?.gravity = Gravity.CENTER_HORIZONTAL
        } else if (question.getLevel_type() == 0) {
            view?.findViewById<TextView>(R.id.scrollable_question)?.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            view?.findViewById<TextView>(R.id.scrollable_question)?.gravity = Gravity.START
        }
    }

    /**
     * Math levels get at most 3 lines and text from 10 to 50 dp; others get up to 100 lines and 10
     * to 20 dp, in 1 dp steps. Any exception, such as a missing view under !!, shows the server
     * error toast and is logged.
     */
    private fun applyAutoSizeText() {
        try {
            if (question.isMathLevel(mActivity)) {
                view?.findViewById<TextView>(R.id.scrollable_question)?.setMaxLines(3)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view!!.findViewById<TextView>(R.id.scrollable_question)!!, 10, 50, 1, TypedValue.COMPLEX_UNIT_DIP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view!!.findViewById<TextView>(R.id.tv_choice_0)!!, 10, 50, 1, TypedValue.COMPLEX_UNIT_DIP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view!!.findViewById<TextView>(R.id.tv_choice_1)!!, 10, 50, 1, TypedValue.COMPLEX_UNIT_DIP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view!!.findViewById<TextView>(R.id.tv_choice_2)!!, 10, 50, 1, TypedValue.COMPLEX_UNIT_DIP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view!!.findViewById<TextView>(R.id.tv_choice_3)!!, 10, 50, 1, TypedValue.COMPLEX_UNIT_DIP)
            } else {
                view?.findViewById<TextView>(R.id.scrollable_question)?.setMaxLines(100)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view!!.findViewById<TextView>(R.id.scrollable_question)!!, 10, 20, 1, TypedValue.COMPLEX_UNIT_DIP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view!!.findViewById<TextView>(R.id.tv_choice_0)!!, 10, 20, 1, TypedValue.COMPLEX_UNIT_DIP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view!!.findViewById<TextView>(R.id.tv_choice_1)!!, 10, 20, 1, TypedValue.COMPLEX_UNIT_DIP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view!!.findViewById<TextView>(R.id.tv_choice_2)!!, 10, 20, 1, TypedValue.COMPLEX_UNIT_DIP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view!!.findViewById<TextView>(R.id.tv_choice_3)!!, 10, 20, 1, TypedValue.COMPLEX_UNIT_DIP)
            }
        } catch (e: Exception) {
            Toast.makeText(mActivity, mActivity.getText(R.string.server_error), Toast.LENGTH_SHORT).show()
            ViewUtils.logException(e)
        }

    }

    /**
     * Must run after the view exists, as the !! throws otherwise; onActivityCreated calls it.
     */
    private fun bindChoiceViews() {
        val c1 = view!!.findViewById<TextView>(R.id.tv_choice_0)
        val c2 = view!!.findViewById<TextView>(R.id.tv_choice_1)
        val c3 = view!!.findViewById<TextView>(R.id.tv_choice_2)
        val c4 = view!!.findViewById<TextView>(R.id.tv_choice_3)
        choiceViews = arrayListOf(c1!!, c2!!, c3!!, c4!!)
    }

    /**
     * An ad needs all four: a ready interstitial, no subscription, the remote flag
     * quiz_should_show_ads_in_combat equal to 1 (its default), and a stored problem count above
     * zero, which onAnswerResult raises after each successful answer.
     */
    private fun canShowInterstitial() : Boolean {
        return mActivity.isInterstitialReady() && !SdkPrefs.isSubscribed(mActivity)
                && SdkPrefs.getRemoteConfigIntOrDefault(mActivity, "quiz_should_show_ads_in_combat", 1) == 1
                && SdkPrefs.getQuizNumberOfProblem(mActivity) > 0
    }

    /**
     * Back follows the same path as the home button.
     */
    fun onBackPressed() {
        requestLeave()
    }

    /**
     * Only the first report per round counts: a tap and the timer's onFinish can both arrive, but
     * the second sees readyForAnswer already true and returns.
     */
    private fun onAnswerSelected(i: Int) {
        if(!readyForAnswer) {
            readyForAnswer = true
            userAnswer = i
            showAnswerFeedback()
        }
    }

    /**
     * Public so dialogs can call it; pops this fragment and clears combatHelper's starting flag.
     */
    fun leaveCombat() {
        mActivity.popFragment()
        mActivity.combatHelper.clearStartingFlag()
    }

    /**
     * Shown after each successful answer; checkCombatEnd may hide the next button again.
     */
    private fun showNavButtons() {
        view?.findViewById<ImageView>(R.id.button_home)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.button_next)?.visibility = View.VISIBLE
        showLeaderboard()
    }

    /**
     * Ignored unless this fragment showed the ad; then clears the flag, requests the question and
     * passes the reported cpm to updateCows.
     */
    fun onInterstitialDismissed(cpm: Float) {
        Log.d("CombatQuestionFragment", "on interstitial dismissed")
        if(!interstitialShown) {
            return
        }
        interstitialShown = false
        requestQuestion()
        mActivity.homeFragment.updateCows(cpm)
    }

    /**
     * A SUCCESS status stores the result, applies balances, counts one more answered problem,
     * shows buttons and leaderboard and checks for the end; any other status goes to
     * showFailDialog(-1), the server error case.
     */
    fun onAnswerResult(result: CombatAnswerResult) {
        Log.d("CombatQuestionFragment", "process combat answer result, result status = ${result.getStatus()}")
        if (result.getStatus() == "SUCCESS") {
            answerResult = result
            applyAnswerRewards(result.getQuiz())
            SdkPrefs.setQuizNumberOfProblem(mActivity, SdkPrefs.getQuizNumberOfProblem(mActivity) + 1)
            showNavButtons()
            checkCombatEnd()
        } else {
            showFailDialog(-1)
        }
    }

    /**
     * A SUCCESS status makes the result the current question, takes its combat id, stores balances
     * and draws it; otherwise its fail code selects the response in showFailDialog.
     */
    fun onNextQuestionResult(result: CombatNextQuestionResult) {
        Log.d("CombatQuestionFragment", "process combat next question result, status = ${result.getStatus()}")
        if(result.getStatus() == "SUCCESS") {
            question = result
            combatId = question.getCombat_id()
            applyQuestionRewards(result.getQuiz())
            prepareQuestion()
        } else {
            showFailDialog(result.getFail_code())
        }
    }

    /**
     * Public hook to resume the tick after a pause; playTickSound decides whether it plays.
     */
    fun resumeMusic() {
        soundPlayer.playTickSound()
    }

    /**
     * Guarded by combatStarted so only the first call opens a round.
     */
    private fun startCombat() {
        Log.d("CombatQuestionFragment", "start combat")
        if (combatStarted) {
            return
        }
        combatStarted = true
        startQuestion()
    }

    /**
     * Runs after the view exists, binding choices, icons and clicks and loading sounds; a new view
     * after onDestroyView passes through here again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d("CombatQuestionFragment", "on activity created")
        super.onActivityCreated(savedInstanceState)
        bindChoiceViews()
        updateNavButtons()
        bindClickListeners()
        initSounds()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("CombatQuestionFragment", "on create")
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to 0 and an empty nickname.
        friendId = arguments?.getInt("friend_id") ?: 0
        combatId = arguments?.getInt("combat_id") ?: 0
        friendNickname = arguments?.getString("friend_nickname") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("CombatQuestionFragment", "on create view")
        return inflater.inflate(R.layout.combat_layout, container, false)
    }

    /**
     * Runs each time the screen returns to the foreground; only the first run starts the combat.
     */
    override fun onResume() {
        Log.d("CombatQuestionFragment", "on resume")
        super.onResume()
        if (combatStarted) {
            return
        } else {
            startCombat()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("CombatQuestionFragment", "on view created")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onActivityCreated loads them again for a new view.
        soundPlayer.release()
    }

}
