/*
 * Shows the combat screen: a friend list fed by the activity's combatHelper, a header that fades
 * and slides as the list scrolls, and buttons to add a friend by code or share an invite.
 * onCreateView inflates the layout. onViewCreated wires the list, starts the background image load
 * and binds the buttons. onActivityCreated then refreshes friends, records the visit and clears
 * the new-combats flag. animationState is shared by the image callback and the scroll listener:
 * the header stays invisible until the background has loaded, and after that showHeader and
 * hideHeader switch it between states 2 and 1.
 */
package app.fennetia.sdk.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.DrawableIds
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class CombatFragment: Fragment() {
    /**
     * The cast happens once, on first use, so every member that reads mainActivity needs the
     * fragment to be attached to a MainPageV4Activity; any other host throws ClassCastException on
     * that first read.
     */
    private val activityLazy = lazy { activity as MainPageV4Activity }
    private val mainActivity get() = activityLazy.value

    // 0: header not ready yet, 1: header hidden, 2: header shown
    private var animationState = 0
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d("CombatFragment", "on activity created")

        super.onActivityCreated(savedInstanceState)

        mainActivity.combatHelper.refreshFriendList()
        SdkPrefs.setHasViewedCombatFragment(mainActivity, true)

        mainActivity.logEvent("see_combat_fragment", Bundle())

        mainActivity.combatHelper.onChallengeClicked()
        // The new-combats flag is cleared before updateCombatBadge is called, so the badge refresh
        // runs after the flag has changed.
        SdkPrefs.setHasNewCombats(mainActivity, false)

        mainActivity.homeFragment.updateCombatBadge()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CombatFragment", "on create view")

        return inflater.inflate(LayoutIds.fragment_combat, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Log.d("CombatFragment", "on hidden changed")

        // A fragment shown and hidden with show/hide does not rerun its lifecycle methods, so this
        // is where the friend list is refreshed each time the screen becomes visible again.
        if (!hidden) {
            mainActivity.combatHelper.refreshFriendList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("CombatFragment", "on view created")

        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        loadBackground()

        // A friend is added by the friend's ID; the player's own ID is shared.
        ViewUtils.setClickListener(view.findViewById(R.id.add_friend_button), View.OnClickListener {
            // The !! throws if the layout has no friend_code_input; the raw text, including an
            // empty string, goes to addFriend unchanged.
            mainActivity.addFriend(view.findViewById<EditText>(R.id.friend_code_input)!!.text.toString())
        })
        ViewUtils.setClickListener(view.findViewById(R.id.share_button), View.OnClickListener {
            mainActivity.combatHelper.shareCombatInvite()
        })
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(ViewIds.combat_list)?.run {
            layoutManager = LinearLayoutManager(mainActivity)
            // The adapter is taken from combatHelper rather than created here; if combat_list is
            // missing, both blocks are skipped silently.
            adapter = mainActivity.combatHelper.friendAdapter
        }

        requireView().findViewById<RecyclerView>(ViewIds.combat_list)?.run {
            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // canScrollVertically(-1) is false only when the list is at its top, so each
                    // scroll-state change at the top asks for the header; showHeader ignores the
                    // call in states 0 and 2.
                    if (!recyclerView.canScrollVertically(-1)) {
                        showHeader()
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // A negative dy only counts while the list is settling after a fling, so
                    // dragging upward with a finger does not bring the header back. Any downward
                    // move of one pixel or more hides it; for example, dy = 3 hides it and dy = -3
                    // during a fling shows it.
                    if (dy <= -1 && recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                        showHeader()
                    }
                    else if (dy >= 1) {
                        hideHeader()
                    }
                }
            })
        }
    }

    private fun loadBackground() {
        requireView().findViewById<ConstraintLayout>(ViewIds.header_layout)?.run {
            // The header starts fully transparent, so it can only appear through showHeader's
            // fade-in.
            alpha = 0f
        }

        Picasso.get()
            .load(DrawableIds.combat_background)
            .centerInside()
            .fit()
            .into(requireView().findViewById<ImageView>(ViewIds.background_image), object: Callback {
                override fun onSuccess() {
                    // Moving from 0 to 1 makes the header count as hidden, so the showHeader call
                    // below falls into its animating branch. action_layout gets its click listener
                    // only once the image has loaded.
                    animationState = 1

                    showHeader()

                    ViewUtils.setClickListener(view?.findViewById<ConstraintLayout>(ViewIds.action_layout), object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            mainActivity.combatHelper.challengeFromList()
                        }
                    })
                }

                // On failure animationState stays 0, so scrolling never animates the header and
                // action_layout receives no click listener here.
                override fun onError(e: Exception) {

                }
            })
    }

    private fun hideHeader() {
        // Only state 2 animates. It goes from alpha 1 and translationY 0 to alpha 0 and 200 px
        // downward. State 0 (not ready) and state 1 (already hidden) do nothing.
        when (animationState) {
            0 -> {

            }
            1 -> {

            }
            else -> {
                // The state changes before the animator starts, so the many onScrolled calls of
                // one scroll start a single animation, not one per event.
                animationState = 1

                val animatorSet = AnimatorSet()
                val header = requireView().findViewById<ConstraintLayout>(ViewIds.header_layout)
                animatorSet.playTogether(*arrayOf(
                        ObjectAnimator.ofFloat(header, "alpha", 1f, 0f),
                        ObjectAnimator.ofFloat(header, "translationY", 0f, 200f)
                ))
                animatorSet.start()
            }
        }
    }

    private fun showHeader() {
        // Mirrors hideHeader: only state 1 animates, from 200 px down and transparent back to 0
        // and opaque.
        when (animationState) {
            0 -> {

            }
            2 -> {

            }
            else -> {
                animationState = 2

                val animatorSet = AnimatorSet()
                // The nullable view is used here because showHeader is also reached from the
                // image-load callback, which can fire after the view is gone.
                val header = view?.findViewById<ConstraintLayout>(ViewIds.header_layout)
                animatorSet.playTogether(*arrayOf(
                        ObjectAnimator.ofFloat(header, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(header, "translationY", 200f, 0f)
                ))
                animatorSet.start()
            }
        }
    }

}
