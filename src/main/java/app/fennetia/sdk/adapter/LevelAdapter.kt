/*
 * Shows a category's levels as tiles, each 22 percent of the screen width, and routes taps by
 * level state. getItemViewType maps a level to one of four codes: 3 when done, 1 for status 0, 2
 * for status 1 and 0 otherwise. Only code 1 gets the compact layout and a purchase dialog; the
 * other codes share the item layout. On item rows, tapping the icon of a playable level opens it
 * through the home fragment, and tapping the name shows an info dialog. The purchase dialog gets
 * this adapter and the row position and reports back through onPurchaseResult, which updates the
 * home fragment's quiz state and replaces that row.
 */
package app.fennetia.sdk.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.DrawableIds
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ResourceIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.dialog.CashOutDialog
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.result.QuizPurchaseLevelResult
import app.fennetia.sdk.result.UserRegisterV4Result.QuizBean.LevelsBean
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

class LevelAdapter(
    private val activity: MainPageV4Activity,
    private var levels: ArrayList<LevelsBean>
) : RecyclerView.Adapter<LevelAdapter.BaseViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(
        activity
    )

    override fun getItemViewType(position: Int): Int {
        val bean: LevelsBean = levels[position]
        // isDone is checked before status, so a done level with status 0 still uses the item
        // layout rather than the purchase layout.
        return if (bean.isDone) {
            3
        } else when (bean.getStatus()) {
            0 -> 1
            1 -> 2
            else -> 0
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseViewHolder {
        val view: View
        when (viewType) {
            1 -> view = inflater.inflate(LayoutIds.LEVEL_COMPACT, parent, false)
            else -> view = inflater.inflate(LayoutIds.LEVEL_ITEM, parent, false)
        }

        // For example, a width of 1080 px gives 237.6, which truncates to 237 px.
        val width: Float = ViewUtils.screenWidth(activity)
        // Layout params exist here because inflate was given the parent with attachToRoot false.
        view.getLayoutParams().width = (0.22 * width).toInt()

        when (viewType) {
            1 -> return LevelCompactViewHolder(view)
            else -> return LevelItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder, position: Int
    ) {
        // Codes 0, 2 and 3 all bind as items and only 1 binds as compact, matching the layouts
        // chosen in onCreateViewHolder.
        if (getItemViewType(position) != 1) {
            bindItem(holder as LevelItemViewHolder, position)
        } else {
            bindCompactItem(holder as LevelCompactViewHolder, position)
        }
    }

    private fun bindCompactItem(
        holder: LevelCompactViewHolder,
        position: Int
    ) {
        val bean: LevelsBean = levels[position]

        holder.nameView.setText(bean.getNick_name(activity))
        Picasso.get().load(bean.picture).placeholder(DrawableIds.PLACEHOLDER).fit()
            .centerInside().into(holder.icon)

        // Both the name and the icon open the purchase dialog. The icon goes through
        // ViewUtils.setSafeClickListener, while the name uses a plain listener.
        holder.nameView.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                showPurchaseDialog(bean, position)
            }
        })
        ViewUtils.setSafeClickListener(holder.icon,
            object : View.OnClickListener {
                public override fun onClick(v: View) {
                    showPurchaseDialog(bean, position)
                }
            })
    }

    private fun showPurchaseDialog(
        bean: LevelsBean,
        position: Int
    ) {
        // The position travels through the dialog so that onPurchaseResult can find the row to
        // replace.
        val dialog = DialogFactory.createPurchaseDialog(
            activity,
            this,
            bean.id,
            bean.purchase_coin,
            position,
            bean.getNick_name(activity)
        )
        dialog.show()
    }

    private fun bindItem(holder: LevelItemViewHolder, position: Int) {
        val bean: LevelsBean = levels[position]

        holder.nameView.setText(bean.getNick_name(activity))
        Picasso.get().load(bean.picture).placeholder(DrawableIds.PLACEHOLDER).fit()
            .centerInside().into(holder.icon)

        holder.nameView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (bean.isPlayable()) {
                    showInfoDialog(bean)
                }
            }
        })

        // Rows that are not playable clear the icon listener, so a recycled holder does not keep
        // the previous level's open action.
        if (bean.isPlayable) {
            ViewUtils.setSafeClickListener(holder.icon,
                object : View.OnClickListener {
                    public override fun onClick(v: View) {
                        openLevel(bean)
                    }
                })
        } else {
            holder.icon.setOnClickListener(null)
        }
    }

    private fun openLevel(bean: LevelsBean) {
        activity.homeFragment.openLevel(bean)
    }

    private fun showInfoDialog(bean: LevelsBean) {
        CashOutDialog.createLevelInfo(activity, bean).show()
    }

    public override fun getItemCount(): Int {
        return levels.size
    }

    fun onPurchaseResult(result: QuizPurchaseLevelResult, addedPosition: Int) {
        // Only the exact status "SUCCESS" counts as success; any other value, null included, takes
        // the failure path.
        if ("SUCCESS" == result.status) {
            activity.homeFragment.applyQuizStatus(result.quiz)
            activity.dailyQuiz = result.quiz.daily_quiz

            // Scans the returned quiz for the level whose id matches the purchased row and swaps
            // it in, so that row re-binds with its new state. If no id matches, the row is left
            // unchanged.
            for (level: LevelsBean in result.quiz.levels) {
                if (level.id == levels.get(addedPosition).id) {
                    levels.set(addedPosition, level)
                    notifyItemChanged(addedPosition)
                }
            }

            // Runs after the local row update, so the home fragment refreshes on top of the
            // already replaced row.
            activity.homeFragment.refreshLevels()
        } else {
            // Logs the failure with an empty bundle, then shows a long toast.
            analytics.logEvent("purchase_failed_level_adapter", Bundle())
            Toast.makeText(
                activity,
                activity.getResources().getString(ResourceIds.PURCHASE_FAILED),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun setLevels(list: ArrayList<LevelsBean>) {
        this.levels = list
        // Unlike CategoryAdapter.setCategories, this method notifies, so every row is re-bound
        // from the new list.
        this.notifyDataSetChanged()
    }

    open class BaseViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    class LevelCompactViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val nameView = itemView.findViewById<View>(ViewIds.NAME) as TextView
        val icon = itemView.findViewById<View>(ViewIds.ICON) as ImageView
    }

    class LevelItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val nameView = itemView.findViewById<View>(ViewIds.NAME) as TextView
        val icon = itemView.findViewById<View>(ViewIds.ICON) as ImageView
    }
}
