/*
 * Feeds a vertical list of level categories, choosing a chooser layout or a category layout for
 * each row from the category's pictureType. Category rows host a nested horizontal RecyclerView
 * driven by a LevelAdapter. That adapter is created once per view holder and then reused, getting
 * the new level list on each rebind. Chooser rows instead get a fresh QuizChooseAdapter on every
 * bind. A left inset of six percent of the screen width is computed once at construction and
 * aligns titles with their nested lists.
 */
package app.fennetia.sdk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.dialog.CashOutDialog
import app.fennetia.sdk.fragment.QuizCategoryFragment
import app.fennetia.sdk.level.LevelCategory

class CategoryAdapter(private val activity: MainPageV4Activity, private var categories: ArrayList<LevelCategory>) : RecyclerView.Adapter<CategoryAdapter.BaseViewHolder>() {

    private val padding: Int
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    init {
        val screenWidth = ViewUtils.screenWidth(activity)
        // For example, a screen width of 1080 gives 64.8, which truncates to 64 px.
        padding = (0.06 * screenWidth.toDouble()).toInt()
    }

    override fun getItemViewType(position: Int): Int {
        // A pictureType of 0 selects the chooser layout. Every other value, including unexpected
        // ones, falls through to the category layout in onCreateViewHolder.
        return categories[position].pictureType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0 ->
                ChooserViewHolder(inflater.inflate(LayoutIds.CHOOSER, parent, false))
            else ->
                CategoryViewHolder(inflater.inflate(LayoutIds.CATEGORY, parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Re-derives the type so the cast matches the holder built in onCreateViewHolder; the two
        // branch tests must stay in step.
        if (getItemViewType(position) == 0) {
            bindChooser((holder as ChooserViewHolder), position)
        } else {
            bindCategory((holder as CategoryViewHolder), position)
        }
    }

    private fun bindCategory(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]

        // The adapter, layout manager and padding are set only on a holder's first bind. Recycled
        // holders skip this block and only receive the new levels below.
        if (null == holder.levelAdapter) {
            // first
            holder.levelAdapter = LevelAdapter(activity, category.levels)
            holder.levelList.adapter = holder.levelAdapter
            holder.levelList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            holder.levelList.setHasFixedSize(true)
            holder.levelList.setPadding(padding, 0, 0, 0)
            holder.titleView.setPadding(padding, 0, 0, 0)
        }

        holder.levelAdapter?.setLevels(category.levels)

        holder.titleView.text = category.categoryName

        // The listener is replaced on every bind so it captures this row's category, not a stale
        // one left by a recycled holder.
        holder.headerIcon.setOnClickListener { CashOutDialog.createCategoryInfo(activity, category).show() }


        when {
            // With four or fewer levels the more button is hidden. With five or more it opens a
            // QuizCategoryFragment for this row's position.
            category.levels.size <= 4 -> {
                holder.moreButton.visibility = View.GONE
            }
            else -> {
                // category.levels.size > 4
                holder.moreButton.visibility = View.VISIBLE
                holder.moreButton.setOnClickListener { activity.pushFragment(QuizCategoryFragment.newInstance(position)) }
            }
        }
    }

    private fun bindChooser(holder: ChooserViewHolder, position: Int) {
        val currentCategory = categories[position]
        // A new adapter is built on every bind, unlike category rows, which reuse theirs.
        holder.levelList.adapter = QuizChooseAdapter(currentCategory.levels, activity.homeFragment, activity)
        holder.levelList.layoutManager = LinearLayoutManager(activity)
        holder.levelList.setHasFixedSize(true)
        holder.levelList.setPadding(padding, 0, padding, 0)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * Only swaps the list and calls no notify method, so the caller must trigger a refresh for the
     * RecyclerView to show the change.
     */
    fun setCategories(categories: ArrayList<LevelCategory>) {
        this.categories = categories
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class CategoryViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var levelAdapter: LevelAdapter? = null

        val levelList = itemView.findViewById<View>(ViewIds.RECYCLER_VIEW) as RecyclerView
        val titleView = itemView.findViewById<View>(ViewIds.TITLE) as TextView
        val moreButton = itemView.findViewById<View>(ViewIds.MORE_BUTTON) as ImageView
        val headerIcon = itemView.findViewById<View>(ViewIds.HEADER_ICON) as ImageView
    }

    class ChooserViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val levelList = itemView.findViewById<View>(ViewIds.RECYCLER_VIEW) as RecyclerView
    }
}
