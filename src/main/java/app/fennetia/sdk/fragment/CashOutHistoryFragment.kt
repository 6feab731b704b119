/*
 * Shows the user's cash-out history as a list inside MainPageV4Activity. Once the activity is
 * created, the RecyclerView is wired to a CashOutHistoryAdapter. The history request then starts
 * through QuizGetCashOutHistoryControl with callbacks that show and hide the progress bar, and the
 * back button is bound to pop this fragment. handleResult fills the adapter from a
 * CashOutHistoryResult and, when the list comes back empty, shows a message that depends on which
 * app package is running.
 */
package app.fennetia.sdk.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.adapter.CashOutHistoryAdapter
import app.fennetia.sdk.control.ControlCallback
import app.fennetia.sdk.control.QuizGetCashOutHistoryControl
import app.fennetia.sdk.result.CashOutHistoryResult

class CashOutHistoryFragment : Fragment() {

    /**
     * The cast assumes the host is a MainPageV4Activity; any other host makes the first access
     * throw.
     */
    private val mActivity by lazy { activity as MainPageV4Activity }
    private val cashOutAdapter by lazy { CashOutHistoryAdapter(mActivity) }

    private fun showEmptyState() {
        // Branches are checked in order, so the quiz-app message wins if both checks hold; if
        // neither holds, nothing is shown.
        when {
            SdkPrefs.isQuizAppPackage(mActivity)-> {
                view?.findViewById<TextView>(ViewIds.emptyMessageText)?.text =
                    "キャッシュアウト記録がありません。%d になればキャッシュアウトできます！"
                        .format(mActivity.cashOut.minimum)

                view?.findViewById<TextView>(ViewIds.emptyMessageText)?.visibility = View.VISIBLE
            }
            SdkPrefs.isLuckyQuizUsApp(mActivity) -> {
                view?.findViewById<TextView>(ViewIds.emptyMessageText)?.text = "No data to display."
                view?.findViewById<TextView>(ViewIds.emptyMessageText)?.visibility = View.VISIBLE
                // In Kotlin, "$%" is a literal dollar sign because % cannot start a template, so a
                // minimum of 5 yields "Reminder: Accumulate $5 to redeem."
                view?.findViewById<TextView>(ViewIds.reminderText)?.text =
                    "Reminder: Accumulate $%d to redeem.".format(mActivity.cashOut.minimum)
                view?.findViewById<TextView>(ViewIds.reminderText)?.visibility = View.VISIBLE
            }
        }
    }

    private fun loadCashOutHistory() {
        // Both callbacks look up the progress bar through the nullable view, so if the view is
        // already gone when they run, they do nothing.
        val loading = object: ControlCallback {
            override fun run() {
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
            }
        }

        val loaded = object: ControlCallback {
            override fun run() {
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
            }
        }

        QuizGetCashOutHistoryControl.start(this,mActivity.retrofit,loading,loaded)
    }

    private fun bindBackButton() {
        view?.findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            mActivity.popFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.findViewById<RecyclerView>(ViewIds.cashOutHistoryList)?.apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = cashOutAdapter
            setHasFixedSize(true)
        }

        loadCashOutHistory()
        bindBackButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.fragmentCashOutHistory, container, false)
    }

    //MARK: - Handle Result
    fun handleResult(result: CashOutHistoryResult) {
        when {
            result.status == "SUCCESS" -> {
                cashOutAdapter.setItems( result.cash_out_history )

                // The empty state appears only after a SUCCESS status with zero items; any other
                // status only logs.
                if (cashOutAdapter.getItemCount() == 0) {
                    showEmptyState()
                }
            }
            else -> {
                Log.d("Tag", "get cash out history list failed")
            }
        }
    }
}
