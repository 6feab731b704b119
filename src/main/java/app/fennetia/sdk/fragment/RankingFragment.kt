/*
 * Shows four ranking pages (today, yesterday, this week, last week) in a ViewPager, with a
 * time-range TabLayout tied to the pager and a two-tab class TabLayout (level, combat).
 * onActivityCreated builds the pages first, then the pager adapter and both tab rows, because the
 * adapter and the tab titles read the pages list. Each resume, reshow or tab switch calls
 * setRefreshing, which copies selectedTab into the current page's classIndex and asks
 * RankingGetDataControl for data. handleRankingResult takes the answers and hands them to the
 * page, which drops them if its class has changed since.
 */
package app.fennetia.sdk.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.fennetia.sdk.DrawableIds
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ResourceIds
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.MainPagerAdapter
import app.fennetia.sdk.adapter.RankingAdapter
import app.fennetia.sdk.control.ControlCallback
import app.fennetia.sdk.control.RankingGetDataControl
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.result.RankingResult
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso
import java.util.Locale

class RankingFragment : Fragment() {

    /**
     * Fixed at four: initPage maps positions 0..3 to type codes, and refreshData rejects positions
     * outside this range.
     */
    private val pageCount = 4

    /**
     * Filled once, in order, by initPages, so a page's index equals its pager position and its
     * time-range tab position.
     */
    private val pages = ArrayList<RankingPage>()
    private var pagerAdapter: MainPagerAdapter? = null

    /**
     * Casts on first use and keeps the result, so the host activity must be a MainPageV4Activity
     * or the first access throws ClassCastException.
     */
    private val activityLazy by lazy { activity as MainPageV4Activity }

    private val mainActivity: MainPageV4Activity
        get() = activityLazy

    /**
     * Index of the selected class tab (0 is level, 1 is combat). It is copied into each page's
     * classIndex before a refresh and sent with every request.
     */
    private var selectedTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "on create view")
        return inflater.inflate(LayoutIds.fragment_ranking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "on view created")
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * initPage looks up the view pager through the fragment's view, so this must run after
     * onCreateView. The tabs are set up last: setupWithViewPager builds tabs from the pager
     * adapter, and updateTabState reads pages[tab.position] for titles.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d(TAG, "on activity created")
        markRankingSeen()
        initPages()
        initViewPager()
        initTabs()
        initClassTabs()
        mainActivity.combatHelper.refreshFriendList()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        Log.d(TAG, "on resume")
        super.onResume()
        // Runs after onActivityCreated on first show, so pages is already filled when
        // setRefreshing indexes it.
        setRefreshing()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Log.d(TAG, "on hidden changed, hidden = $hidden")
        super.onHiddenChanged(hidden)
        // Only the change to visible triggers work: it reloads the current page and records the
        // view again.
        if (!hidden) {
            setRefreshing()
            markRankingSeen()
        }
    }

    private fun markRankingSeen() {
        SdkPrefs.setHasViewedRankingFragment(mainActivity, true)
        mainActivity.logEvent("see_ranking_fragment", Bundle())
    }

    /**
     * Returns quietly when there is no view yet. classIndex is set before the request so the page
     * clears rows from another class first; the setter does nothing when the class is unchanged.
     */
    private fun setRefreshing() {
        val viewPager = view?.findViewById<ViewPager>(ViewIds.view_pager) ?: return
        val position = viewPager.currentItem
        pages[position].classIndex = selectedTab
        refreshData(position)
    }

    /**
     * Passes three callbacks to RankingGetDataControl.start, together with the position, the
     * page's type code and the class. The first shows the page's progress bar, but only while the
     * adapter's currentState is 0. The second hides it. The third calls markLoaded. Each callback
     * captures position, but selectedTab is read when the callback runs, not when the request
     * starts.
     */
    private fun refreshData(position: Int) {
        Log.d(TAG, "refresh data from server, position = " + position + ", type = " + pages[position].type)
        if (position < 0 || position >= pageCount) return
        RankingGetDataControl.start(
            mainActivity,
            object : ControlCallback {
                override fun run() {
                    val adapter = pages[position].adapter
                    if (adapter != null
                        && adapter.currentState == 0) {
                        val view = pages[position].view
                        if (view != null) {
                            val progress: ProgressBar? = view.findViewById(ViewIds.progress_bar)
                            progress?.visibility = View.VISIBLE
                        }
                    }
                }
            }, object : ControlCallback {
                override fun run() {
                    val view = pages[position].view
                    if (view != null) {
                        val progress: ProgressBar? = view.findViewById(ViewIds.progress_bar)
                        // INVISIBLE rather than GONE, so the page layout keeps the bar's space.
                        progress?.visibility = View.INVISIBLE
                    }
                }
            }, object : ControlCallback {
                override fun run() {
                    val adapter = pages[position].adapter
                    adapter?.markLoaded(selectedTab)
                }
            }, position, pages[position].type, selectedTab)
    }

    /**
     * Only the status "SUCCESS" updates the page's rows and panels. Any other status just calls
     * markLoaded for the class selected now and leaves the shown data as it was.
     */
    fun handleRankingResult(position: Int, result: RankingResult, rankingClass: Int) {
        Log.d(TAG, "process ranking result, position = " + position + ", result status = "
                + result.status + ", ranking class = " + rankingClass)
        if ("SUCCESS" == result.status) {
            // updateResult ignores the result when rankingClass differs from the page's current
            // classIndex, for example a level answer arriving after the user switched to combat.
            pages[position].updateResult(mainActivity, rankingClass, result.leaders, result.higher_ranked_user, result.current_user, result.last_update_time)
        } else {
            val adapter = pages[position].adapter
            adapter?.markLoaded(selectedTab)
        }
    }

    private fun initPages() {
        for (position in 0 until pageCount) initPage(position)
    }

    /**
     * Position to type code: 0→0, 1→1, 2→10, 3→11, the codes getTypeTitle turns into today,
     * yesterday, this week and last week. The adapter is set before createView, because createView
     * attaches the RecyclerView only when an adapter exists. The !! requires the fragment layout
     * to contain the view pager.
     */
    private fun initPage(position: Int) {
        Log.d(TAG, "init page data, position = $position")
        if (position < 0 || position >= pageCount) return
        val page = RankingPage()
        page.type = (if (position == 0) 0
                    else if (position == 1) 1
                    else if (position == 2) 10
                    else 11)
        page.adapter = RankingAdapter(mainActivity)
        page.createView(mainActivity, view?.findViewById<ViewPager>(ViewIds.view_pager)!!)
        pages.add(page)
    }

    private fun initViewPager() {
        Log.d(TAG, "init view pager")
        pagerAdapter = MainPagerAdapter(mainActivity, pages)
        val viewPager = view?.findViewById<ViewPager>(ViewIds.view_pager)!!
        viewPager.adapter = pagerAdapter
    }

    /**
     * Skips everything when the layout has no time-range TabLayout. setupWithViewPager creates one
     * tab per page and keeps tab and pager selection in step. The loop then gives each tab its
     * selected or unselected custom layout.
     */
    private fun initTabs() {
        if (view?.findViewById<TabLayout>(ViewIds.tab_layout_time_range) == null) {
            return
        }

        view?.findViewById<TabLayout>(ViewIds.tab_layout_time_range)?.setupWithViewPager(view?.findViewById(ViewIds.view_pager))
        view?.findViewById<TabLayout>(ViewIds.tab_layout_time_range)?.addOnTabSelectedListener(TimeRangeTabListener())
        for (i in 0 until view?.findViewById<TabLayout>(ViewIds.tab_layout_time_range)!!.tabCount) {
            updateTabState(view?.findViewById<TabLayout>(ViewIds.tab_layout_time_range)?.getTabAt(i))
        }
    }

    /**
     * Adds exactly two tabs by hand: position 0 is titled level and position 1 combat. The
     * listener is registered before the tabs are added, and the first tab added to an empty
     * TabLayout becomes the selected one.
     */
    private fun initClassTabs() {
        if (view?.findViewById<TabLayout>(ViewIds.tab_layout_ranking_class) == null) {
            return
        }

        view?.findViewById<TabLayout>(ViewIds.tab_layout_ranking_class)?.addOnTabSelectedListener(ClassTabListener())
        view?.findViewById<TabLayout>(ViewIds.tab_layout_ranking_class)?.addTab(view?.findViewById<TabLayout>(ViewIds.tab_layout_ranking_class)!!.newTab())
        view?.findViewById<TabLayout>(ViewIds.tab_layout_ranking_class)?.addTab(view?.findViewById<TabLayout>(ViewIds.tab_layout_ranking_class)!!.newTab())
        for (i in 0 until view?.findViewById<TabLayout>(ViewIds.tab_layout_ranking_class)!!.tabCount) {
            updateTabState(view?.findViewById<TabLayout>(ViewIds.tab_layout_ranking_class)?.getTabAt(i))
        }
    }

    /**
     * Rebuilds the tab's custom view from the selected or unselected layout. Calling it from both
     * onTabSelected and onTabUnselected therefore swaps the two styles. It is also used by both
     * tab rows, and tab.parent decides which titles apply.
     */
    private fun updateTabState(tab: TabLayout.Tab?) {
        if (tab == null) return
        val titleView: TextView?
        val rankNewImage: ImageView?
        tab.customView = null
        tab.setCustomView(if (tab.isSelected) LayoutIds.tab_ranking_selected else LayoutIds.tab_ranking_unselected)
        titleView = tab.customView?.findViewById(ViewIds.text_view_title)
        if (titleView != null) {
            // Time-range tabs show their page's type title. Class tab 0 shows the level string and
            // any other class tab shows the combat string. A tab from any other layout gets an
            // empty title.
            titleView.text = if (tab.parent == view?.findViewById<TabLayout>(ViewIds.tab_layout_time_range)) pages[tab.position].getTypeTitle(mainActivity) else if (tab.parent == view?.findViewById<TabLayout>(ViewIds.tab_layout_ranking_class)) if (tab.position == 0) getString(ResourceIds.ranking_fragment_class_level) else getString(ResourceIds.ranking_fragment_class_combat) else ""
        }
        rankNewImage = tab.customView?.findViewById(ViewIds.image_view_new)
        rankNewImage?.visibility = View.INVISIBLE
        // The "new" badge appears only on class tab 1, and only until SdkPrefs records that the
        // combat rank was seen.
        if (tab.parent == view?.findViewById<TabLayout>(ViewIds.tab_layout_ranking_class) && tab.position == 1
            && !SdkPrefs.hasSeenCombatRank(mainActivity)) {
            rankNewImage?.visibility = View.VISIBLE
        }
        // Clears the padding that the tab's LinearLayout container puts around the custom view.
        if (tab.customView?.parent is LinearLayout) (tab.customView?.parent as LinearLayout).setPadding(0, 0, 0, 0)
    }

    inner class TimeRangeTabListener : TabLayout.OnTabSelectedListener {

        override fun onTabReselected(tab: TabLayout.Tab) {
            Log.d(TAG, "on tab reselected, title = " + tab.text)
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            // Moves the pager first, because setRefreshing reads viewPager.currentItem; this way
            // the reload targets the page of the tapped tab.
            view?.findViewById<ViewPager>(ViewIds.view_pager)?.currentItem = tab.position
            updateTabState(tab)
            setRefreshing()
            val data = Bundle()
            data.putInt("position", tab.position)
            // The analytics event carries both the position and the type code sent to the server.
            data.putInt("type", pages[tab.position].type)
            mainActivity.logEvent("click_tab_ranking", data)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            Log.d(TAG, "on tab unselected, title = " + tab.text)
            // Reapplies the unselected layout to the tab that lost selection.
            updateTabState(tab)
        }
    }

    inner class ClassTabListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            updateTabState(tab)
        }

        /**
         * selectedTab is updated before setRefreshing, so the current page switches class and the
         * request asks for the new one. The badge is drawn before the seen flag is stored here, so
         * it disappears only on the tab's next updateTabState, such as when it is unselected.
         */
        override fun onTabSelected(tab: TabLayout.Tab) {
            updateTabState(tab)
            selectedTab = tab.position
            setRefreshing()
            if (tab.position == 1) {
                SdkPrefs.setHasSeenCombatRank(mainActivity, true)
                mainActivity.updateRankingHint()
            }
        }
    }

    /**
     * Walks the pages in pager order and returns the first player that an adapter's
     * pickRandomChallengeable gives back. It returns null when there are no pages or when none
     * gives a player.
     */
    val currentPlayer: RankingResult.Player?
        get() {
            if (pages.isEmpty()) return null
            for (i in pages.indices) {
                val adapter = pages[i].adapter
                val player = adapter?.pickRandomChallengeable()
                if (player != null) return player
            }
            return null
        }

    /**
     * Called from a page's tab-action click with that page's type code. Class 0 opens the ranking
     * info dialog for that type, class 1 shows combat info, and any other value does nothing.
     */
    fun showTabAction(type: Int) {
        if (selectedTab == 0) {
            DialogFactory.createRankingInfoDialog(mainActivity, type).show()
        } else if (selectedTab == 1) {
            mainActivity.combatHelper.showCombatInfo()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //////////////////////
    ////// RankingPage
    //////////////////////
    class RankingPage {
        /**
         * Inflated once by createView and then handed to the pager adapter through the pages list.
         */
        var view: View? = null
        var type = 0 // passed to server
        var adapter: RankingAdapter? = null
        fun getTypeTitle(context: Context): String {
            val typeTitle: String = when (type) {
                0 -> context.getString(ResourceIds.ranking_fragment_type_today)
                1 -> context.getString(ResourceIds.ranking_fragment_type_yesterday)
                10 -> context.getString(ResourceIds.ranking_fragment_type_this_week)
                11 -> context.getString(ResourceIds.ranking_fragment_type_last_week)
                else -> ""
            }
            return typeTitle
        }

        /**
         * A change passes the new class to the adapter, redraws the list and hides the
         * higher-ranked panel. It also blanks the current user's rank and score until updateResult
         * fills them again. The nickname text is left as it was.
         */
        var classIndex = 0
            set(value) {
                if (field == value) return
                field = value
                adapter?.setRankingClass(field)
                adapter?.notifyDataSetChanged()
                view?.findViewById<ConstraintLayout>(ViewIds.layout_higher_ranked_user)?.visibility = View.INVISIBLE
                view?.findViewById<TextView>(ViewIds.text_view_current_user_rank)?.text = ""
                view?.findViewById<TextView>(ViewIds.text_view_current_user_score)?.text = ""
            }

        /**
         * Does nothing once the view exists. The nickname from SdkPrefs is a placeholder until
         * updateResult writes the formatted current-user text. The tab-action click goes through
         * activity.rankingFragment, so the fragment's selectedTab at click time picks the action.
         */
        fun createView(activity: MainPageV4Activity, container: ViewGroup) {
            if (view != null) return  // return when created
            val inflater = LayoutInflater.from(activity)
            val layout = inflater.inflate(LayoutIds.item_ranking_page, container, false)
            view = layout
            view?.findViewById<ImageView>(ViewIds.image_view_banner)?.let {
                Picasso.get().load(DrawableIds.ranking_banner).into(it)
            }
            view?.findViewById<TextView>(ViewIds.text_view_title)?.let {
                it.text = getTypeTitle(activity)
            }
            if (adapter != null) {
                val recyclerView: RecyclerView? = view?.findViewById(ViewIds.recycler_view_ranking)
                val layoutManager = LinearLayoutManager(activity)
                recyclerView?.layoutManager = layoutManager
                recyclerView?.adapter = adapter
            }
            view?.findViewById<TextView>(ViewIds.text_view_current_user_nickname)?.text = SdkPrefs.getNickname(activity)

            ViewUtils.setClickListener(view?.findViewById<LinearLayout?>(ViewIds.layout_tab_action), object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity.rankingFragment.showTabAction(type)
                }
            })
        }

        /**
         * Applies a result only when it belongs to the class this page shows now.
         */
        fun updateResult(activity: MainPageV4Activity, tabIndex: Int, leaders: ArrayList<RankingResult.Player>, higherRankedUser: RankingResult.Player?, currentUser: RankingResult.Player?, timestamp: String?) {
            if (classIndex != tabIndex) return

            adapter?.setPlayers(classIndex, leaders)
            adapter?.notifyDataSetChanged()
            // A null timestamp hides the label instead of showing the format string with no value.
            if (timestamp != null) {
                view?.findViewById<TextView>(ViewIds.text_view_last_update_time)?.visibility = View.VISIBLE
                view?.findViewById<TextView?>(ViewIds.text_view_last_update_time)?.text = String.format(
                        Locale.getDefault(), activity.getString(ResourceIds.ranking_fragment_last_update_time), timestamp)
            } else {
                view?.findViewById<TextView>(ViewIds.text_view_last_update_time)?.visibility = View.INVISIBLE
            }
            // With no higher-ranked user the panel is hidden, but the click setup below still runs
            // on it.
            if (higherRankedUser != null) {
                view?.findViewById<TextView>(ViewIds.text_view_higher_ranked_user_rank)?.text = higherRankedUser.rank.toString()
                view?.findViewById<TextView>(ViewIds.text_view_higher_ranked_user_nickname)?.text = higherRankedUser.nickname
                view?.findViewById<TextView>(ViewIds.text_view_higher_ranked_user_score)?.text = higherRankedUser.score.toString()
                view?.findViewById<ConstraintLayout>(ViewIds.layout_higher_ranked_user)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<ConstraintLayout>(ViewIds.layout_higher_ranked_user)?.visibility = View.INVISIBLE
            }
            // A rank of 0 is shown as unranked rather than as the number; without a current user
            // the fields stay blank.
            view?.findViewById<TextView>(ViewIds.text_view_current_user_rank)?.text = if (currentUser != null && currentUser.rank == 0) activity.getString(ResourceIds.ranking_fragment_unranked) else currentUser?.rank?.toString() ?: ""
            // The nickname goes through the current-user format string. A null current user blanks
            // the text, replacing createView's placeholder.
            view?.findViewById<TextView>(ViewIds.text_view_current_user_nickname)?.text = currentUser?.let { String.format(Locale.getDefault(), activity.getString(ResourceIds.ranking_fragment_current_user), it.nickname) } ?: ""
            view?.findViewById<TextView>(ViewIds.text_view_current_user_score)?.text = currentUser?.score?.toString() ?: ""

            // The higher-ranked-user panel doubles as the tap target for the challenge or join
            // action.
            val layoutJoin = view?.findViewById<ConstraintLayout>(ViewIds.layout_higher_ranked_user)

            // On the level class only types 0 and 10 (today and this week) make the panel tappable
            // and show the challenge text. Types 1 and 11 clear its listeners and hide that text.
            // A tap logs the type and opens onboarding on the home fragment.
            if (tabIndex == 0) { // level
                if (type != 0 && type != 10) {
                    layoutJoin?.let {
                        it.setOnClickListener(null)
                        it.setOnTouchListener(null)
                    }
                    view?.findViewById<TextView>(ViewIds.text_view_challenge)?.visibility = View.INVISIBLE
                } else {
                    layoutJoin?.isClickable = true
                    view?.findViewById<TextView>(ViewIds.text_view_challenge)?.visibility = View.VISIBLE
                    ViewUtils.setClickListener(layoutJoin, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val data = Bundle()
                            data.putInt("type", type)
                            activity.logEvent("enter_level_from_ranking_page", data)
                            activity.homeFragment.openOnboarding()
                        }
                    })
                }
            } else if (tabIndex == 1) { // combat
                // On the combat class the panel is tappable only when a higher-ranked user exists
                // and is flagged challengable. A tap requests combat against that user's user_id,
                // with their consume_chances and nickname.
                if (higherRankedUser != null && higherRankedUser.challengable) {
                    layoutJoin?.isClickable = true
                    view?.findViewById<TextView>(ViewIds.text_view_challenge)?.visibility = View.VISIBLE
                    ViewUtils.setClickListener(layoutJoin, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val data = Bundle()
                            data.putInt("type", type)
                            activity.logEvent("enter_combat_from_ranking_page", data)
                            activity.combatHelper.requestCombat(higherRankedUser.user_id, 0, higherRankedUser.consume_chances, higherRankedUser.nickname)
                        }

                    })
                } else {
                    layoutJoin?.let {
                        it.setOnClickListener(null)
                        it.setOnTouchListener(null)
                    }
                    view?.findViewById<TextView>(ViewIds.text_view_challenge)?.visibility = View.INVISIBLE
                }
            }

        }
    }

    companion object {
        /**
         * Tag for every Log.d call in this fragment.
         */
        protected const val TAG = "Ranking Fragment"
    }

}
