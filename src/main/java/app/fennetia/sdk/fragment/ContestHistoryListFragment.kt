/*
 * Shows a paged list of past contests. onActivityCreated sets up the list with a lazily built
 * ContestHistoryAdapter, requests the first page at offset 0 and adds a listener that asks for the
 * next page when scrolling stops at the bottom. loadContestHistory passes this fragment and the
 * activity's retrofit to ContestGetHistoryControl, with two callbacks: the first shows the
 * progress bar, the second clears loading and hides the bar. onHistoryLoaded appends the rows of a
 * successful result to the adapter and only logs any other status.
 */
package app.fennetia.sdk.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.adapter.ContestHistoryAdapter
import app.fennetia.sdk.control.ControlCallback
import app.fennetia.sdk.control.ContestGetHistoryControl
import app.fennetia.sdk.result.ContestGetHistoryResult
import com.google.firebase.analytics.FirebaseAnalytics

class ContestHistoryListFragment: Fragment() {
    private val activityLazy = lazy { activity as MainPageV4Activity }
    /**
     * The adapter is built on first read, with the activity as its context, so it is created only
     * after the fragment is attached.
     */
    private val adapterLazy = lazy { ContestHistoryAdapter(mainActivity) }

    /**
     * The property is nullable, so the logEvent call below is skipped with ?. when it is null.
     */
    private val analytics: FirebaseAnalytics? by lazy { FirebaseAnalytics.getInstance(mainActivity) }

    private val mainActivity get() = activityLazy.value
    private val adapter get() = adapterLazy.value
    // True from a page request until its reply, so the scroll events of one drag at the bottom load that page once.
    private var loading = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        analytics?.logEvent("view_contest_history_list", Bundle())

        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.history_list)
        recyclerView?.run {
            layoutManager = LinearLayoutManager(mainActivity)
            adapter = this@ContestHistoryListFragment.adapter
            setHasFixedSize(true)
        }

        loadContestHistory(0)

        recyclerView?.run {
            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // reached the bottom: load the next page
                    if (!recyclerView.canScrollVertically(1) && !loading) {
                        Log.d("ContestHistoryList", "can not scroll vertically")

                        // The next offset is the number of rows already shown; for example, after
                        // 20 rows the request starts at 20. A failed page appends nothing, so the
                        // next try uses the same offset.
                        loadContestHistory(this@ContestHistoryListFragment.adapter.itemCount)
                    }
                }
            })
        }

        bindCloseButton()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutIds.fragment_contest_history_list, container, false)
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

    private fun loadContestHistory(offset: Int) {
        Log.d("ContestHistoryList", "getContestHistoryList")
        // The flag is set before the request starts; only the second callback below resets it.
        loading = true

        ContestGetHistoryControl.start(this, mainActivity.retrofit, object: ControlCallback {
            override fun run() {
                view?.findViewById<ProgressBar>(ViewIds.progress_bar)?.run {
                    visibility = View.VISIBLE
                }
            }
        }, object: ControlCallback {
            override fun run() {
                loading = false
                view?.findViewById<ProgressBar>(ViewIds.progress_bar)?.run {
                    visibility = View.GONE
                }
            }
        }, offset)
    }

    fun onHistoryLoaded(result: ContestGetHistoryResult) {
        // Any status other than "SUCCESS" is logged and dropped, leaving the list unchanged.
        when (result.status) {
            "SUCCESS" -> {
                adapter.appendHistory(result.contest_history)
            }

            else -> {
                Log.d("ContestHistoryList", "get contest history list failed")
            }
        }
    }
}
