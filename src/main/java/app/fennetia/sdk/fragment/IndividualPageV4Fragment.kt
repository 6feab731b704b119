/*
 * Shows and edits the player's profile. When the view is created it draws the theme preview, binds
 * Save and Connect, and loads if it is visible. Loading marks the page as seen, redraws from
 * SdkPrefs and the cached basic information, then asks the server for fresh information and the
 * theme list. The request controls are handed this fragment, and the public result handlers store
 * what comes back and call refresh again. The loading and loaded callbacks show and hide one
 * progress bar around every request.
 */
package app.fennetia.sdk.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.SdkPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.control.AvailableThemeControl
import app.fennetia.sdk.control.ControlCallback
import app.fennetia.sdk.control.UserGetBasicInformationV2Control
import app.fennetia.sdk.control.UserSetBasicInformationControl
import app.fennetia.sdk.control.UserTwitterConnectV4Control
import app.fennetia.sdk.result.AvailableThemeResult
import app.fennetia.sdk.result.UserGetBasicInformationResult
import app.fennetia.sdk.result.UserSetBasicInformationResult
import app.fennetia.sdk.result.UserTwitterConnectV4Result
import com.squareup.picasso.Picasso
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

/**
 * The Profile tab: the player's nickname, avatar, ID, gender and age, the Twitter connection and
 * the themes. The activity attaches itself before the fragment is added, and refresh and
 * setStyleIndex may come while the fragment has no view; they then do nothing.
 */
class IndividualPageV4Fragment : Fragment() {

    /**
     * Set only by attach. onViewCreated reads it, so reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: MainPageV4Activity
    /**
     * A single client serves both authorize and onActivityResult, so the sign-in result reaches
     * the client that started it.
     */
    private val twitterAuthClient by lazy { TwitterAuthClient() }

    /**
     * The last basic information read from the server; gender, age and ID are shown from it.
     */
    private var basicInformation: UserGetBasicInformationResult? = null

    /**
     * view?. lets these callbacks fire after the view is gone without touching anything.
     */
    private val loading = ControlCallback {
        view?.findViewById<ProgressBar>(R.id.individual_progress)?.visibility = View.VISIBLE
    }

    private val loaded = ControlCallback {
        view?.findViewById<ProgressBar>(R.id.individual_progress)?.visibility = View.GONE
    }

    fun attach(activity: MainPageV4Activity) {
        mActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_individual_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The stored selected theme id is used as an index into the activity's themes, so it must
        // lie inside that list.
        setStyleIndex(mActivity.themes[SdkPrefs.getSelectedThemeId(mActivity)].styleIndex)
        ViewUtils.setSafeClickListener(view.findViewById(R.id.individual_save)) { saveBasicInformation() }
        ViewUtils.setSafeClickListener(view.findViewById(R.id.individual_twitter_connect)) { connectTwitter() }
        // Attached hidden at start: it loads, and counts as seen, once it is shown.
        if (!isHidden) load()
    }

    /**
     * Hide/show does not recreate the view, so the page reloads whenever it is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            load()
        }
    }

    /**
     * Cached values are drawn first so the page is not blank while the server answers. The same
     * requests go out on every show.
     */
    private fun load() {
        SdkPrefs.setHasViewedIndividualFragment(mActivity, true)
        refresh()
        UserGetBasicInformationV2Control.request(mActivity, this, mActivity.retrofit, loading, loaded)
        // Its callbacks would run on an IO thread, so it gets none.
        AvailableThemeControl.start(this, mActivity.retrofit, null, null)
    }

    /**
     * Redraws the page: nickname and avatar as stored in SdkPrefs, gender, age and ID from the last
     * basic information, and whether Twitter is connected.
     */
    fun refresh() {
        // With no view, for example before onCreateView or after onDestroyView, nothing is drawn.
        val view = view ?: return

        view.findViewById<EditText>(R.id.individual_nickname)?.setText(SdkPrefs.getNickname(mActivity))
        val avatar = SdkPrefs.getAvatar(mActivity)
        // An empty or missing avatar leaves whatever image is already shown.
        if (!avatar.isNullOrEmpty()) {
            Picasso.get().load(avatar).fit().centerInside().into(view.findViewById<ImageView>(R.id.individual_avatar))
        }

        // Until the first successful read, user code, gender and age keep their layout defaults.
        basicInformation?.let {
            view.findViewById<TextView>(R.id.individual_user_code)?.text = getString(R.string.profile_user_code, it.user_code)
            // 1 is male, 2 female; anything else leaves both unchecked.
            view.findViewById<RadioGroup>(R.id.individual_gender)?.check(when (it.gender) {
                1 -> R.id.individual_gender_male
                2 -> R.id.individual_gender_female
                else -> -1
            })
            // An age of 0 was never set, so the field stays empty.
            view.findViewById<EditText>(R.id.individual_age)?.setText(if (it.age > 0) it.age.toString() else "")
        }

        val twitterConnected = SdkPrefs.hasTwitterLogin(mActivity)
        view.findViewById<TextView>(R.id.individual_twitter_status)?.setText(
            if (twitterConnected) R.string.profile_twitter_connected else R.string.profile_twitter_not_connected)
        // The connect button is only offered while no Twitter login is stored. After a successful
        // connect, refresh hides it.
        view.findViewById<View>(R.id.individual_twitter_connect)?.visibility = if (twitterConnected) View.GONE else View.VISIBLE
    }

    /**
     * Shows the preview picture of the chosen theme.
     */
    fun setStyleIndex(styleIndex: Int) {
        // styleIndex is used directly as a drawable resource id, the same value the theme rows
        // show.
        view?.findViewById<ImageView>(R.id.individual_theme_preview)?.setImageResource(styleIndex)
    }

    /**
     * The nickname is sent as typed, even empty; the server judges it and the control shows the
     * bad or duplicated nickname dialog.
     */
    private fun saveBasicInformation() {
        val view = view ?: return

        val nickname = view.findViewById<EditText>(R.id.individual_nickname)?.text.toString()
        // Mirrors the mapping in refresh. With no button checked the gender is sent as 0.
        val gender = when (view.findViewById<RadioGroup>(R.id.individual_gender)?.checkedRadioButtonId) {
            R.id.individual_gender_male -> 1
            R.id.individual_gender_female -> 2
            else -> 0
        }
        // Text that is empty or not a number is sent as 0, so "" or "abc" becomes 0 and "25"
        // becomes 25. The 0 is what refresh shows as an empty field.
        val age = view.findViewById<EditText>(R.id.individual_age)?.text.toString().toIntOrNull() ?: 0
        UserSetBasicInformationControl.requestWithoutAdapter(mActivity, this, mActivity.retrofit, loading, loaded, nickname, gender, age)
    }

    private fun connectTwitter() {
        // Success passes the session's auth token to the connect request. Failure is only logged
        // and the page is left as it was.
        twitterAuthClient.authorize(mActivity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                UserTwitterConnectV4Control.start(mActivity, this@IndividualPageV4Fragment, mActivity.retrofit,
                    loading, loaded, result.data.authToken)
            }

            override fun failure(exception: TwitterException) {
                ViewUtils.logException(exception)
            }
        })
    }

    /**
     * The activity hands on every result; the Twitter sign-in finishes through it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The client completes a pending authorize from this result. Without this call the sign-in
        // callback would never run.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data)
    }

    //MARK: - Handle Result
    fun onGetBasicInformationResult(result: UserGetBasicInformationResult) {
        // A failed read keeps the previous basicInformation, so the page keeps showing the older
        // values.
        if (result.status == "SUCCESS") {
            basicInformation = result
            refresh()
        }
    }

    /**
     * On success the new nickname is already saved and shown; gender and age are read back from
     * the server. A refused nickname has had its dialog from the control.
     */
    fun onSetBasicInformationResult(result: UserSetBasicInformationResult) {
        if (result.status == "SUCCESS") {
            Toast.makeText(mActivity, R.string.profile_saved, Toast.LENGTH_SHORT).show()
            // Gender and age are shown only from a server read, so they are fetched again rather
            // than taken from the form.
            UserGetBasicInformationV2Control.request(mActivity, this, mActivity.retrofit, loading, loaded)
        }
    }

    /**
     * Runs on an IO thread, so the views are touched on the main thread. Every theme of the app is
     * listed; only those the server reports available can be chosen.
     */
    fun showAvailableThemes(result: AvailableThemeResult) {
        mActivity.runOnUiThread {
            // The view may be gone by the time this runs on the main thread, and then the list is
            // left alone.
            val list = view?.findViewById<LinearLayout>(R.id.individual_theme_list) ?: return@runOnUiThread
            list.removeAllViews()
            mActivity.themes.forEachIndexed { index, theme ->
                val row = LayoutInflater.from(mActivity).inflate(R.layout.item_individual_theme, list, false)
                row.findViewById<ImageView>(R.id.individual_theme_image)?.setImageResource(theme.styleIndex)
                row.findViewById<TextView>(R.id.individual_theme_name)?.text = theme.themeName
                // A theme at index 2 is clickable only if the result holds an entry with id 2 that
                // is marked available. A missing entry or an unavailable one leaves the row dimmed
                // and without a click listener.
                if (result.themes.any { it.id == index && it.available }) {
                    ViewUtils.setSafeClickListener(row) { mActivity.switchTheme(index) }
                } else {
                    row.alpha = 0.4f
                }
                list.addView(row)
            }
        }
    }

    fun handleTwitterConnectResult(result: UserTwitterConnectV4Result) {
        if (result.status == "SUCCESS") {
            // The stored login makes refresh show the connected text and hide the button.
            SdkPrefs.saveTwitterConnectResult(mActivity, result)
            refresh()
        } else {
            Toast.makeText(mActivity, R.string.profile_twitter_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
