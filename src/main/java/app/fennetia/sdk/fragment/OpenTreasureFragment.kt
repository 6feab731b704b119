/*
 * Runs a three-bag treasure-opening screen as an integer state machine: an intro animation that
 * drops and opens the treasure, a choosing phase where one bag can be tapped, a server request for
 * that bag, a flip that reveals it, and a final flip that reveals the other two. The lifecycle
 * callbacks bind nine parallel view lists, reset the views and start preAnimation, whose end
 * enables bag taps. A tap stores chosenIndex and calls openTreasure; handleResult then fills the
 * bags, saves the quiz figures to SdkPrefs and starts switchStateChosen. Animation end listeners
 * advance state from 2 to 3 and from 4 to 5, and updateViews redraws only the settled states 1, 3
 * and 5. The close button pops the fragment and may hold the promo back behind a first-dollar
 * dialog.
 */
package app.fennetia.sdk.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import app.fennetia.sdk.DrawableIds
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ResourceIds
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.click.DebouncedClickListener
import app.fennetia.sdk.control.OpenTreasureControl
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.ProgressDialogFactory
import app.fennetia.sdk.result.OpenTreasureResult

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import java.util.Date

/**
 * Keeps state, chosenIndex and dollarWon only in fields, so a recreated fragment starts again from
 * state 0 and replays the intro.
 */
class OpenTreasureFragment : Fragment() {

    companion object {
        /**
         * The index is stored in the arguments bundle under "treasureIndex" so it survives
         * fragment recreation; onCreate reads it back from there.
         */
        @JvmStatic
        fun newInstance(treasureIndex: Int): OpenTreasureFragment {
            return OpenTreasureFragment().apply {
                arguments = Bundle().apply {
                    putInt("treasureIndex", treasureIndex)
                }
            }
        }
    }

    /**
     * Resolved on first access and cached afterwards; the cast fails if the host activity is not a
     * MainPageV4Activity or if it is touched before the fragment is attached.
     */
    val mActivity: MainPageV4Activity by lazy { activity as MainPageV4Activity }

    // 0 initial, 1 choosing, 2 switching to chosen, 3 chosen, 4 switching to final, 5 final
    private var state: Int = 0
    /**
     * Null only when the fragment has no arguments at all; openTreasure and initializeViews then
     * throw at their !! and only log the exception.
     */
    private var treasureIndex: Int? = null
    /**
     * Index 0..2 of the tapped bag; it stays non-null from the tap until a failed result clears
     * it, and that is what blocks a second tap while a request is pending.
     */
    private var chosenIndex: Int? = null

    /**
     * The nine lists below are parallel: positions 0, 1 and 2 refer to bags 1, 2 and 3, and every
     * loop and modulo in this class assumes exactly three entries. Entries are nullable because
     * findViewById results are stored unchecked, and any access before bindViews throws because
     * the lists are lateinit.
     */
    private lateinit var mBagContainers: List<RelativeLayout?>
    private lateinit var mBagBacks: List<ConstraintLayout?>
    private lateinit var mBagFronts: List<RelativeLayout?>
    /**
     * The label on each bag's back, switched between the chosen and not-chosen text and
     * background.
     */
    private lateinit var mBagRewardTexts: List<TextView?>
    private lateinit var mBagLifeTexts: List<TextView?>
    private lateinit var mBagCoinTexts: List<TextView?>
    private lateinit var mBagGemTexts: List<TextView?>
    private lateinit var mBagDollarTexts: List<TextView?>
    /**
     * Hidden together with the dollar texts when the activity hides dollars, and shown again by
     * handleResult for any bag whose dollar amount is non-zero.
     */
    private lateinit var mBagDollarIcons: List<ImageView?>

    /**
     * Set in onActivityCreated and null before that, so the logEvent call in handleResult goes
     * through ?.
     */
    private var analytics: FirebaseAnalytics? = null
    /**
     * Set by handleResult when the won bag carries more than zero dollars, and read only by
     * runGuarded after the close button is tapped.
     */
    private var dollarWon: Boolean = false

    /**
     * Moves from state 2 toward state 3. It flips the chosen bag from front to back, dims the
     * other two bags to half alpha and calls onStateChosen when the set ends. handleResult calls
     * it after filling the bag texts, so the back that turns into view already shows the won
     * amounts.
     */
    private fun switchStateChosen() {
        Log.d("OpenTreasureFragment", "switchStateChosen")
        state = 2

        // A missing chosenIndex shows the failure toast, and the animation falls back to bag 0
        // instead of stopping.
        val i = try {
            this.chosenIndex!!
        } catch (e: Exception) {
            ViewUtils.logException(e)
            Toast.makeText(mActivity, mActivity.getString(ResourceIds.openTreasureFailed), Toast.LENGTH_SHORT).show()
            0
        }

        requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentMainText)?.apply {
            text = mActivity.getString(ResourceIds.openTreasureTitleChosen)
        }

        // The back starts invisible so that the front can turn away first; the back's own fade is
        // delayed by 250 ms below.
        mBagBacks[i]?.alpha = 0f

        val animSet = AnimatorSet()
        val animList = mutableListOf<Animator>()
        // Front and back rotate as one card. The front turns from 0 to 180 degrees while it fades
        // out, and the back turns from 180 to 360 degrees while it fades in, so the back ends up
        // facing the viewer and not mirrored. The set's 500 ms duration is applied to every child,
        // so the delayed back fade runs from 250 ms to 750 ms.
        animList.add(ObjectAnimator.ofFloat(mBagFronts[i], "rotationY", 0f, 180f).apply {
            interpolator = AccelerateInterpolator()
        })
        animList.add(ObjectAnimator.ofFloat(mBagFronts[i], "alpha", 1f, 0f))
        animList.add(ObjectAnimator.ofFloat(mBagBacks[i], "rotationY", 180f, 360f).apply {
            interpolator = AccelerateInterpolator()
        })
        animList.add(ObjectAnimator.ofFloat(mBagBacks[i], "alpha", 0f, 1f).apply {
            startDelay = 250L
        })
        // Finds the other two bags by modulo: for i = 2 they are (2+1)%3 = 0 and (2+2)%3 = 1, and
        // for i = 0 they are 1 and 2.
        animList.add(ObjectAnimator.ofFloat(mBagContainers[(i + 1) % 3], "alpha", 1f, 0.5f))
        animList.add(ObjectAnimator.ofFloat(mBagContainers[(i + 2) % 3], "alpha", 1f, 0.5f))
        // The title text was changed just above, so it fades in again from 0 to show the new
        // title.
        animList.add(ObjectAnimator.ofFloat(requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentMainText), "alpha", 0f, 1f))

        animSet.apply {
            playTogether(animList)

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    onStateChosen()
                }
            })

            duration = 500L
        }.start()
    }

    /**
     * Moves from state 4 toward state 5. It shows the result layout and the close button, flips
     * the two unchosen bags the same way switchStateChosen flipped the chosen one, and calls
     * onStateFinal when the set ends. The chosen-state timer and a tap on the root layout both
     * reach this method, each only when state is 3, so setting state to 4 here turns the later of
     * the two into a no-op.
     */
    private fun switchStateFinal() {
        Log.d("OpenTreasureFragment", "switchStateFinal")
        state = 4

        // Uses the same modulo pairing as switchStateChosen to pick the two bags that are still
        // face down.
        val s1 = (chosenIndex!! + 1) % 3
        val s2 = (chosenIndex!! + 2) % 3

        // The result layout and the close button are made visible before the fade-ins below start
        // them from alpha 0.
        view?.findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentResultLayout)?.apply {
            visibility = View.VISIBLE
        }

        view?.findViewById<TextView>(ViewIds.uiOpenTreasureFragmentMainText)?.apply {
            text = mActivity.getString(ResourceIds.openTreasureTitleFinal)
        }

        view?.findViewById<TextView>(ViewIds.uiOpenTreasureFragmentCloseButton)?.apply {
            visibility = View.VISIBLE
        }

        // Both backs are hidden before the flip, so only the turning fronts show during the first
        // 250 ms.
        mBagBacks[s1]?.alpha = 0f
        mBagBacks[s2]?.alpha = 0f

        val animSet = AnimatorSet()
        val animList = mutableListOf<Animator>()
        animList.add(ObjectAnimator.ofFloat(view?.findViewById<TextView>(ViewIds.uiOpenTreasureFragmentMainText), "alpha", 0f, 1f))
        animList.add(ObjectAnimator.ofFloat(view?.findViewById<TextView>(ViewIds.uiOpenTreasureFragmentCloseButton), "alpha", 0f, 1f))
        animList.add(ObjectAnimator.ofFloat(mBagFronts[s1], "rotationY", 0f, 180f).apply {
            interpolator = AccelerateInterpolator()
        })
        animList.add(ObjectAnimator.ofFloat(mBagFronts[s1], "alpha", 1f, 0f))
        animList.add(ObjectAnimator.ofFloat(mBagBacks[s1], "rotationY", 180f, 360f).apply {
            interpolator = AccelerateInterpolator()
        })
        animList.add(ObjectAnimator.ofFloat(mBagBacks[s1], "alpha", 0f, 1f).apply {
            startDelay = 250L
        })
        animList.add(ObjectAnimator.ofFloat(mBagFronts[s2], "rotationY", 0f, 180f).apply {
            interpolator = AccelerateInterpolator()
        })
        animList.add(ObjectAnimator.ofFloat(mBagFronts[s2], "alpha", 1f, 0f))
        animList.add(ObjectAnimator.ofFloat(mBagBacks[s2], "rotationY", 180f, 360f).apply {
            interpolator = AccelerateInterpolator()
        })
        animList.add(ObjectAnimator.ofFloat(mBagBacks[s2], "alpha", 0f, 1f).apply {
            startDelay = 250L
        })

        animSet.apply {
            playTogether(animList)
            duration = 500L

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation)
                    onStateFinal()
                }
            })
        }.start()
    }

    /**
     * Redraws the views for the settled states only: 1 is choosing, 3 is chosen and 5 is final.
     * States 0, 2 and 4 match no branch, so a call during an animation leaves every view as the
     * animators left it.
     */
    private fun updateViews() {
        Log.d("OpenTreasureFragment", "updateViews")

        // The result layout is shown only in the final state.
        when (this.state) {
            1 -> {
                view?.findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentResultLayout)?.apply {
                    visibility = View.GONE
                }
            }

            3 -> {
                view?.findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentResultLayout)?.apply {
                    visibility = View.GONE
                }
            }

            5 -> {
                view?.findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentResultLayout)?.apply {
                    visibility = View.VISIBLE
                }
            }
        }

        when (this.state) {
            1 -> {
                view?.findViewById<TextView>(ViewIds.uiOpenTreasureFragmentMainText)?.apply {
                    text = mActivity.getString(ResourceIds.openTreasureTitleChoosing)
                }
            }

            3 -> {
                view?.findViewById<TextView>(ViewIds.uiOpenTreasureFragmentMainText)?.apply {
                    text = mActivity.getString(ResourceIds.openTreasureTitleChosen)
                }
            }

            5 -> {
                view?.findViewById<TextView>(ViewIds.uiOpenTreasureFragmentMainText)?.apply {
                    text = mActivity.getString(ResourceIds.openTreasureTitleFinal)
                }
            }
        }

        // Containers are at full alpha while choosing and in the final state. In the chosen state
        // the two unpicked bags stay dimmed to 0.5, which matches where switchStateChosen's
        // animation left them.
        for (i in 0..2) {
            when (state) {
                1 -> {
                    mBagContainers[i]?.apply {
                        alpha = 1f
                    }
                }

                3 -> {
                    when (i) {
                        // when(i) compares the Int loop index with the nullable chosenIndex; if
                        // chosenIndex is null, no index matches and every bag takes the else path.
                        chosenIndex -> {
                            mBagContainers[i]?.apply {
                                alpha = 1f
                            }
                        }

                        else -> mBagContainers[i]?.apply {
                            alpha = 0.5f
                        }
                    }
                }

                5 -> {
                    mBagContainers[i]?.apply {
                        alpha = 1f
                    }
                }
            }
        }

        // Fronts are visible while choosing. In state 3 only the chosen bag's front is hidden, and
        // in state 5 all fronts are hidden because every bag has been turned.
        for (i in 0..2) {
            when (state) {
                1 -> {
                    mBagFronts[i]?.apply {
                        visibility = View.VISIBLE
                    }
                }

                3 -> {
                    when (i) {
                        chosenIndex -> {
                            mBagFronts[i]?.apply {
                                visibility = View.GONE
                            }
                        }

                        else -> {
                            mBagFronts[i]?.apply {
                                visibility = View.VISIBLE
                            }
                        }
                    }
                }

                5 -> {
                    mBagFronts[i]?.apply {
                        visibility = View.GONE
                    }
                }
            }
        }

        // Backs are transparent while choosing, and in state 3 only the chosen back is shown. In
        // state 5 all backs are shown, with chosen and not-chosen backgrounds and labels that set
        // the picked bag apart.
        for (i in 0..2) {
            when (state) {
                1 -> {
                    mBagBacks[i]?.apply {
                        alpha = 0f
                    }
                }

                3 -> {
                    when (i) {
                        chosenIndex -> {
                            mBagRewardTexts[i]?.background =
                                    mActivity.resources.getDrawable(DrawableIds.bagRewardTextChosen)
                            mBagRewardTexts[i]?.text = mActivity.getString(ResourceIds.bagRewardChosen)
                            mBagBacks[i]?.apply {
                                alpha = 1f
                            }
                        }

                        else -> {
                            mBagBacks[i]?.apply {
                                alpha = 0f
                            }
                        }
                    }
                }

                5 -> {
                    when (i) {
                        chosenIndex -> {
                            mBagRewardTexts[i]?.background =
                                    mActivity.resources.getDrawable(DrawableIds.bagRewardTextChosen)
                            mBagRewardTexts[i]?.text = mActivity.getString(ResourceIds.bagRewardChosen)
                            mBagBacks[i]?.background = mActivity.resources.getDrawable(DrawableIds.bagBackChosen)
                            mBagBacks[i]?.apply {
                                alpha = 1f
                            }
                        }

                        else -> {
                            mBagRewardTexts[i]?.background =
                                    mActivity.resources.getDrawable(DrawableIds.bagRewardTextNotChosen)
                            mBagRewardTexts[i]?.text = mActivity.getString(ResourceIds.bagRewardNotChosen)
                            mBagBacks[i]?.background = mActivity.resources.getDrawable(DrawableIds.bagBackNotChosen)
                            mBagBacks[i]?.apply {
                                alpha = 1f
                            }
                        }
                    }
                }
            }
        }

        // The close button appears only in the final state, so it cannot dismiss the screen while
        // bags are being chosen or revealed.
        when (this.state) {
            1 -> {
                view?.findViewById<TextView>(ViewIds.uiOpenTreasureFragmentCloseButton)?.apply {
                    visibility = View.GONE
                }
            }

            3 -> {
                view?.findViewById<TextView>(ViewIds.uiOpenTreasureFragmentCloseButton)?.apply {
                    visibility = View.GONE
                }
            }

            5 -> {
                view?.findViewById<TextView>(ViewIds.uiOpenTreasureFragmentCloseButton)?.apply {
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Must run first in onViewCreated, because initializeViews, the listeners, updateViews and
     * handleResult all read these lateinit lists. A missing id leaves a null entry, which the ?.
     * calls elsewhere skip.
     */
    private fun bindViews() {
        Log.d("OpenTreasureFragment", "bindViews")
        mBagContainers = listOf(
            requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagContainer1),
            requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagContainer2),
            requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagContainer3)
        )
        mBagBacks = listOf(
            requireView().findViewById<ConstraintLayout>(ViewIds.uiOpenTreasureFragmentBagBack1),
            requireView().findViewById<ConstraintLayout>(ViewIds.uiOpenTreasureFragmentBagBack2),
            requireView().findViewById<ConstraintLayout>(ViewIds.uiOpenTreasureFragmentBagBack3)
        )
        mBagFronts = listOf(
            requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagFront1),
            requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagFront2),
            requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagFront3)
        )
        mBagRewardTexts = listOf(
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagRewardText1),
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagRewardText2),
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagRewardText3)
        )
        mBagLifeTexts = listOf(
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagLifeText1),
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagLifeText2),
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagLifeText3)
        )
        mBagCoinTexts = listOf(
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagCoinText1),
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagCoinText2),
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagCoinText3)
        )
        mBagGemTexts = listOf(
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagGemText1),
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagGemText2),
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagGemText3)
        )
        mBagDollarTexts = listOf(
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagDollarText1),
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagDollarText2),
            requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentBagDollarText3)
        )
        mBagDollarIcons = listOf(
            requireView().findViewById<ImageView>(ViewIds.uiOpenTreasureFragmentBagDollarIcon1),
            requireView().findViewById<ImageView>(ViewIds.uiOpenTreasureFragmentBagDollarIcon2),
            requireView().findViewById<ImageView>(ViewIds.uiOpenTreasureFragmentBagDollarIcon3)
        )
    }

    // Runs the action directly, or after the first-dollar dialog is dismissed when a dollar was won
    // and that dialog has not been shown yet.
    private fun runGuarded(action: () -> Unit) {
        // If no dollar was won, no dialog is shown, whatever the stored flag says.
        if (!dollarWon) {
            action()
            return
        }
        // The action runs at once when the stored flag says the dialog was already shown; this
        // method never sets that flag itself.
        if (SdkPrefs.hasShownTreasureFirstGetDollarDialog(mActivity)) {
            action()
            return
        }
        // The dialog receives the activity's cash-out minimum, and because the action is tied to
        // the dismiss listener it runs when the dialog is dismissed.
        val dialog = DialogFactory.createFirstGetDollarDialog(
                mActivity,
                mActivity.cashOut.minimum,
        )
        dialog.setOnDismissListener { action() }
        dialog.show()
    }

    /**
     * Starts the server request for the chosen bag. The progress dialog is shown and dismissed
     * only through the onStart and onFinish callbacks, so whether it appears depends on
     * OpenTreasureControl calling them.
     */
    private fun openTreasure() {
        val progressDialog = ProgressDialogFactory.create(mActivity)

        try {
            // A null treasureIndex here, or a null chosenIndex below, throws NullPointerException;
            // the exception is only logged and no request is made.
            val t = treasureIndex!!

            OpenTreasureControl.start(
                    fragment = this,
                    retrofit = mActivity.retrofit,
                    onStart = {
                        progressDialog.show()
                    },
                    onFinish = {
                        progressDialog.dismiss()
                    },
                    treasureIndex = t,
                    bagIndex = chosenIndex!!
            )
        } catch (e: NullPointerException) {
            ViewUtils.logException(e)
        }
    }

    /**
     * Attaches two listeners. A tap anywhere on the root skips the two-second wait in the chosen
     * state, and the close button leaves the screen.
     */
    private fun initListeners() {
        Log.d("OpenTreasureFragment", "initListener")

        requireView().findViewById<ConstraintLayout>(ViewIds.uiOpenTreasureFragmentRootLayout)?.apply {
            setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View?) {
                    // Only state 3 reacts, so taps during the animations or in any other state are
                    // ignored.
                    if (state == 3) {
                        switchStateFinal()
                    }
                }
            })
        }

        requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentCloseButton).apply {
            ViewUtils.setClickListener(this, object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View?) {
                    // The fragment is popped first, and the promo or first-dollar dialog is then
                    // requested through the activity reference cached in mActivity.
                    mActivity.popFragment()
                    runGuarded { showPromoUnlessTreasureCompleted() }
                }
            })
        }
    }

    /**
     * Puts every view into the pre-intro state 0. The title, the opened image and the bag
     * containers become transparent so that preAnimation can fade them in, and the close button is
     * removed.
     */
    private fun initializeViews() {
        Log.d("OpenTreasureFragment", "initializeViews")
        this.state = 0

        requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentMainText)?.apply {
            text = mActivity.getString(ResourceIds.openTreasureTitleInitial)
        }

        // The initial title text is set first and its alpha is zeroed here, so the text becomes
        // visible only at the end of preAnimation.
        requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentMainText)?.apply {
            alpha = 0f
        }

        requireView().findViewById<ImageView>(ViewIds.uiOpenTreasureFragmentOpenedTreasureImage)?.apply {
            alpha = 0f
        }

        // These lookups use the same ids that bindViews stored in mBagContainers, so they change
        // the same views.
        requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagContainer1)?.apply {
            alpha = 0f
        }

        requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagContainer2)?.apply {
            alpha = 0f
        }

        requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagContainer3)?.apply {
            alpha = 0f
        }

        requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentCloseButton)?.apply {
            visibility = View.GONE
        }

        // Dollar amounts start hidden when the activity hides dollars; handleResult shows them
        // again for any bag whose dollar amount is non-zero.
        if (mActivity.dollarHidden) {
            for (i in 0..2) {
                mBagDollarTexts[i]?.apply {
                    visibility = View.GONE
                }
                mBagDollarIcons[i]?.apply {
                    visibility = View.GONE
                }
            }
        }

        // A null treasureIndex throws at the !! and is only logged, which leaves both treasure
        // images unloaded.
        try {
            // Loads the closed and the opened image of this treasure into the two stacked image
            // views that preAnimation swaps.
            mActivity.treasures[treasureIndex!!].let { treasure ->
                Picasso.get().load(treasure.resId.image).into(requireView().findViewById<ImageView>(ViewIds.uiOpenTreasureFragmentTreasureImage))
                Picasso.get().load(treasure.resId.openImage).into(requireView().findViewById<ImageView>(ViewIds.uiOpenTreasureFragmentOpenedTreasureImage))
            }
        } catch (e: Exception) {
            ViewUtils.logException(e)
        }
    }

    /**
     * Called only from the close button through runGuarded; any non-null completedTreasure on the
     * activity stops the promo check.
     */
    private fun showPromoUnlessTreasureCompleted() {
        mActivity.completedTreasure?.let {
            return
        }
        mActivity.checkAndShowPromo()
    }

    /**
     * Enters state 1 once the intro has ended. The bag listeners are attached here rather than in
     * initListeners, so taps during the intro do nothing.
     */
    private fun onStateChoosing() {
        Log.d("OpenTreasureFragment", "onStateChoosing")
        this.state = 1
        updateViews()

        // Each listener captures its own i, so a tap on the second container sets chosenIndex to
        // 1.
        for (i in 0..2) {
            mBagContainers[i]?.apply {
                setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View?) {
                        // The state check stops taps once choosing has ended, and the null check
                        // blocks a second bag while the first request is pending or after it has
                        // succeeded.
                        if (state != 1) {
                            return
                        }

                        if (chosenIndex != null) {
                            return
                        }

                        chosenIndex = i

                        openTreasure()
                    }
                })
            }
        }
    }

    /**
     * Enters state 3 when the chosen-bag flip ends, and allows two seconds before the other bags
     * are revealed automatically.
     */
    private fun onStateChosen() {
        Log.d("OpenTreasureFragment", "onStateChosen")
        this.state = 3
        updateViews()

        // Runs for 2000 ms in 100 ms ticks; the ticks do nothing, and only onFinish matters.
        object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                // A root tap may already have started the final reveal during these two seconds,
                // which moves state to 4 and turns this call into a no-op.
                if (state == 3) {
                    switchStateFinal()
                }
            }
        }.start()
    }

    /**
     * Final state 5, in which updateViews shows all backs and the close button. Nothing advances
     * the state further; only the close button leaves the screen.
     */
    private fun onStateFinal() {
        Log.d("OpenTreasureFragment", "onStateFinal")
        this.state = 5

        updateViews()
    }

    /**
     * Plays the intro in sequence, with each step starting after the previous one ends, so the
     * start delays add up. The closed treasure drops from 400 dp above with a bounce over 1500 ms,
     * and 500 ms later it is swapped instantly for the opened image. After another 500 ms the bags
     * fade in one by one and then the title does, for 1500+500+1000+500+500+500 = 4500 ms before
     * onStateChoosing runs.
     */
    private fun preAnimation() {
        Log.d("OpenTreasureFragment", "preAnimation")
        val animSet = AnimatorSet()
        val animList = mutableListOf<Animator>()
        animList.add(
                ObjectAnimator.ofFloat(
                        requireView().findViewById<ImageView>(ViewIds.uiOpenTreasureFragmentTreasureImage),
                        "translationY",
                        ViewUtils.dpToPx(mActivity, -400f),
                        0f
                ).apply {
                    interpolator = BounceInterpolator()
                    duration = 1500L
                }
        )
        animList.add(
                ObjectAnimator.ofFloat(
                        requireView().findViewById<ImageView>(ViewIds.uiOpenTreasureFragmentTreasureImage),
                        "alpha",
                        1f,
                        0f
                ).apply {
                    // Zero durations turn this step and the next into an instant swap of the two
                    // stacked treasure images.
                    startDelay = 500L
                    duration = 0
                }
        )
        animList.add(
                ObjectAnimator.ofFloat(
                        requireView().findViewById<ImageView>(ViewIds.uiOpenTreasureFragmentOpenedTreasureImage),
                        "alpha",
                        0f,
                        1f
                ).apply {
                    duration = 0
                }
        )
        animList.add(
                ObjectAnimator.ofFloat(
                        requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagContainer1),
                        "alpha",
                        0f,
                        1f
                ).apply {
                    startDelay = 500L
                    duration = 500L
                }
        )
        animList.add(
                ObjectAnimator.ofFloat(
                        requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagContainer2),
                        "alpha",
                        0f,
                        1f
                ).apply {
                    duration = 500L
                }
        )
        animList.add(
                ObjectAnimator.ofFloat(
                        requireView().findViewById<RelativeLayout>(ViewIds.uiOpenTreasureFragmentBagContainer3),
                        "alpha",
                        0f,
                        1f
                ).apply {
                    duration = 500L
                }
        )
        animList.add(
                ObjectAnimator.ofFloat(
                        requireView().findViewById<TextView>(ViewIds.uiOpenTreasureFragmentMainText),
                        "alpha",
                        0f,
                        1f
                ).apply {
                    duration = 500L
                }
        )

        animSet.apply {
            playSequentially(animList)
            addListener(object : AnimatorListenerAdapter() {
                // Bag taps are enabled only here, after the whole sequence has run.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    onStateChoosing()
                }
            })
        }.start()
    }

    /**
     * The intro starts here, and onViewCreated has already run by this point in the lifecycle, so
     * the views are bound and reset before preAnimation uses them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d("OpenTreasureFragment", "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        this.analytics = FirebaseAnalytics.getInstance(mActivity)
        preAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("OpenTreasureFragment", "onCreate")
        // getInt returns 0 when arguments exist but lack the key, so the field stays null only
        // when there are no arguments at all.
        this.treasureIndex = arguments?.getInt("treasureIndex")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.d("OpenTreasureFragment", "onCreateView")
        // With attachToRoot set to false, the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.fragmentOpenTreasure, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("OpenTreasureFragment", "onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        // The order matters: bindViews fills the lateinit lists that initializeViews reads, and
        // the listeners are attached after the views have been reset.
        bindViews()
        initializeViews()
        initListeners()
    }

    /**
     * Handles the result of opening the treasure.
     */
    fun handleResult(result: OpenTreasureResult) {
        // Any status other than "SUCCESS", including a null one, counts as a failure and leaves
        // state at 1, so the listeners set in onStateChoosing still accept a new tap.
        if (!"SUCCESS".equals(result.status)) {
            Toast.makeText(mActivity,  mActivity.getString(ResourceIds.openTreasureFailed), Toast.LENGTH_SHORT).show()
            // No bag was opened, so the player may pick again.
            chosenIndex = null
            return
        }

        // The activity's treasures and the home fragment are updated first, separately from this
        // fragment's animations.
        mActivity.setTreasures(result.quiz.treasure_chest)
        mActivity.homeFragment.refreshTreasureChests()
        mActivity.homeFragment.refreshBalance()

        SdkPrefs.setQuizDollar(mActivity, result.quiz.dollar)
        SdkPrefs.setQuizCoin(mActivity, result.quiz.coin)
        SdkPrefs.setQuizGem(mActivity, result.quiz.gem)
        SdkPrefs.setQuizLimitedChances(mActivity, result.quiz.limited_chances)
        // Only remain_refill_time is scaled, by 1000, so 45 is stored as 45000; the other values
        // are stored as received.
        SdkPrefs.setQuizRemainRefillTime(mActivity, result.quiz.remain_refill_time * 1000L)
        SdkPrefs.setQuizTotalChances(mActivity, result.quiz.total_chances)
        SdkPrefs.setQuizUsedChances(mActivity, result.quiz.used_chances)
        // Records the current wall-clock time in milliseconds alongside the quiz values.
        SdkPrefs.setTimeStampQuiz(mActivity, Date().time)

        // Assumes treasure_bags has at least three entries; entry i fills bag i in every view
        // list.
        for (i in 0..2) {
            mBagLifeTexts[i]?.apply {
                text = result.treasure_bags[i].free_refill.toString()
            }
            mBagCoinTexts[i]?.apply {
                text = result.treasure_bags[i].coin.toString()
            }
            mBagGemTexts[i]?.apply {
                text = result.treasure_bags[i].gem.toString()
            }
            mBagDollarTexts[i]?.apply {
                text = result.treasure_bags[i].dollar.toString()
            }

            // A dollar amount other than 0 shows the dollar views again, even when initializeViews
            // hid them because dollars are hidden; a zero amount leaves them as they were.
            if (result.treasure_bags[i].dollar != 0f) {
                mBagDollarTexts[i]?.apply {
                    visibility = View.VISIBLE
                }
                mBagDollarIcons[i]?.apply {
                    visibility = View.VISIBLE
                }
            }

            // Unchosen bags get only the not-chosen label here; their back and label backgrounds
            // are set when updateViews reaches state 5.
            if (chosenIndex == null || i != chosenIndex) {
                mBagRewardTexts[i]?.apply {
                    text = mActivity.getString(ResourceIds.bagRewardNotChosen)
                }
            } else {
                // The chosen bag receives its chosen back and label now, because switchStateChosen
                // reveals its back first.
                mBagBacks[i]?.apply {
                    background = mActivity.resources.getDrawable(DrawableIds.bagBackChosen)
                }
                mBagRewardTexts[i]?.apply {
                    background = mActivity.resources.getDrawable(DrawableIds.bagRewardTextChosen)
                    text = mActivity.getString(ResourceIds.bagRewardChosen)
                }
            }

            // For the chosen bag, treasure_won overwrites the amounts just copied from
            // treasure_bags, so its back shows what was won.
            if (chosenIndex != null && i == chosenIndex) {
                mBagLifeTexts[i]?.apply {
                    text = result.treasure_won.free_refill.toString()
                }
                mBagCoinTexts[i]?.apply {
                    text = result.treasure_won.coin.toString()
                }
                mBagGemTexts[i]?.apply {
                    text = result.treasure_won.gem.toString()
                }
                mBagDollarTexts[i]?.apply {
                    text = result.treasure_won.dollar.toString()
                }
            }

            // Checks treasure_won rather than the bag in the current pass, so every pass gives the
            // same answer; a zero or negative amount leaves dollarWon unchanged.
            if (result.treasure_won.dollar > 0) {
                this.dollarWon = true
            }
        }

        // Started after all the texts are filled, so the flip reveals finished content.
        switchStateChosen()

        // Compares the bag reported by the server with the local pick only for analytics; a
        // mismatch is logged as an event and does not change the display.
        if (result.treasure_bag_index != chosenIndex) {
            analytics?.logEvent("debug_treasure_index_wrong", Bundle())
        }
    }
}
