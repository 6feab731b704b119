/*
 * Runs a pitch quiz in rounds. Each round picks four distinct notes out of seven, plays one of
 * them as a synthesized tone and asks the user to tap its name. onActivityCreated wires the views
 * and opens the first round. startQuestion clears the board and may hand the round to an
 * interstitial ad, which onInterstitialDismissed later completes; otherwise it draws and binds the
 * choices at once. The canAnswer flag alternates: startQuestion clears it and selectAnswer sets
 * it, so each round takes one tap and the next round only starts after an answer. ToneGenerator
 * renders the tone off the main thread and plays it through a static AudioTrack.
 */
package app.fennetia.sdk.fragment

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.NoteIds
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewUtils

import java.util.Random
import kotlin.math.sin

class SoundQuestionFragment : Fragment() {
    /**
     * Set when startQuestion handed the round to an interstitial; it blocks the next button and
     * lets onInterstitialDismissed finish the deferred round.
     */
    private var interstitialShown: Boolean = false
    /**
     * Position 0..3 of the correct choice, redrawn by generateChoices; choiceOrder at this
     * position gives the note that is played.
     */
    private var answerIndex: Int = 0
        /**
         * True while no round is waiting for an answer; startQuestion needs it true and clears it,
         * and selectAnswer needs it false and sets it again.
         */
        private var canAnswer = true
    /**
     * Position the user tapped, 0..3, or -1 while the round is unanswered; resetQuestionViews puts
     * it back to -1.
     */
    private var userAnswer = -1
    private var choiceViews = ArrayList<TextView>()
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * delayed feedback hide runs there.
     */
    private val handler = Handler()
    /**
     * Casts the host on first use and caches it; a host that is not MainPageV4Activity throws
     * ClassCastException at the first use, which is setButtonImages in onActivityCreated.
     */
    private val activityProvider: MainPageV4Activity by lazy { activity as MainPageV4Activity }
    private val mainActivity: MainPageV4Activity
        get() = activityProvider

    override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
      ): View {
        Log.d("SoundQuestionFragment", "on create view")
        return inflater.inflate(app.fennetia.sdk.R.layout.fragment_sound, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("SoundQuestionFragment", "on view created")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d("SoundQuestionFragment", "on activity created")
        super.onActivityCreated(savedInstanceState)
        // Must come before startQuestion: resetQuestionViews and bindChoices index choiceViews,
        // and bindChoices would fail on the empty initial list.
        findChoiceViews()
        setButtonImages()
        setupClicks()
        startQuestion()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("SoundQuestionFragment", "on create")
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        Log.d("SoundQuestionFragment", "on resume")
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Note indexes into NOTE_NAMES and FREQUENCIES for choices 0..3; generateChoices overwrites
     * them in place, and until then they are 0..3.
     */
    private var choiceOrder = arrayListOf(0, 1, 2, 3)

    private fun findChoiceViews() {
        // The !! makes a missing choice id fail here, before bindChoices indexes the list.
        choiceViews = arrayListOf<TextView>(
               requireView().findViewById(app.fennetia.sdk.R.id.tv_choice_0)!!,
               requireView().findViewById(app.fennetia.sdk.R.id.tv_choice_1)!!,
               requireView().findViewById(app.fennetia.sdk.R.id.tv_choice_2)!!,
               requireView().findViewById(app.fennetia.sdk.R.id.tv_choice_3)!!
           )
    }

    private fun setButtonImages() {
        // Only the drawables differ between the two branches; setupClicks gives the same buttons
        // the same handlers in both cases.
        if (SdkPrefs.isQuizAppPackage(mainActivity)) {
               view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_exit)?.setImageResource(app.fennetia.sdk.R.drawable.next_v4)
               view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_next)?.setImageResource(app.fennetia.sdk.R.drawable.correct_v4)
           } else {
               view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_exit)?.setImageResource(app.fennetia.sdk.R.drawable.dialog_positive_button_selector)
               view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_next)?.setImageResource(app.fennetia.sdk.R.drawable.dialog_nagative_button_selector)
           }
    }

    private fun setupClicks() {
        ViewUtils.setClickListener(view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_exit), View.OnClickListener { leave() })
        // Next is ignored while an interstitial is up, and startQuestion also ignores it until the
        // open round has been answered.
        ViewUtils.setClickListener(view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_next), View.OnClickListener { if (!interstitialShown) startQuestion() })
        // Each tap builds a new ToneGenerator for the current correct note.
        ViewUtils.setClickListener(view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_replay), View.OnClickListener { playTone() })
    }

    private fun startQuestion() {
        Log.d("SoundQuestionFragment", "start question")
        // Returns with no effect while a round is still open, so a next tap before answering does
        // nothing.
        if (!canAnswer) return
        canAnswer = false
        resetQuestionViews()
        // If an ad is shown, the board stays cleared with no choices bound;
        // onInterstitialDismissed draws and binds them afterwards.
        if (tryShowInterstitial()) return
        generateChoices()
        // Without an ad the cows update gets 0.0f, whereas the ad path passes the cpm of the
        // dismissed ad.
        mainActivity.homeFragment.updateCows(0.0f)
        showQuestionUi()
    }

    private fun tryShowInterstitial(): Boolean {
        Log.d("SoundQuestionFragment", "try show interstitial, can show ? = " + canShowAds())
           if (canShowAds()) {
               // Records whether the activity reported the ad as shown; false lets startQuestion
               // go on with the round at once.
               interstitialShown = mainActivity.showInterstitial()
               return interstitialShown
           }
        return false
    }

    private fun showQuestionUi() {
        showReplayButton()
        bindChoices()
    }

    private fun leave() {
        mainActivity.popFragment()
    }

    private fun playTone() {
        // Plays the correct choice's note. For example, choiceOrder [5, 0, 3, 6] with answerIndex
        // 2 plays FREQUENCIES[3], 349.2, and the correct label is NOTE_NAMES[3], F.
        ToneGenerator(FREQUENCIES.get(choiceOrder.get(answerIndex))).startPlayback()
    }

    private fun selectAnswer(choice: Int) {
        // Only the first tap of an open round counts, because later taps see canAnswer already
        // true and return.
        if (canAnswer) return
        canAnswer = true
        userAnswer = choice
        showAnswerResult()
    }

    private fun showAnswerResult() {
        // The tapped choice turns blue and the correct one then turns green, overwriting blue when
        // they match; tapping 1 with answerIndex 2 leaves choice 1 blue and choice 2 green.
        if (0 <= userAnswer && userAnswer <= 3) {
               choiceViews.get(userAnswer).background = mainActivity.resources.getDrawable(app.fennetia.sdk.R.drawable.blue_choice_text_background)
           } else if (userAnswer == -1) {
               var i = 0
               while (i <= 3) {
                   choiceViews.get(i).background = mainActivity.resources.getDrawable(app.fennetia.sdk.R.drawable.blue_choice_text_background)
                   i++
               }
           }
        choiceViews.get(answerIndex).background = mainActivity.resources.getDrawable(app.fennetia.sdk.R.drawable.green_choice_text_background)
        showFeedbackImage()
        showResultControls()
    }

    private fun showFeedbackImage() {
        view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_feedback)?.setImageResource(pickFeedbackDrawable())
        view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_feedback)?.setVisibility(View.VISIBLE)
        // Hides the feedback after 2000 ms; because of view?. it does nothing if the view is gone
        // by then.
        handler.postDelayed(object : Runnable {
               override fun run() {
                   this@SoundQuestionFragment.view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_feedback)?.setVisibility(View.GONE)
               }
           }, 2000)
    }

    private fun pickFeedbackDrawable(): Int {
        // There are three outcomes (correct, unanswered, wrong), and each takes its drawable from
        // one of two sets chosen by isQuizAppPackage.
        if (SdkPrefs.isQuizAppPackage(mainActivity)) {
               if (userAnswer == answerIndex) {
                   return app.fennetia.sdk.R.drawable.ic_emoji_great
               } else if (userAnswer == -1) {
                   return app.fennetia.sdk.R.drawable.ic_emoji_quiz_panel_2
               } else {
                   return app.fennetia.sdk.R.drawable.ic_emoji_bad
               }
           } else {
               if (userAnswer == answerIndex) {
                   return app.fennetia.sdk.R.drawable.quiz_panel_ic_happy
               } else if (userAnswer == -1) {
                   return app.fennetia.sdk.R.drawable.quiz_panel_ic_side
               } else {
                   return app.fennetia.sdk.R.drawable.quiz_panel_ic_sad
               }
           }
    }

    private fun onAnswerSettled() {
    }

    private fun showResultControls() {
        // Exit and next appear only after an answer; resetQuestionViews hides them again at the
        // start of each round.
        view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_exit)?.visibility = View.VISIBLE
        view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_next)?.visibility = View.VISIBLE
        onAnswerSettled()
    }

    fun onBackPressed() {
        // Back leaves only when no round is waiting for an answer, so it is ignored during an open
        // round.
        if (canAnswer) {
               leave()
           }
    }

    /**
     * Completes a round deferred by tryShowInterstitial, drawing and binding choices and passing
     * the ad's cpm to updateCows.
     */
    fun onInterstitialDismissed(cpm: Float) {
        Log.d("SoundQuestionFragment", "on interstitial dismissed")
        // Ignored unless this fragment showed the ad. canAnswer is still false from startQuestion,
        // so the round drawn here accepts one tap.
        if (!interstitialShown) return
        interstitialShown = false
        generateChoices()
        mainActivity.homeFragment.updateCows(cpm)
        showQuestionUi()
    }

    private fun canShowAds(): Boolean {
        // All four conditions must hold: an ad is ready, the user is not subscribed, the remote
        // switch, default 1, equals 1, and the stored problem count is above zero.
        return mainActivity.isInterstitialReady && !SdkPrefs.isSubscribed(mainActivity) &&
               SdkPrefs.getRemoteConfigIntOrDefault(mainActivity, "quiz_should_show_ads_in_combat", 1) == 1 &&
               SdkPrefs.getQuizNumberOfProblem(mainActivity) > 0
    }

    private fun bindChoices() {
        for (i in 0..3) {
               choiceViews.get(i).text = NOTE_NAMES.get(choiceOrder.get(i))
               val index = i
               // Each listener passes its own position 0..3 to selectAnswer; the text shown there
               // is the note name for choiceOrder at that position.
               choiceViews.get(i).setOnClickListener(object : View.OnClickListener {
                   override fun onClick(v: View) {
                       this@SoundQuestionFragment.selectAnswer(index)
                   }
               })
           }
    }

    private fun showReplayButton() {
        view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_replay)?.setVisibility(View.VISIBLE)
    }

    private fun hideOptionalTexts() {
        view?.findViewById<TextView?>(app.fennetia.sdk.R.id.tv_optional_0)?.setVisibility(View.GONE)
        view?.findViewById<TextView?>(app.fennetia.sdk.R.id.tv_optional_1)?.setVisibility(View.GONE)
        view?.findViewById<TextView?>(app.fennetia.sdk.R.id.tv_optional_2)?.setVisibility(View.GONE)
    }

    private fun generateChoices() {
        // Seven flags, one per note, mark the notes already used so that the four choices differ.
        val pickedMask = arrayListOf<Boolean>(false, false, false, false, false, false, false)
        for (i in 0..3) {
               var index = Random().nextInt(7)
               // A taken note is replaced by probing forward with wraparound: a draw of 6 when 6
               // and 0 are taken lands on 1. Four picks from seven always leave a free slot, so
               // the loop ends.
               while (pickedMask.get(index)) {
                   index = (index + 1) % 7
               }
               choiceOrder.set(i, index)
               pickedMask.set(index, true)
           }
        // The correct position is drawn independently of the notes, so any of the four choices can
        // be the answer.
        answerIndex = Random().nextInt(4)
    }

    private fun resetQuestionViews() {
        Log.d("SoundQuestionFragment", "reset question views")
        view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_replay)?.setVisibility(View.GONE)
        // Clearing the text and listeners leaves the choices blank and inert while an interstitial
        // is pending.
        for (i in 0..<choiceViews.size) {
               choiceViews.get(i).text = ""
               choiceViews.get(i).background = mainActivity.resources.getDrawable(app.fennetia.sdk.R.drawable.white_choice_text_background)
               choiceViews.get(i).setOnClickListener(null)
           }
        view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_feedback)?.setVisibility(View.GONE)
        // Refills the remaining-time bar to its max; requireView throws if the view is gone.
        view?.findViewById<ProgressBar?>(app.fennetia.sdk.R.id.pb_remain_time)?.progress = requireView().findViewById<ProgressBar>(app.fennetia.sdk.R.id.pb_remain_time)!!.max
        userAnswer = -1
        view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_exit)?.visibility = View.GONE
        view?.findViewById<ImageView?>(app.fennetia.sdk.R.id.iv_next)?.visibility = View.GONE
        hideOptionalTexts()
    }

    /**
     * Builds one second of a decaying tone at the given frequency and plays it once; playTone
     * creates a new instance for every replay.
     */
    class ToneGenerator(private val frequency: Double) {
        private val channelCount = 1
        /**
         * 40000 samples per second on one channel, with 40000 samples in the buffer, make one
         * second of sound; pcmBytes holds two bytes per sample, 80000 in all.
         */
        private val sampleRate = 40000 * channelCount
        private val samples = DoubleArray(40000 * channelCount)
        private val pcmBytes = ByteArray(2 * (40000 * channelCount))
        /**
         * Weights for the fundamental and the next 11 multiples. At frequency 493.8 the 12th
         * multiple is 5925.6 Hz, below half the sample rate, which is 20000 Hz.
         */
        private val harmonicAmplitudes =
               arrayOf(3.4, 3.55, 3.7, 2.6, 1.4, 1.0, 0.75, 0.7, 0.65, 0.3, 0.2, 0.1)
        private val handler = Handler()

        // Sums the harmonics of the tone, then packs the samples as 16-bit little-endian PCM.
        private fun fillSamples() {
            var j = 0
            while (j < samples.size) {
                   samples[j] = 0.0
                   var harmonic = 0
                   val harmonicCount = harmonicAmplitudes.size
                   while (harmonic < harmonicCount) {
                       // Harmonic h adds a sine at (h + 1) times frequency. The factor 1 - j /
                       // size fades the sum linearly from full level at j = 0 to near silence at
                       // the last sample.
                       samples[j] += harmonicAmplitudes[harmonic] * sin(
                           2.0 * Math.PI * (j.toDouble()) * frequency * (harmonic + 1).toDouble() / sampleRate.toDouble()
                       ) * (1 - j.toDouble() / samples.size)
                       harmonic++
                   }
                   j++
               }
            var byteIndex = 0
            // Scaled by the summed weights so the peak stays within 16 bits.
            val weightSum = harmonicAmplitudes.sum()
            for (sample in samples) {
                   // The weights sum to 18.35, so a sample in -18.35..18.35 maps to -32767..32767.
                   val value: Int = (sample / weightSum * 32767.0).toInt()
                   val byteA = (value and 0xff).toByte()
                   // Masking with 0xff00 keeps bits 8..15 of the two's-complement value, so 300
                   // packs as 0x2C, 0x01 and -1 packs as 0xFF, 0xFF.
                   val byteB = ((value and 0xff00) ushr 8).toByte()
                   pcmBytes[byteIndex++] = byteA
                   pcmBytes[byteIndex++] = byteB
               }
        }

        private fun playTrack() {
            // MODE_STATIC with a buffer the size of pcmBytes lets the whole clip be written before
            // play starts.
            val track =
                   AudioTrack(
                       AudioManager.STREAM_MUSIC,
                       sampleRate,
                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
                       AudioFormat.ENCODING_PCM_16BIT,
                       pcmBytes.size,
                       AudioTrack.MODE_STATIC
                   )
            track.write(pcmBytes, 0, pcmBytes.size)
            // Released once the whole tone has played.
            track.setNotificationMarkerPosition(samples.size)
            // The marker is counted in frames, and mono 16-bit gives one frame per sample, so
            // 40000 frames is the end of the clip.
            track.setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
                override fun onMarkerReached(t: AudioTrack) = t.release()
                override fun onPeriodicNotification(t: AudioTrack) {}
            })
            track.play()
        }

        fun startPlayback() {
            // The sample math runs on a new thread. playTrack is then posted to handler, which is
            // bound to the thread that built this generator; playTone builds it from a click, so
            // that is the main thread.
            object : Thread() {
                   override fun run() {
                       fillSamples()
                       handler.post(
                           object : Runnable {
                               override fun run() {
                                   playTrack()
                               }
                           }
                       )
                   }
               }
                   .start()
        }
    }

    companion object {
        /**
         * Parallel lists indexed by the values in choiceOrder: NOTE_NAMES[i] labels the note whose
         * tone is FREQUENCIES[i].
         */
        private val NOTE_NAMES: ArrayList<String> =
               arrayListOf<String>("C", "D", "E", "F", "G", "A", "B")
        private val NOTE_RES_IDS =
               arrayListOf<Int>(
                   NoteIds.noteC,
                   NoteIds.noteD,
                   NoteIds.noteE,
                   NoteIds.noteF,
                   NoteIds.noteG,
                   NoteIds.noteA,
                   NoteIds.noteB
               )
        private val FREQUENCIES: ArrayList<Double> =
               arrayListOf<Double>(
                   261.6,
                   293.6,
                   329.6,
                   349.2,
                   392.0,
                   440.0,
                   493.8
               )
    }
}
