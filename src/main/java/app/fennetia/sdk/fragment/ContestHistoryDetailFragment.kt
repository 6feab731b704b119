/*
 * Shows one past contest, built entirely from the ContestHistoryBean given to the constructor: an
 * outcome image, a title with the start date, winner, prize and participant lines, the user's own
 * results, a rank badge and the winner names. onCreateView only inflates and binds. All views are
 * filled in onActivityCreated, which reads historyBean plus one SdkPrefs switch for the rank
 * badge. The close button asks the activity to pop this fragment.
 */
package app.fennetia.sdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.fennetia.sdk.DrawableIds
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.PluralRes
import app.fennetia.sdk.ResourceIds
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.ContestGetHistoryResult
import butterknife.ButterKnife
import com.squareup.picasso.Picasso

/**
 * Nothing is fetched here; every displayed value comes from historyBean.
 */
class ContestHistoryDetailFragment(private val historyBean: ContestGetHistoryResult.ContestHistoryBean): Fragment() {
    private val activityLazy = lazy { activity as MainPageV4Activity }
    private val mainActivity get() = activityLazy.value

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (!historyBean.user_participated) {
            Picasso.get()
                .load(DrawableIds.contest_not_participated)
                .fit()
                .into(requireView().findViewById<ImageView>(ViewIds.result_image))
        }
        else {
            // A participant counts as a winner when their correct-answer count equals the winners'
            // count. For example, with winners at 8, a user with 8 gets contest_won and a user
            // with 7 gets contest_lost.
            if (historyBean.user_correct_answers == historyBean.winner_correct_answers) {
                Picasso.get()
                    .load(DrawableIds.contest_won)
                    .fit()
                    .into(requireView().findViewById<ImageView>(ViewIds.result_image))
            }
            else {
                Picasso.get()
                    .load(DrawableIds.contest_lost)
                    .fit()
                    .into(requireView().findViewById<ImageView>(ViewIds.result_image))
            }
        }

        requireView().findViewById<TextView>(ViewIds.title_text)?.run {
            text = String.format(getString(ResourceIds.contest_history_list_title), ViewUtils.formatDate(historyBean.start_time))
        }

        requireView().findViewById<TextView>(ViewIds.winners_text)?.run {
            // The plural form is chosen by winner_list.size, and the string is then formatted with
            // winner_correct_answers first and the size second. For example, 3 winners with 9
            // correct answers selects the form for 3 and fills in 9 and 3.
            text = mainActivity.resources.getQuantityString(PluralRes.winners_count,
                historyBean.winner_list.size, historyBean.winner_correct_answers,
                    historyBean.winner_list.size)
        }

        requireView().findViewById<TextView>(ViewIds.prize_text)?.run {
            text = String.format(getString(ResourceIds.contest_prize_in_average_text), historyBean.winner_prize)
        }

        requireView().findViewById<TextView>(ViewIds.participants_text)?.run {
            text = String.format(getString(ResourceIds.how_many_total_participants), historyBean.total_participants)
        }

        // Only prize_type 0 and 1 load an icon; any other value leaves prize_image as the layout
        // defines it.
        when (historyBean.prize_type) {
            0 -> {
                Picasso.get()
                    .load(DrawableIds.prize_icon_type_zero)
                    .fit()
                    .into(requireView().findViewById<ImageView>(ViewIds.prize_image))
            }

            1 -> {
                Picasso.get()
                    .load(DrawableIds.prize_icon_type_one)
                    .fit()
                    .into(requireView().findViewById<ImageView>(ViewIds.prize_image))
            }
        }

        // For non-participants the whole user_result_layout is removed, so their correct and
        // beaten counts are never filled in.
        if (!historyBean.user_participated) {
            requireView().findViewById<ConstraintLayout>(ViewIds.user_result_layout)?.run {
                visibility = View.GONE
            }
        }
        else {
            requireView().findViewById<TextView>(ViewIds.correct_answers_text)?.run {
                text = String.format(getString(ResourceIds.how_many_correct_answers), historyBean.user_correct_answers)
            }

            requireView().findViewById<TextView>(ViewIds.beaten_players_text)?.run {
                text = String.format(getString(ResourceIds.you_beat_how_many_players), historyBean.user_beaten_participants)
            }
        }

        // This branch reads user_correct_answers whether or not the user took part; the SdkPrefs
        // switch alone decides whether rank_image is shown at all.
        if (SdkPrefs.shouldShowRankImage(mainActivity)) {
            val correctAnswers = historyBean.user_correct_answers
            if (correctAnswers == historyBean.winner_correct_answers) {
                Picasso.get()
                    .load(DrawableIds.rank_top)
                    .fit()
                    .into(requireView().findViewById<ImageView>(ViewIds.rank_image))
            }
            else {
                val winnerCorrectAnswers = historyBean.winner_correct_answers
                // at least 5 correct answers but fewer than the winners
                if (correctAnswers in 5..winnerCorrectAnswers){
                    Picasso.get()
                        .load(DrawableIds.rank_good)
                        .fit()
                        .into(requireView().findViewById<ImageView>(ViewIds.rank_image))
                }
                else {
                    Picasso.get()
                        .load(DrawableIds.rank_default)
                        .fit()
                        .into(requireView().findViewById<ImageView>(ViewIds.rank_image))
                }
            }
        }
        else {
            requireView().findViewById<ImageView>(ViewIds.rank_image)?.run {
                visibility = View.GONE
            }
        }

        requireView().findViewById<TextView>(ViewIds.winner_list_text)?.run {
            // joinToString separates names with ", " and uses each element's toString.
            text = historyBean.winner_list.joinToString()
        }

        bindCloseButton()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutIds.fragment_contest_history_detail, container, false)
        // No field of this class carries a binding annotation; every view is looked up with
        // findViewById in onActivityCreated.
        ButterKnife.bind(this, view)
        return view
    }

    private fun bindCloseButton() {
        requireView().findViewById<ImageView>(ViewIds.close_button)?.run {
            setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    mainActivity.popFragment()
                }
            })
        }
    }
}
