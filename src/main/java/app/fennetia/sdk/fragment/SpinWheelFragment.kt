/*
 * Runs a four-slot spin wheel screen: the factory packs each slot's ratio and question count into
 * arguments, onCreate reads them back, and onActivityCreated builds the views, loads sounds and
 * plays an intro that slides the controls in. A spin starts only through setSpinResult, which
 * records an outcome the caller has already decided and calls spin(). Each slot's switcher then
 * steps through random ratios under its own SpinAnimationListener before landing on finalRatio.
 * When slot 3 lands, showResult shows the reward, and after a delay the back button appears, plus
 * a spin-again control if isNextRoundEnabled allows it. A spin requested while paused is held in
 * spinDelayed and run from onResume.
 */
package app.fennetia.sdk.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.fennetia.sdk.DrawableIds
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.NoteIds
import app.fennetia.sdk.ResourceIds
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils

import com.squareup.picasso.Picasso

import java.util.Locale

import kotlin.random.Random

class SpinWheelFragment : androidx.fragment.app.Fragment() {

    companion object Factory {
        /**
         * Each of the first four entries of wheel must hold at least two values: index 0 is the
         * slot's question count and index 1 its ratio. Fewer entries or values throw
         * IndexOutOfBoundsException. For example, wheel[2] = [0, 5] stores wheel_questions_num_2 =
         * 0 and wheel_2 = 5.
         */
        fun newInstance(wheel: ArrayList<ArrayList<Int>>, gemAtFirst: Int): SpinWheelFragment {
            val ret = SpinWheelFragment()
            val bundle = Bundle()
            bundle.putInt("wheel_questions_num_0", wheel[0][0])
            bundle.putInt("wheel_questions_num_1", wheel[1][0])
            bundle.putInt("wheel_questions_num_2", wheel[2][0])
            bundle.putInt("wheel_questions_num_3", wheel[3][0])

            bundle.putInt("wheel_0", wheel[0][1])
            bundle.putInt("wheel_1", wheel[1][1])
            bundle.putInt("wheel_2", wheel[2][1])
            bundle.putInt("wheel_3", wheel[3][1])

            bundle.putInt("gem_at_first", gemAtFirst)
            ret.arguments = bundle
            return ret
        }
    }

    /**
     * The cast happens on first use, so the fragment must be attached to a MainPageV4Activity
     * before any member that reads it runs. Any other host throws ClassCastException.
     */
    private val mActivity: MainPageV4Activity by lazy{ getActivity() as MainPageV4Activity }

    /**
     * The final* values are written only by setSpinResult. They are read when the last slot lands
     * and when the player leaves through the back button.
     */
    private var finalRatio: Int = 0
    private var finalQuestionNum: Int = 0
    private var finalGem: Int = 0
    /**
     * Grows by each spin's gem amount and is never reset, so it is the sum over every spin made in
     * this fragment instance.
     */
    private var totalGem: Int = 0

    /**
     * Starts true, so a spin requested before the first onResume is deferred rather than animating
     * a screen that is not yet resumed.
     */
    private var paused = true
    private var spinDelayed = false
    /**
     * Counted once per spin that actually starts, not per deferred request; isNextRoundEnabled
     * compares it with the remote maximum.
     */
    private var spinCount = 0

    /**
     * Index i of ratios and of questionCounts describes slot i; both are filled from arguments in
     * onCreate.
     */
    private val ratios = arrayListOf(0, 0, 0, 0)
    private val questionCounts = arrayListOf(0, 0, 0, 0)

    /**
     * These lists are replaced in initSwitchers. Until then they are empty, so indexing them
     * before onActivityCreated throws.
     */
    private var textSwitchers = arrayListOf<TextSwitcher?>()
    private var imageSwitchers = arrayListOf<ImageSwitcher?>()

    private var inAnimations = arrayListOf<Animation?>()
    private var outAnimations = arrayListOf<Animation?>()

    private var itemViews = arrayListOf<View?>()

    /**
     * Shown in the gems counter; it is set only from the gem_at_first argument.
     */
    private var gems = 0

    private val soundPlayer = SoundPlayer()

    /**
     * Carries the delayed button reveal from showButtons; spin and onDestroy clear it.
     */
    private val handler = Handler()

    /**
     * Owns two MediaPlayer instances. The paused flags remember which player was interrupted by
     * pause, so resume restarts only that one.
     */
    private inner class SoundPlayer {
        private var spinSound: MediaPlayer? = null
        private var resultSound: MediaPlayer? = null

        private var spinSoundPaused = false
        private var resultSoundPaused = false

        // Creates new players on every call; reset releases the previous pair before calling this
        // so they are not left open.
        fun load() {
            spinSound = MediaPlayer.create(mActivity, NoteIds.sound_spin)
            resultSound = MediaPlayer.create(mActivity, NoteIds.sound_result)
        }

        fun release() {
            spinSound?.release()
            resultSound?.release()
        }

        // Only a player that is playing at this moment gets its flag set, so a finished or
        // never-started player stays idle on resume.
        fun pause() {
            if (spinSound != null && spinSound!!.isPlaying) {
                spinSoundPaused = true
                spinSound?.pause()
            }

            if (resultSound != null && resultSound!!.isPlaying) {
                resultSoundPaused = true
                resultSound?.pause()
            }
        }

        fun resume() {
            if (spinSoundPaused) {
                spinSoundPaused = false
                spinSound?.start()
            }

            if (resultSoundPaused) {
                resultSoundPaused = false
                resultSound?.start()
            }
        }

        // This acts only when sound is turned off. The players it releases are dropped, and
        // created again by reset() at the next play.
        fun stop() {
            if (!SdkPrefs.isSoundOn(mActivity)) {
                spinSound?.stop()
                resultSound?.stop()

                spinSound?.release()
                resultSound?.release()
                spinSound = null
                resultSound = null
            }
        }

        // Each play rebuilds both players through reset, so a sound always starts from the
        // beginning, and a player dropped by stop is created again here.
        fun playSpinSound() {
            reset()
            if (SdkPrefs.isSoundOn(mActivity))
                spinSound?.start()
        }

        fun playResultSound() {
            reset()
            if (SdkPrefs.isSoundOn(mActivity))
                resultSound?.start()
        }

        // Releasing both players before reloading also cuts off the other sound, so starting the
        // result sound stops any spin sound still running.
        fun reset() {
            spinSound?.release()
            resultSound?.release()
            load()
        }
    }

    /**
     * A new listener is created per slot for every spin, so advanceCount starts at 0 each time;
     * randomRatioIndex starts at the slot's own index.
     */
    inner class SpinAnimationListener(private val slotIndex: Int) : Animation.AnimationListener {
        private var advanceCount = 0
        private val maxTimes = 30
        private var randomRatioIndex = slotIndex

        override fun onAnimationRepeat(animation: Animation?) {

        }

        // Shows random slices first, then lands on the final one; the last slot then reveals the result.
        override fun onAnimationEnd(animation: Animation?) {
            // maxTimes is 30: animation ends 1 through 29 call advance, the 30th calls makeResult,
            // and the end of that final animation reaches the last branch. Each setText or
            // setImageResource makes the switcher play its in-animation again, which fires the
            // next end.
            if (advanceCount < maxTimes - 1) {
                advance()
            } else if (advanceCount == maxTimes - 1) {
                makeResult(animation)
            } else {
                if (slotIndex == 3) {
                    showResult()
                }
            }
        }

        override fun onAnimationStart(animation: Animation?) {

        }

        /**
         * Switches the shared animation to a 300 ms bounce for the landing; spin() sets it back to
         * linear at 150 ms before the next spin. In the image group the slice is looked up by
         * ratio, so if finalRatio matches no slot, no image is set.
         */
        private fun makeResult(animation: Animation?) {
            advanceCount++
            animation?.interpolator = BounceInterpolator()
            animation?.duration = 300
            if (SdkPrefs.getSlotMachineTextImageGroup(mActivity) == 0) {
                textSwitchers[slotIndex]?.setText(String.format(Locale.getDefault(), mActivity.getString(ResourceIds.text_spin_wheel_ratio), finalRatio))
            } else {
                val resId = sliceResIdOfRatio(finalRatio)
                if (resId != -1) {
                    imageSwitchers[slotIndex]?.setImageResource(resId)
                }
            }
        }

        private fun advance() {
            // Adding 1 to 3 modulo 4 never picks the current index again, so each step visibly
            // changes the slot. For example, from index 2 with nextInt returning 2, the step goes
            // to (2 + 3) % 4 = 1.
            advanceCount++
            randomRatioIndex = (randomRatioIndex + Random.nextInt(3) + 1) % 4
            if (SdkPrefs.getSlotMachineTextImageGroup(mActivity) == 0) {
                textSwitchers[slotIndex]?.setText(String.format(Locale.getDefault(), mActivity.getString(ResourceIds.text_spin_wheel_ratio), ratios[randomRatioIndex]))
            } else {
                imageSwitchers[slotIndex]?.setImageResource(getSliceResId(randomRatioIndex))
            }
        }
    }

    /**
     * Only slot 3's listener calls this, and slot 3 starts last because spin staggers the slot
     * starts.
     */
    private fun showResult() {
        soundPlayer.playResultSound()
        val resultText = view?.findViewById<TextView?>(ViewIds.text_result)
        resultText?.visibility = View.VISIBLE
        // A question count of zero means a gem reward: the counter runs from the total before this
        // spin to the total after it, so finalGem 20 with totalGem 50 counts from 30 to 50.
        // Otherwise the big prize text, with question count and ratio, fades in over 500 ms.
        if (finalQuestionNum == 0) {
            resultText?.text = String.format(Locale.getDefault(), mActivity.getString(ResourceIds.text_slot_machine_reward), gems)
            ViewUtils.animateTextCounter(resultText, mActivity.getString(ResourceIds.text_slot_machine_reward), totalGem - finalGem, totalGem, false)
        } else {
            resultText?.text = String.format(Locale.getDefault(), mActivity.getString(ResourceIds.text_slot_machine_reward_big_prize), finalQuestionNum, finalRatio)
            val fadeIn = ObjectAnimator.ofFloat(resultText, "alpha", 0f, 1f)
            fadeIn.duration = 500
            fadeIn.start()
        }

        showButtons()
    }

    /**
     * The title slides down from 400 dp above while ok, cancel and the bottom layout rise from 400
     * dp below, all over 1200 ms. Click listeners are bound again once the slide ends.
     */
    private fun playIntroAnimation() {
        val set = android.animation.AnimatorSet()
        val title = ObjectAnimator.ofFloat(view?.findViewById<ConstraintLayout>(ViewIds.layout_title), "translationY", ViewUtils.dpToPx(mActivity, -400f), 0f)
        title.interpolator = DecelerateInterpolator()
        title.duration = 1200

        val ok = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(ViewIds.image_ok), "translationY", ViewUtils.dpToPx(mActivity, 400f), 0f)
        ok.interpolator = DecelerateInterpolator()
        ok.duration = 1200

        val cancel = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(ViewIds.image_cancel), "translationY", ViewUtils.dpToPx(mActivity, 400f), 0f)
        cancel.interpolator = DecelerateInterpolator()
        cancel.duration = 1200

        val bottom = ObjectAnimator.ofFloat(view?.findViewById<ConstraintLayout>(ViewIds.layout_bottom), "translationY", ViewUtils.dpToPx(mActivity, 400f), 0f)
        bottom.interpolator = DecelerateInterpolator()
        bottom.duration = 1200

        set.playTogether(title, ok, cancel, bottom)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                bindClickListeners()
            }
        })

        set.start()
    }

    /**
     * The back button label shows totalGem, and its colours depend on whether a big prize was won.
     * Its fade is built now but starts only after the 2000 ms delay below.
     */
    private fun showButtons() {
        val set = android.animation.AnimatorSet()

        val backButton = view?.findViewById<Button?>(ViewIds.button_back_to_quiz)
        backButton?.text = String.format(Locale.getDefault(), mActivity.getString(ResourceIds.text_slot_machine_back_to_quiz), totalGem)
        if (finalQuestionNum == 0) {
            backButton?.setTextColor(Color.parseColor("#ffffff"))
            backButton?.setBackgroundResource(DrawableIds.bg_button_back)
        } else {
            backButton?.setTextColor(Color.parseColor("#c23805"))
            backButton?.setBackgroundResource(DrawableIds.bg_button_back_big_prize)
        }
        backButton?.setPadding(0, ViewUtils.dpToPx(mActivity, 18f).toInt(), 0, ViewUtils.dpToPx(mActivity, 23f).toInt())
        val buttonsAlpha = ObjectAnimator.ofFloat(backButton, "alpha", 0f, 1f)
        buttonsAlpha.duration = 500

        set.playTogether(buttonsAlpha)

        val spinAgainLayout = view?.findViewById<LinearLayout?>(ViewIds.layout_spin_again)
        val spinAgainAlpha = ObjectAnimator.ofFloat(spinAgainLayout, "alpha", 0f, 1f)
        spinAgainAlpha.duration = 500

        // Posted on the field handler, so a new spin, which clears that handler, cancels a reveal
        // that has not run yet. The spin-again fade joins the set only when another round is
        // allowed, so an unavailable control stays hidden.
        handler.postDelayed({
            val backButton = view?.findViewById<Button?>(ViewIds.button_back_to_quiz)
            backButton?.visibility = View.VISIBLE

            if (isNextRoundEnabled()) {
                val spinAgainLayout = view?.findViewById<LinearLayout?>(ViewIds.layout_spin_again)
                spinAgainLayout?.visibility = View.VISIBLE
                set.playTogether(spinAgainAlpha)
            }


            set.start()
        }, 2000)



    }

    private fun spin() {
        Log.d("SpinWheelFragment", "spin, is paused ?= $paused")
        // The request is remembered and replayed by onResume; spinCount is not incremented until
        // then.
        if (paused) {
            spinDelayed = true
            return
        }

        // Clearing the handler drops any pending button reveal from the previous spin before the
        // controls are hidden for this one.
        spinCount++

        handler.removeCallbacksAndMessages(null)
        val okImage = view?.findViewById<ImageView?>(ViewIds.image_ok)
        okImage?.visibility = View.GONE
        val cancelImage = view?.findViewById<ImageView?>(ViewIds.image_cancel)
        cancelImage?.visibility = View.GONE
        val spinAgainLayout = view?.findViewById<LinearLayout?>(ViewIds.layout_spin_again)
        spinAgainLayout?.visibility = View.GONE
        val backButton = view?.findViewById<Button?>(ViewIds.button_back_to_quiz)
        backButton?.visibility = View.GONE
        val gemsText = view?.findViewById<TextView?>(ViewIds.text_gems)
        gemsText?.text = gems.toString()

        // Resetting duration and interpolator undoes the bounce that makeResult left on the shared
        // animation, and the new listener gives every slot a fresh count.
        for (i in 0..3) {
            if (i == 0) {
                inAnimations[i]?.duration = 150
                inAnimations[i]?.setAnimationListener(SpinAnimationListener(i))
                inAnimations[i]?.interpolator = LinearInterpolator()
            } else {
                inAnimations[i]?.duration = 150
                inAnimations[i]?.setAnimationListener(SpinAnimationListener(i))
                inAnimations[i]?.interpolator = LinearInterpolator()
            }

            outAnimations[i]?.duration = 150
            // Slots start 500 ms apart, at 0, 500, 1000 and 1500 ms, so they land left to right.
            // Setting the first value starts the switcher's in-animation and, with it, the
            // listener chain.
            Handler().postDelayed({
                if (SdkPrefs.getSlotMachineTextImageGroup(mActivity) == 0) {
                    textSwitchers[i]?.setText(String.format(Locale.getDefault(), mActivity.getString(ResourceIds.text_spin_wheel_ratio), ratios[i]))
                } else {
                    imageSwitchers[i]?.setImageResource(getSliceResId(i))
                }
            }, 500*i.toLong())
        }


        soundPlayer.playSpinSound()
    }

    /**
     * Must run before updateSlices and spin, which index these lists. Only one group of switchers
     * is animated, chosen by the text or image setting; the other group's animations are never
     * collected.
     */
    private fun initSwitchers() {
        textSwitchers = arrayListOf<TextSwitcher?>(
                view?.findViewById(ViewIds.switcher_text_0),
                view?.findViewById(ViewIds.switcher_text_1),
                view?.findViewById(ViewIds.switcher_text_2),
                view?.findViewById(ViewIds.switcher_text_3)
        )

        imageSwitchers = arrayListOf<ImageSwitcher?>(
                view?.findViewById(ViewIds.switcher_image_0),
                view?.findViewById(ViewIds.switcher_image_1),
                view?.findViewById(ViewIds.switcher_image_2),
                view?.findViewById(ViewIds.switcher_image_3)
        )

        itemViews = arrayListOf(
                view?.findViewById<View?>(ViewIds.item_0),
                view?.findViewById<View?>(ViewIds.item_1),
                view?.findViewById<View?>(ViewIds.item_2),
                view?.findViewById<View?>(ViewIds.item_3))

        if (SdkPrefs.getSlotMachineTextImageGroup(mActivity) == 0) {
            inAnimations = arrayListOf(
                    view?.findViewById<TextSwitcher>(ViewIds.switcher_text_0)?.inAnimation,
                    view?.findViewById<TextSwitcher>(ViewIds.switcher_text_1)?.inAnimation,
                    view?.findViewById<TextSwitcher>(ViewIds.switcher_text_2)?.inAnimation,
                    view?.findViewById<TextSwitcher>(ViewIds.switcher_text_3)?.inAnimation)
        } else {
            inAnimations = arrayListOf(
                    view?.findViewById<ImageSwitcher>(ViewIds.switcher_image_0)?.inAnimation,
                    view?.findViewById<ImageSwitcher>(ViewIds.switcher_image_1)?.inAnimation,
                    view?.findViewById<ImageSwitcher>(ViewIds.switcher_image_2)?.inAnimation,
                    view?.findViewById<ImageSwitcher>(ViewIds.switcher_image_3)?.inAnimation)
        }

        if (SdkPrefs.getSlotMachineTextImageGroup(mActivity) == 0) {
            outAnimations = arrayListOf(
                    view?.findViewById<TextSwitcher>(ViewIds.switcher_text_0)?.outAnimation,
                    view?.findViewById<TextSwitcher>(ViewIds.switcher_text_1)?.outAnimation,
                    view?.findViewById<TextSwitcher>(ViewIds.switcher_text_2)?.outAnimation,
                    view?.findViewById<TextSwitcher>(ViewIds.switcher_text_3)?.outAnimation
            )
        } else {
            outAnimations = arrayListOf(
                    view?.findViewById<ImageSwitcher>(ViewIds.switcher_image_0)?.outAnimation,
                    view?.findViewById<ImageSwitcher>(ViewIds.switcher_image_1)?.outAnimation,
                    view?.findViewById<ImageSwitcher>(ViewIds.switcher_image_2)?.outAnimation,
                    view?.findViewById<ImageSwitcher>(ViewIds.switcher_image_3)?.outAnimation
            )
        }

    }

    private var lastSpinTime = 0L
    /**
     * The time is stored on every call, including rejected ones, so rapid taps keep extending the
     * lockout. Taps at 5000, 5600 and 6400 ms return true, false and false, and only a tap after
     * 7400 ms passes again.
     */
    private fun isClickIntervalPassed(): Boolean {
        val timeNow = SystemClock.uptimeMillis()
        val ret = timeNow - lastSpinTime > 1000
        lastSpinTime = timeNow
        return ret
    }

    /**
     * Index 3 is the only slot whose picture depends on its question count; indices 0 to 2 always
     * use a fixed slice.
     */
    private fun getSliceResId(index: Int): Int {
        return when(index) {
            0 -> DrawableIds.slot_slice_0
            1 -> DrawableIds.slot_slice_1
            2 -> DrawableIds.slot_slice_2
            else -> {
                if (questionCounts[index] != 0) {
                    DrawableIds.slot_slice_3_questions
                } else {
                    DrawableIds.slot_slice_3
                }
            }
        }
    }

    /**
     * When several slots share a ratio, the lowest index wins; -1 means no slot has that ratio.
     */
    private fun sliceResIdOfRatio(ratio: Int): Int {
        for (i in 0..3) {
            if (ratios[i] == ratio) {
                return getSliceResId(i)
            }
        }
        return -1
    }

    /**
     * Ok and spin-again both ask the activity for rewarded video type 4. Cancel and back both pop
     * this fragment and report to the home fragment: cancel passes false and zeros, while back
     * passes true with the total gems and the last spin's question count and ratio.
     */
    private fun bindClickListeners() {
        ViewUtils.setSafeClickListener(view?.findViewById<ImageView>(ViewIds.image_ok), View.OnClickListener {
            if (isClickIntervalPassed()) {
                mActivity.logEvent("click_ok_spin_wheel_fragment", arguments)
                mActivity.showRewardedVideo(4)
            }
        })
        ViewUtils.setSafeClickListener(view?.findViewById<ImageView>(ViewIds.image_cancel), View.OnClickListener {
            if (isClickIntervalPassed()) {
                mActivity.logEvent("click_cancel_spin_wheel_fragment", arguments)
                mActivity.popFragment()
                mActivity.homeFragment.onSlotResult(false, 0, 0, 0)
            }
        })

        ViewUtils.setSafeClickListener(view?.findViewById<LinearLayout>(ViewIds.layout_spin_again), View.OnClickListener {
            if (isClickIntervalPassed()) {
                mActivity.logEvent("click_again_spin_wheel_fragment", arguments)
                mActivity.showRewardedVideo(4)
            }
        })

        ViewUtils.setSafeClickListener(view?.findViewById<Button>(ViewIds.button_back_to_quiz), View.OnClickListener {
            if (isClickIntervalPassed()) {
                mActivity.popFragment()
                mActivity.homeFragment.onSlotResult(true, totalGem, finalQuestionNum, finalRatio)
            }
        })

        // On tester devices, a tap on the gem counter grants rewarded video type 4 directly.
        if (ViewUtils.isTesterDevice(mActivity)) {
            val gemsText = view?.findViewById<TextView?>(ViewIds.text_gems)
            gemsText?.setOnClickListener {
                MainPageV4Activity.rewardVideoType = 4
                mActivity.homeFragment.grantRewardedVideo(4, 0f)
            }
        }
    }

    /**
     * Puts the wheel in its pre-spin state. In the text group the texts are set without animation
     * and the bottom layout is hidden. In the image group each slot gets its slice picture and a
     * caption: the big prize caption for a slot with questions, otherwise its ratio. Ok and cancel
     * are shown, and the result, back and spin-again controls are hidden.
     */
    private fun updateSlices() {
        for (i in 0..3) {
            if (SdkPrefs.getSlotMachineTextImageGroup(mActivity) == 0) {
                textSwitchers[i]?.setCurrentText(String.format(Locale.getDefault(), mActivity.getString(ResourceIds.text_spin_wheel_ratio), ratios[i]))
                textSwitchers[i]?.visibility = View.VISIBLE
                imageSwitchers[i]?.visibility = View.INVISIBLE
                view?.findViewById<ConstraintLayout?>(ViewIds.layout_bottom)?.visibility = View.GONE
            } else {
                imageSwitchers[i]?.setImageResource(getSliceResId(i))
                textSwitchers[i]?.visibility = View.INVISIBLE
                imageSwitchers[i]?.visibility = View.VISIBLE

                if (questionCounts[i] > 0) {
                    itemViews[i]?.findViewById<TextView?>(ViewIds.text_item_explanation)?.text = getString(ResourceIds.text_slot_machine_big_prize)
                    itemViews[i]?.findViewById<TextView?>(ViewIds.text_item_explanation)?.setTextColor(Color.parseColor("#FFFFAF"))
                } else {
                    itemViews[i]?.findViewById<TextView?>(ViewIds.text_item_explanation)?.text = String.format(getString(ResourceIds.text_slot_machine_image_explanation), ratios[i])
                    itemViews[i]?.findViewById<TextView?>(ViewIds.text_item_explanation)?.setTextColor(Color.parseColor("#ffffff"))
                }
                loadSliceImage(i)
            }
        }

        val gemsText = view?.findViewById<TextView?>(ViewIds.text_gems)
        gemsText?.text = gems.toString()

        val okImage = view?.findViewById<ImageView?>(ViewIds.image_ok)
        okImage?.visibility = View.VISIBLE

        val cancelImage = view?.findViewById<ImageView?>(ViewIds.image_cancel)
        cancelImage?.visibility = View.VISIBLE

        val backButton = view?.findViewById<Button?>(ViewIds.button_back_to_quiz)
        backButton?.visibility = View.GONE

        val spinAgainLayout = view?.findViewById<LinearLayout?>(ViewIds.layout_spin_again)
        spinAgainLayout?.visibility = View.GONE

        val resultText = view?.findViewById<TextView?>(ViewIds.text_result)
        resultText?.visibility = View.GONE

        Picasso.get().load(DrawableIds.slot_decor_top).into(view?.findViewById<ImageView?>(ViewIds.image_decor_top))
        Picasso.get().load(DrawableIds.slot_decor_middle).into(view?.findViewById<ImageView?>(ViewIds.image_decor_middle))
        Picasso.get().load(DrawableIds.button_ok).into(view?.findViewById<ImageView?>(ViewIds.image_ok))
        Picasso.get().load(DrawableIds.button_cancel).into(view?.findViewById<ImageView?>(ViewIds.image_cancel))
        Picasso.get().load(DrawableIds.slot_decor_bottom).into(view?.findViewById<ImageView?>(ViewIds.image_decor_bottom))
    }

    /**
     * All four conditions must hold: a video is ready, no big prize was won this spin, the price
     * is at or above the remote floor (default 10), and fewer spins were made than the remote
     * maximum (default 2). With the defaults, the first spin leaves spinCount at 1 and can allow
     * another; after the second it is 2 and the reason is spin times.
     */
    private fun isNextRoundEnabled(): Boolean {

        val hasRewardedVideo = MainPageV4Activity.isRewardedVideoReady(mActivity)
        val priceCPM = mActivity.rewardedCpm

        val priceCPMFloor = SdkPrefs.getRemoteConfigIntOrDefault(mActivity, "price_floor_slot_machine", 10)
        val maxSpins = SdkPrefs.getRemoteConfigIntOrDefault(mActivity, "maximum_spins_slot_machine", 2)
        val result = hasRewardedVideo && finalQuestionNum == 0 && priceCPM >= priceCPMFloor && spinCount < maxSpins
        Log.d("SpinWheelFragment", "check whether next round enabled?, has rewarded video ?= $hasRewardedVideo, price = $priceCPM, " +
                "price floor = $priceCPMFloor, spin times = $spinCount, max spins = $maxSpins, has won big prize? = ${finalQuestionNum > 0}")

        val bundle = Bundle()
        bundle.putInt("has_video", if (hasRewardedVideo) 1 else 0)
        bundle.putInt("enabled", if (result) 1 else 0)
        bundle.putFloat("price_cpm", priceCPM)
        bundle.putInt("price_com_floor", priceCPMFloor)

        bundle.putInt("spin_times", spinCount)
        bundle.putInt("max_spins", maxSpins)

        bundle.putInt("type", SdkPrefs.getSlotMachineTextImageGroup(mActivity))

        // Reasons are checked in this order, so only the first failing condition is reported even
        // when several fail.
        if (result) {
            bundle.putString("disable_reason", "none")
        } else if (finalQuestionNum > 0) {
            bundle.putString("disable_reason", "has won big")
        } else if (spinCount >= maxSpins) {
            bundle.putString("disable_reason", "spin times")
        } else if (!hasRewardedVideo) {
            bundle.putString("disable_reason", "no videos")
        } else if (priceCPM < priceCPMFloor) {
            bundle.putString("disable_reason", "low price")
        } else {
            bundle.putString("disable_reason", "unknown")
        }
        mActivity.logEvent("check_if_spin_next_round_enable", bundle)

        return result
    }

    private fun loadSliceImage(index: Int) {
        itemViews[index]?.findViewById<ImageView?>(ViewIds.image_item)?.let {
            Picasso.get().load(getSliceResId(index)).fit().into(it)
        }
    }

    /**
     * Entry point for a spin: the caller decides the outcome, and this only stores it, adds gem to
     * totalGem and starts the animation. The animation is deferred if the fragment is paused.
     */
    fun setSpinResult(questionNum: Int, ratio: Int, gem: Int) {
        Log.d("SpinWheelFragment", "spin, final question num = $questionNum, final ratio = $ratio, final gem = $gem")
        finalQuestionNum = questionNum
        finalRatio = ratio
        finalGem = gem

        totalGem += gem

        spin()
    }

    /**
     * Order matters: the switchers are collected before updateSlices reads them, and the sounds
     * are loaded before any spin can play them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity.logEvent("see_spin_wheel_fragment", arguments)
        initSwitchers()

        updateSlices()

        bindClickListeners()

        soundPlayer.load()

        playIntroAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("SpinWheelFragment", "on create")
        super.onCreate(savedInstanceState)

        // Missing arguments leave every slot at 0.
        ratios[0] = arguments?.getInt("wheel_0") ?: 0
        ratios[1] = arguments?.getInt("wheel_1") ?: 0
        ratios[2] = arguments?.getInt("wheel_2") ?: 0
        ratios[3] = arguments?.getInt("wheel_3") ?: 0

        questionCounts[0] = arguments?.getInt("wheel_questions_num_0") ?: 0
        questionCounts[1] = arguments?.getInt("wheel_questions_num_1") ?: 0
        questionCounts[2] = arguments?.getInt("wheel_questions_num_2") ?: 0
        questionCounts[3] = arguments?.getInt("wheel_questions_num_3") ?: 0

        gems = arguments?.getInt("gem_at_first") ?: 0

        // Written back into arguments so that events logged with arguments carry the text or image
        // setting.
        arguments?.putInt("type", SdkPrefs.getSlotMachineTextImageGroup(mActivity))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("SpinWheelFragment", "on create view")
        return LayoutInflater.from(getActivity()).inflate(LayoutIds.fragment_spin_wheel, container, false)
    }

    /**
     * Releases both players and drops any pending button reveal.
     */
    override fun onDestroy() {
        super.onDestroy()
        soundPlayer.release()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * spin reads paused; the sound player pauses only what is playing.
     */
    override fun onPause() {
        Log.d("SpinWheelFragment", "on pause")
        super.onPause()
        paused = true
        soundPlayer.pause()
    }

    /**
     * A spin deferred while paused runs here, after the flag is cleared, so spin does not defer it
     * again.
     */
    override fun onResume() {
        Log.d("SpinWheelFragment", "on resume, is spin delayed ?= $spinDelayed")
        super.onResume()
        paused = false
        soundPlayer.resume()
        if (spinDelayed) {
            spinDelayed = false
            spin()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("SpinWheelFragment", "on view created")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun stopSpinSounds() {
        soundPlayer.stop()
    }
}
