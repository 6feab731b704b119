/*
 * Hosts the main screen of the quiz client: it signs the user in, turns the server's answer into
 * stored settings and in-memory quiz state, and then runs tabs, fragments, ads, alarms and
 * analytics. At creation, onCreate builds a Retrofit client for the stored base URL and calls
 * prepareLogin to pick Facebook, Twitter, username login or registration. At the same time it
 * fetches a server list that may move the client to another base URL and log in again. Each
 * successful result goes through the apply* helpers into SdkPrefs and fields, then startMainFlow,
 * which builds the static ad manager, starts background reporting and selects the quiz tab.
 * FragmentNavigator keeps one stack of fragments in a single container, and every push, pop or
 * root switch recomputes the back button, tab bar and banner visibility.
 */
package app.fennetia.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.fennetia.sdk.control.ADIDSendControl;
import app.fennetia.sdk.control.AddFriendControl;
import app.fennetia.sdk.control.AnnouncementGetControl;
import app.fennetia.sdk.control.ApiClient;
import app.fennetia.sdk.control.CallQueue;
import app.fennetia.sdk.control.ControlCallback;
import app.fennetia.sdk.control.ConnectGameControl;
import app.fennetia.sdk.control.GetGemsNumberControl;
import app.fennetia.sdk.control.GetServerListControl;
import app.fennetia.sdk.control.LogSendControl;
import app.fennetia.sdk.control.RetryCallback;
import app.fennetia.sdk.control.UpdateUtmControl;
import app.fennetia.sdk.control.UserFacebookLoginV4Control;
import app.fennetia.sdk.control.UserLoginV4Control;
import app.fennetia.sdk.control.UserRegisterV4Control;
import app.fennetia.sdk.control.UserSetExtraControl;
import app.fennetia.sdk.control.UserTwitterLoginV4Control;
import app.fennetia.sdk.dialog.CashOutDialog;
import app.fennetia.sdk.dialog.DialogFactory;
import app.fennetia.sdk.dialog.QuizDialogHelper;
import app.fennetia.sdk.event.InterstitialLoadingEvent;
import app.fennetia.sdk.event.NativeInterstitialShownEvent;
import app.fennetia.sdk.fragment.CombatFragment;
import app.fennetia.sdk.fragment.CombatQuestionFragment;
import app.fennetia.sdk.fragment.ContestFragment;
import app.fennetia.sdk.fragment.GemStoreFragment;
import app.fennetia.sdk.fragment.IndividualPageV4Fragment;
import app.fennetia.sdk.fragment.OpenTreasureFragment;
import app.fennetia.sdk.fragment.QuizFragment;
import app.fennetia.sdk.fragment.RankingFragment;
import app.fennetia.sdk.fragment.SoundQuestionFragment;
import app.fennetia.sdk.fragment.SpinWheelFragment;
import app.fennetia.sdk.helper.CombatManager;
import app.fennetia.sdk.helper.DialogManager;
import app.fennetia.sdk.helper.MailManager;
import app.fennetia.sdk.helper.PlayEligibilityChecker;
import app.fennetia.sdk.helper.PromotionCodeHandler;
import app.fennetia.sdk.result.AddFriendResult;
import app.fennetia.sdk.result.AnnouncementGetResult;
import app.fennetia.sdk.result.ConnectGameCenterResult;
import app.fennetia.sdk.result.GetGemsNumberResult;
import app.fennetia.sdk.result.GetServerListResult;
import app.fennetia.sdk.result.LoginRegisterConnectResult;
import app.fennetia.sdk.result.LoginResult;
import app.fennetia.sdk.result.Treasure;
import app.fennetia.sdk.result.UserFacebookLoginV4Result;
import app.fennetia.sdk.result.UserLoginV4Result;
import app.fennetia.sdk.result.UserRegisterV4Result;
import app.fennetia.sdk.result.UserTwitterLoginV4Result;
import app.fennetia.sdk.tracker.ScreenTracker;
import app.fennetia.sdk.view.FallingView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synelix.commonlib.CommonUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTool;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Most state is kept in public fields so fragments and helper classes built with this activity can
 * read it. The static fields outlive any single instance and are shared by every instance. Tab
 * codes used throughout are 3 for individual, 6 for quiz, 7 for ranking, 8 for combat and 9 for
 * the gem store.
 */
public class MainPageV4Activity extends AppCompatActivity {
    private static final String TAG = MainPageV4Activity.class.getName();
    /**
     * Set by showRewardedVideo just before an ad is shown and read back in onRewardedVideoComplete
     * to pick the reward and the event name: 0 logs a heart restore, 1 a double reward and 2 a
     * 30-minute double reward.
     */
    public static int rewardVideoType = 0;
    /**
     * Passed to scrollActionBar by resetScroll. It is large enough that the clamp there always
     * snaps the action bar back to fully shown.
     */
    private static int scrollResetOffset = -9999;
    /**
     * Static, so the active server survives activity recreation. onCreate overwrites it from
     * SdkPrefs and changeServer replaces it after a server-list lookup.
     */
    public static String baseUrl = "https://quiz-api.example/dev/";
    /**
     * Static and null until startMainFlow creates it. Every ad helper below checks it for null or
     * catches the exception, because calls can arrive before login has finished.
     */
    private static AdStreamManager adManager = null;
    /**
     * Created in initKits. Callers outside this class reach it through pushFragment, popFragment
     * and getCurrentFragment, which all tolerate it still being null.
     */
    public FragmentNavigator fragmentNavigator;
    /**
     * The tab fragments are created once and reused. setRootFragment shows them again when they
     * are already added instead of creating new ones, so their state survives a switch of tabs.
     */
    public QuizFragment homeFragment = new QuizFragment();
    public IndividualPageV4Fragment individualFragment = new IndividualPageV4Fragment();
    public RankingFragment rankingFragment = new RankingFragment();
    public CombatFragment combatFragment = new CombatFragment();
    public GemStoreFragment gemStoreFragment = new GemStoreFragment();
    public UserRegisterV4Result.QuizBean.CashOutBean cashOut;
    /**
     * Set only in prepareLogin, on the registration path. logNewUserQuit reads it in onDestroy, so
     * the quit event is sent only for a session that registered a new account.
     */
    public boolean isNewUser = false;
    /**
     * When true, onBackPressed shows the exit dialog before any fragment handling runs.
     */
    public boolean exitPromptEnabled = false;
    public boolean doubleRewardOn = false;
    public boolean isInJpServer = false;
    public boolean isPaused = false;
    public boolean dollarHidden = false;
    /**
     * Filled by setupThemes with one entry. SdkPrefs.getSelectedThemeId must therefore be 0,
     * because every themes.get call indexes this list directly.
     */
    public List<ThemeColors> themes = new ArrayList<>();
    public AdvertisingIdClient.Info info;
    /**
     * These helpers receive this activity while the field initializers run, which happens before
     * onCreate. Their constructors therefore see an activity with no views and no Retrofit client.
     */
    public CombatManager combatHelper = new CombatManager(this);
    public MailManager mailHelper = new MailManager(this);
    public DialogManager dialogHelper = new DialogManager(this);
    public PromotionCodeHandler promotionHelper = new PromotionCodeHandler(this);
    public PlayEligibilityChecker cashOutHelper = new PlayEligibilityChecker(this);
    /**
     * Set to 3, the individual tab code, in setupThemes.
     */
    public int defaultTabIndex;
    public UserRegisterV4Result.QuizBean.ContestBean contest;
    public ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> levels;
    public String specialRewardPic;
    public UserRegisterV4Result.QuizBean.DailyQuizBean dailyQuiz;
    /**
     * Holds RetryCallback entries registered through addControlListener. onDestroy cancels them
     * all so no pending request outlives the activity.
     */
    private CallQueue controlManager = new CallQueue();
    private LogSendScheduler logSendScheduler;
    /**
     * Starts at -1, a code no tab uses, so the first selectTab call always passes its "same tab"
     * check and lays out the tab bar.
     */
    private int currentTab = -1;
    /**
     * 0 means no banner, 1 means the bottom container and 2 means the top container. The value
     * comes from remote config in setupBanner.
     */
    private int bannerPosition = 1;
    /**
     * Written through setBannerLoaded. updateBannerVisibility reads it to show or hide the banner
     * container.
     */
    private boolean bannerLoaded = false;
    private ControlCallback callback;
    /**
     * Must hold exactly three entries for the index-based lookups below. hasValidTreasures checks
     * that before they index 0 to 2.
     */
    private ArrayList<Treasure> treasures;
    @BindView(R.id.falling_view)
    FallingView fallingView;
    @BindView(R.id.ranking_tab)
    ConstraintLayout mRankingTab;
    @BindView(R.id.iv_ranking_tab_red_circle_hint)
    ImageView ivRankingTabRedCircleHint;
    @BindView(R.id.ranking_tab_icon)
    ImageView mRankingTabIcon;
    @BindView(R.id.gem_store_tab)
    ConstraintLayout mGemStoreTab;
    @BindView(R.id.gem_store_tab_icon)
    ImageView mGemStoreTabIcon;
    @BindView(R.id.combat_tab)
    LinearLayout mCombatTab;
    @BindView(R.id.individual_tab)
    LinearLayout mIndividualTab;
    @BindView(R.id.individual_tab_icon)
    ImageView mIndividualTabIcon;
    @BindView(R.id.individual_tab_text)
    TextView mIndividualTabText;
    @BindView(R.id.quiz_tab)
    LinearLayout mQuizTab;
    @BindView(R.id.quiz_full_tab)
    ImageView mQuizFullTab;
    @BindView(R.id.combat_tab_icon)
    ImageView mCombatTabIcon;
    @BindView(R.id.action_bar)
    RelativeLayout mActionBar;
    @BindView(R.id.back_button)
    ImageView mBackButton;
    @BindView(R.id.main_page_activity)
    LinearLayout mMainPageActivity;
    @BindView(R.id.login_landscape)
    RelativeLayout mLoginLandscape;
    @BindView(R.id.original_logo)
    ImageView mOriginalLogo;
    @BindView(R.id.login_landscape_loading)
    ProgressBar mLoginLandscapeLoading;
    @BindView(R.id.tab_bar)
    RelativeLayout mTabBar;
    @BindView(R.id.tab_bar_shadow)
    FrameLayout mTabBarShadow;
    @BindView(R.id.banner_top_layout)
    RelativeLayout mBannerTopLayout;
    @BindView(R.id.banner_bottom_layout)
    RelativeLayout mBannerBottomLayout;

    @BindView(R.id.logo_text_tw)
    TextView mLogoTextTW;
    @BindView(R.id.lucky_time_logo)
    RelativeLayout mLuckyTimeLogo;
    @BindView(R.id.lucky_time_logo_countdown_text)
    TextView mLuckyTimeLogoCountdownText;
    @BindView(R.id.lucky_time_logo_text)
    ImageView mLuckyTimeLogoText;

    private retrofit2.Retrofit retrofit;
    private FirebaseAnalytics firebaseAnalytics;
    private com.facebook.appevents.AppEventsLogger facebookLogger;

    /**
     * Called in changeServer and initKits each time the base URL is set. The body is empty, so
     * nothing else reacts to the new URL.
     */
    private void onBaseUrlChanged(String s) {}

    /**
     * Called with the URL that the server-list result maps to the device's country. A null URL or
     * one equal to the current baseUrl leaves everything as it is. Any other URL starts the switch
     * on a new thread.
     */
    private void changeServerIfNeeded(final String s) {
        Log.d("MPV4A", "change server, base url = " + s);
        if (s == null) return;
        if (s.equals(baseUrl)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                changeServer(s);
            }
        }).start();
    }

    /**
     * Order matters here. The static URL and its stored copy change first, then the Retrofit
     * client is rebuilt from them, and only then does prepareLogin run. This way the second login
     * goes to the new server. prepareLogin is posted to the UI thread because this method runs on
     * the worker thread started by changeServerIfNeeded.
     */
    private void changeServer(final String s) {
        Log.d("MPV4A", "change server, new url = baseUrl");
        baseUrl = s;
        SdkPrefs.setServerUrl(this, s);
        retrofit = new ApiClient(this, baseUrl).getRetrofit();
        onBaseUrlChanged(s);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prepareLogin();
            }
        });
    }

    /**
     * Picks exactly one sign-in path. Stored Facebook credentials win over Twitter, and Twitter
     * wins over a username and password. With none stored, the device counts as a new user and
     * registers. Every path reports back through the shared callback and ends in one of the
     * on*Result methods.
     */
    public void prepareLogin() {
        Log.d("MPV4A", "prepare login");
        if (SdkPrefs.hasUsernameAndPassword(this) || SdkPrefs.hasFacebookLogin(this) || SdkPrefs.hasTwitterLogin(this)) {
            if (SdkPrefs.hasFacebookLogin(this)) {
                loginWithFacebook();
            } else if (SdkPrefs.hasTwitterLogin(this)) {
                loginWithTwitter();
            } else {
                loginWithUsername();
            }
        } else {
            // This flag and the stored returning-user value are cleared only on this path. They
            // make onDestroy send the new-user quit event later.
            isNewUser = true;
            SdkPrefs.setReturningUser(this, false);
            CommonUtils.setUserSegment("Prize Quiz New User");
            registerNewUser();
        }
    }

    /**
     * Sends no start callback (null), so no loading UI is shown for this request. The result
     * arrives in onTwitterLoginResult.
     */
    private void loginWithTwitter() {
        logEvent("user_login_twitter", new Bundle());
        UserTwitterLoginV4Control.INSTANCE.login(this, retrofit, null, callback);
    }

    private void initQuizPlaceholder() {}

    private boolean shouldShowOnboarding() {
        return false;
    }

    /**
     * Sends a snapshot of how far a new user got before the activity was destroyed: which tabs
     * they viewed, whether they were on the JP server, and their dollar balance.
     */
    private void logNewUserQuit() {
        Log.d("NewUser", "log new user event on destroyed, is new user? = " + isNewUser);
        if (!isNewUser) return;
        Bundle bundle = new Bundle();
        bundle.putInt("jp_server", isInJpServer ? 1 : 0);
        bundle.putInt("view_rank", SdkPrefs.hasViewedRankingFragment(this) ? 1 : 0);
        bundle.putInt("view_combat", SdkPrefs.hasViewedCombatFragmentOfNewUserLog(this) ? 1 : 0);
        bundle.putInt("view_individual", SdkPrefs.hasViewedIndividualFragmentOfNewUserLog(this) ? 1 : 0);
        bundle.putFloat("dollar", SdkPrefs.getQuizDollar(this));
        logEvent("new_user_quit", bundle);
    }

    /**
     * updateLastOpenTime reads and writes preferences. It runs on a worker thread so onCreate does
     * not wait for that work.
     */
    private void updateLastOpenTimeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateLastOpenTime();
            }
        }).start();
    }

    /**
     * Both listener callbacks are empty, so the update check's outcome changes nothing in this
     * activity.
     */
    private void initCommonLib() {
        CommonUtils.checkUpdate(this, true, false, new CommonUtils.UpdateListener() {
            @Override
            public void onUpdate() {}

            @Override
            public void onSkip() {}
        });
    }

    /**
     * Replaces the instance created by the field initializer, then adds it to the container hidden
     * and outside the stack. When the individual tab is first picked, setRootFragment finds it
     * already added and only shows it.
     */
    private void initIndividualFragment() {
        individualFragment = new IndividualPageV4Fragment();
        individualFragment.attach(this);
        fragmentNavigator.attachFragment(individualFragment);
    }

    /**
     * Reads the advertising ID off the main thread and sends it to the server. The value sent is
     * "Not_found" when the user limits ad tracking, "Null" when Play services could not provide an
     * answer, and the real ID otherwise.
     */
    private class AdIdFetchTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Reset first, so a failed lookup leaves the activity's info field null. A stale value
            // from an earlier run is never kept.
            info = null;
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                // A limited user returns before the ID is read, so the real ID is never sent for
                // that user.
                if (info.isLimitAdTrackingEnabled()) {
                    return "Not_found";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            // Reached after any of the caught exceptions, since those leave info at null.
            if (info == null) return "Null";
            return info.getId();
        }

        /**
         * Runs on the main thread with the string from doInBackground. Both callbacks are empty,
         * so the send is fire-and-forget.
         */
        @Override
        protected void onPostExecute(String s) {
            ADIDSendControl.INSTANCE.start(retrofit, new ControlCallback() {
                @Override
                public void run() {}
            }, new ControlCallback() {
                @Override
                public void run() {}
            }, s);
        }
    }

    /**
     * The stack mirrors which fragments are added to the container. Only the top one is visible:
     * pushes hide the one below, and pops remove the top and show the next. Depth 1 means a tab's
     * root fragment is showing. Every change except attachFragment and popToDepth refreshes the
     * back button, tab bar and banner.
     */
    private class FragmentNavigator {
        private int containerId;
        private androidx.fragment.app.FragmentManager fragmentManager;
        /**
         * The bottom entry is always the current tab's root fragment. setRootFragment swaps that
         * entry and leaves the old root added but hidden.
         */
        private Stack<Fragment> fragmentStack = null;

        public FragmentNavigator(int containerId) {
            this.containerId = containerId;
            fragmentManager = MainPageV4Activity.this.getSupportFragmentManager();
            fragmentStack = new Stack<Fragment>();
        }

        /**
         * The back button shows only above the root. ContestFragment is excluded even on top of
         * the stack, which matches onBackPressed ignoring back while it is showing.
         */
        private void updateBackButtonVisibility() {
            if (fragmentStack.size() > 1 && !(getTopFragment() instanceof ContestFragment)) {
                mBackButton.setVisibility(View.VISIBLE);
            } else {
                mBackButton.setVisibility(View.GONE);
            }
        }

        /**
         * Adds the fragment to the container and hides the one it covers, all in one transaction.
         * Both changes are applied at once.
         */
        public void addFragment(Fragment fragment) {
            try {
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(containerId, fragment);
                if (fragmentStack.size() > 0) {
                    // The previous top is hidden, not removed, so popping later can show it again
                    // with its state intact.
                    fragmentTransaction.hide(fragmentStack.peek());
                }
                // The push happens before the commit, so the visibility updates below already see
                // the new top.
                fragmentStack.push(fragment);
                // Commits synchronously and allows state loss, so this works even after
                // onSaveInstanceState. An IllegalStateException from a bad state is logged instead
                // of crashing.
                fragmentTransaction.commitNowAllowingStateLoss();
                updateBackButtonVisibility();
                updateTabBarVisibility();
                updateBannerVisibility();
            } catch (IllegalStateException e) {
                ViewUtils.logException(new Exception(TAG + " start. " + e.getMessage()));
            }
        }

        /**
         * Returns null on an empty stack, which happens only after popToDepth(0) in onDestroy.
         */
        public Fragment getTopFragment() {
            if (fragmentStack.size() > 0) return fragmentStack.peek();
            return null;
        }

        /**
         * Adds a fragment hidden and leaves the stack alone, so it is ready but not part of
         * navigation.
         */
        public void attachFragment(Fragment fragment) {
            try {
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(containerId, fragment);
                // Added and hidden in the same transaction, so the fragment never appears, even
                // briefly.
                fragmentTransaction.hide(fragment);
                fragmentTransaction.commitNowAllowingStateLoss();
            } catch (IllegalStateException e) {
                ViewUtils.logException(new Exception(TAG + " start. " + e.getMessage()));
            }
        }

        /**
         * True only at exactly depth 1. An empty stack is not counted as root.
         */
        public boolean isAtRoot() {
            if (fragmentStack.size() == 1) return true;
            return false;
        }

        /**
         * Finishes the activity when only the root is left. Otherwise it removes the top fragment
         * and shows the one beneath it.
         */
        public void popFragment() {
            try {
                // At depth 1 there is nothing to return to, so leaving the tab root closes the
                // activity.
                if (fragmentStack.size() == 1) {
                    MainPageV4Activity.this.finish();
                    return;
                }
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Removing the top fragment and showing the one below happen in one transaction.
                // The user never sees an empty container in between.
                if (!fragmentStack.empty()) {
                    fragmentTransaction.remove(fragmentStack.peek());
                    fragmentStack.pop();
                }
                if (!fragmentStack.empty()) {
                    fragmentTransaction.show(fragmentStack.peek());
                }
                // Commits asynchronously, then executePendingTransactions forces the work to run
                // now. The visibility updates below then reflect the finished pop.
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                // Kept as a guard. It does fire if the stack started out empty.
                if (fragmentStack.empty()) {
                    MainPageV4Activity.this.finish();
                }
                updateBackButtonVisibility();
                updateTabBarVisibility();
                updateBannerVisibility();
                ViewUtils.updateStatusBar(MainPageV4Activity.this);
            } catch (IllegalStateException e) {
                ViewUtils.logException(new Exception(TAG + " start. " + e.getMessage()));
            }
        }

        /**
         * Removes fragments from the top until the stack holds targetDepth entries. For example,
         * at depth 4 with a target of 1, three fragments go in one transaction and the root stays.
         * A target at or above the current depth changes nothing.
         */
        public void popToDepth(int targetDepth) {
            try {
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The transaction was already begun but is dropped without a commit, so this early
                // return has no effect.
                if (fragmentStack.size() <= targetDepth) return;
                while (fragmentStack.size() > targetDepth) {
                    fragmentTransaction.remove(fragmentStack.peek());
                    fragmentStack.pop();
                }
                // Uses a plain commit, which throws after state has been saved. That case is
                // caught below and logged.
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
                ViewUtils.logException(new Exception(TAG + " start. " + e.getMessage()));
            }
        }

        /**
         * Makes a new fragment the only stack entry. The old root stays added but hidden, so
         * switching back later only shows it again.
         */
        public void setRootFragment(Fragment fragment) {
            try {
                // Clears everything pushed on top of the current tab first, so the loop below
                // hides only the old root.
                popToDepth(1);
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                for (Fragment item : fragmentStack) {
                    fragmentTransaction.hide(item);
                }
                // Tab fragments stay added after a switch. Adding the same fragment a second time
                // would throw, so one already added is only shown.
                if (fragment.isAdded()) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.add(containerId, fragment);
                }
                // The old root leaves the stack but not the container.
                if (!fragmentStack.empty()) {
                    fragmentStack.pop();
                }
                fragmentStack.push(fragment);
                fragmentTransaction.commitNowAllowingStateLoss();
                updateBackButtonVisibility();
                updateTabBarVisibility();
                updateBannerVisibility();
                ViewUtils.updateStatusBar(MainPageV4Activity.this);
            } catch (IllegalStateException e) {
                ViewUtils.logException(new Exception(TAG + " start. " + e.getMessage()));
            }
        }
    }

    /**
     * Polls SdkPrefs on the main looper every intervalMillis until the should-send flag is set. It
     * then sends one log request with the stored install referrer, clears the flag and stops.
     * startMainFlow creates it, and onDestroy stops it.
     */
    private class LogSendScheduler {
        private Activity activity;
        private Handler handler;
        /**
         * Time in milliseconds between two checks of the flag.
         */
        private int intervalMillis = 5000;
        private Runnable checkRunnable;

        public LogSendScheduler(Activity activity) {
            this.activity = activity;
            this.handler = new Handler();
            this.checkRunnable = new Runnable() {
                @Override
                public void run() {
                    // On the first check that finds the flag, the request goes out once. Clearing
                    // the flag and stopping right away stops a second send.
                    if (SdkPrefs.isShouldSend(activity)) {
                        // This request code is passed through to LogSendControl along with the
                        // request.
                        int requestCode = 103;
                        LogSendControl.request(activity, retrofit, requestCode, SdkPrefs.getReferrer(activity));
                        SdkPrefs.setShouldSend(activity, false);
                        stop();
                    } else {
                        // Not ready yet, so the same runnable is posted again. One tick leads to
                        // the next until stop removes it.
                        handler.postDelayed(checkRunnable, intervalMillis);
                    }
                }
            };
            // Polling is skipped when a referrer is already stored and nothing is pending.
            // Otherwise it starts straight away from the constructor.
            if (SdkPrefs.hasInstallReferrer(activity) && !SdkPrefs.isShouldSend(activity)) return;
            start();
        }

        public void start() {
            // Stopping first keeps at most one chain of runnables posted. This holds even when
            // start is called twice.
            stop();
            handler.post(checkRunnable);
        }

        /**
         * removeCallbacks drops the pending runnable. A check that is already running will still
         * finish.
         */
        public void stop() {
            handler.removeCallbacks(checkRunnable);
        }
    }

    /**
     * Assumes adManager exists. The only caller, showRewardedVideo, first checks
     * isRewardedVideoReady, which returns false when it is null.
     */
    private void showRewardedAd() {
        adManager.showRewardedAd();
        SdkPrefs.getMopubRewardedVideoQuizAdUnitId(this);
        SdkPrefs.getMopubRewardedVideoQuizAdUnitId2(this);
    }

    /**
     * The quiz button is a separate view from the tab bar and sits over it. All three views are
     * toggled together so it never floats alone.
     */
    private void showTabBar() {
        mTabBarShadow.setVisibility(View.VISIBLE);
        mTabBar.setVisibility(View.VISIBLE);
        mQuizFullTab.setVisibility(View.VISIBLE);
    }

    private void hideTabBar() {
        mTabBarShadow.setVisibility(View.GONE);
        mTabBar.setVisibility(View.GONE);
        mQuizFullTab.setVisibility(View.GONE);
    }

    /**
     * Runs once a login or registration has been applied, so the user ID, remote config and quiz
     * data it reads are already stored.
     */
    private void startMainFlow() {
        // The ad manager is created before anything that may reach for ads, such as fragments
        // loaded by selectQuizTab or dialogs shown at the end.
        adManager = new AdStreamManager();
        adManager.init(this, firebaseAnalytics, retrofit);
        Log.d("MPV4A", "start");
        Bundle bundle = new Bundle();
        bundle.putInt("onboarding_group", SdkPrefs.getNewbieOnboardingGroup(this));
        logEvent("MainPageV4Activity_start", bundle);
        // The tracker is set up before the one-off start screen is recorded right after.
        // setupTabData sets it up a second time once the layout is ready.
        ScreenTracker.init(this);
        new ScreenTracker("StartMainActivity").start().stop();
        // Fetches the advertising ID in the background. The activity goes on without waiting for
        // it.
        new AdIdFetchTask().execute();
        // The install referrer is read only when the stored flags still ask for UTM data, and the
        // result is sent through UpdateUtmControl.
        if (SdkPrefs.isUtmResourceNeeded(this)) {
            readInstallReferrer();
        }
        hideLoginLandscape();
        // Built only after the first reads of the stored referrer flags. Its constructor may start
        // polling at once.
        logSendScheduler = new LogSendScheduler(this);
        // popSdkExtras hands back queued key/value pairs. Each one becomes its own
        // UserSetExtraControl request, and a null map sends nothing.
        Map<String, String> map = SdkPrefs.popSdkExtras(this);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                UserSetExtraControl.request(this, retrofit, key, value);
            }
        }
        // shouldShowOnboarding returns false, so this returns straight away.
        checkOnboarding();
        // Life-refill alarms are set only when the remote config value is 1. The default when the
        // value is missing is 0, meaning no alarms.
        if (SdkPrefs.getRemoteConfigIntOrDefault(this, "enable_life_refill_push",
                                                 0) == 1) {
            scheduleLifeRefill();
        }
        // Selecting the quiz tab makes homeFragment the root before its data is loaded and any
        // queued dialogs are shown over it.
        selectQuizTab();
        firebaseAnalytics.setUserProperty("uid",
                            "" + SdkPrefs.getUserId(this));
        // Sets the analytics user property to the stored user ID as text, so events sent after
        // login carry it.
        homeFragment.loadQuizData();
        dialogHelper.showNextDialog();
    }

    /**
     * Cancels both alarms before setting new ones, so calling this again moves the schedule rather
     * than adding to it.
     */
    public void scheduleLifeRefill() {
        cancelAlarms();
        scheduleLifeRefillAlarm(Calendar.getInstance());
    }

    /**
     * Sets two alarms that fire AlertReceiver. The first goes off when the missing chances have
     * refilled, moved on to 9 o'clock if that falls at night. The second goes off 24 hours after
     * that. Request codes 1 and 2 keep the two PendingIntents apart, and cancelAlarms uses the
     * same codes to find them.
     */
    private void scheduleLifeRefillAlarm(Calendar calendar) {
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlertReceiver.class);
        // Same intent with a different request code, so this is a second PendingIntent and cannot
        // overwrite the first.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 1, intent, 0);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 2, intent, 0);
        // Hours to wait until 9 o'clock when the current time is outside 9:00-21:00
        long hour = 0;
        // At 22:00 the wait is 24 + 9 - 22 = 11 hours. At 06:00 it is 9 - 6 = 3 hours. Between
        // 09:00 and 20:59 the hour stays 0.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 21) {
            hour = 24 + 9 - calendar.get(Calendar.HOUR_OF_DAY);
        } else if (calendar.get(Calendar.HOUR_OF_DAY) <= 8) {
            hour = 9 - calendar.get(Calendar.HOUR_OF_DAY);
        }
        // Missing chances times the refill period, converted from ms to seconds. Example: limited
        // 5, total 5, used 2 gives 2 chances, and a period of 1,800,000 ms gives 3,600,000 / 1000
        // = 3600 s.
        long delay = ((SdkPrefs.getQuizLimitedChances(this) -
                       SdkPrefs.getQuizTotalChances(this) +
                       SdkPrefs.getQuizUsedChances(this)) *
                      SdkPrefs.getTimePeriodQuiz(this)) /
                     1000;
        // Adding the night wait to the example at 22:00 gives 3600 + 11 * 3600 = 43,200 s.
        delay += (hour * 60 * 60);
        // One hour is the shortest delay. Any delay of 3600 s or less falls back to it.
        long delayMillis = 60 * 60 * 1000;
        // 43,200 s is over an hour, so the example fires after 43,200,000 ms, 12 hours from now. A
        // delay of exactly 3600 s stays at the one-hour default.
        if (delay > 60 * 60) {
            delayMillis = delay * 1000;
        }
        // The first alarm is set only when a wait remains, meaning chances are missing or it is
        // night. The second alarm is always set.
        if (delay > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() +
                                      delayMillis, pendingIntent1);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + delayMillis,
                                 pendingIntent1);
            }
        }
        // Set exactly on KITKAT and later, where the plain set may batch or postpone the alarm. It
        // fires one day plus delayMillis from now, 36 hours in the example above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 24 *
                                  60 * 60 * 1000 + delayMillis, pendingIntent2);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 24 *
                             60 * 60 * 1000 + delayMillis, pendingIntent2);
        }
    }

    /**
     * Builds PendingIntents that match the ones scheduleLifeRefillAlarm set (same receiver, same
     * request codes), so cancel removes them.
     */
    private void cancelAlarms() {
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlertReceiver.class);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 1, intent, 0);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 2, intent, 0);
        alarmManager.cancel(pendingIntent1);
        alarmManager.cancel(pendingIntent2);
    }

    /**
     * Called after every navigation change. It toggles only the container that bannerPosition
     * chose and returns whether a banner is loaded. With position 0 neither container is touched,
     * and the return value still reflects the loaded flag.
     */
    public boolean updateBannerVisibility() {
        Log.d("Banner", "update banner visibility, is banner loaded ?= " + bannerLoaded);
        if (bannerLoaded) {
            // Position 2 uses the top layout and position 1 the bottom layout. These match the
            // containers setupBanner puts the banner view into.
            if (bannerPosition == 2) {
                mBannerTopLayout.setVisibility(View.VISIBLE);
            } else if (bannerPosition == 1) {
                mBannerBottomLayout.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            if (bannerPosition == 2) {
                mBannerTopLayout.setVisibility(View.GONE);
            } else if (bannerPosition == 1) {
                mBannerBottomLayout.setVisibility(View.GONE);
            }
            return false;
        }
    }

    /**
     * Needs adManager to exist, so it must run after startMainFlow. A remote config value of 0
     * leaves both containers empty.
     */
    public void setupBanner() {
        bannerPosition = SdkPrefs.getRemoteConfigIntOrDefault(this, "use_top_banner",
                                                              1);
        if (bannerPosition == 0) return;
        AdSize adSize = getBannerAdSize();
        String bannerId = SdkPrefs.getMopubBannerQuizAdUnitId(this);
        // Converts 50 dp to pixels, rounding half up. At density 2.75 that is 50 * 2.75 + 0.5 =
        // 138 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(getResources().getDisplayMetrics().density * 50.0f + 0.5f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (bannerPosition == 2) {
            mBannerTopLayout.addView(adManager.getBannerView(), layoutParams);
        } else if (bannerPosition == 1){
            mBannerBottomLayout.addView(adManager.getBannerView(), layoutParams);
        }
    }

    /**
     * Anchored adaptive banners take their width in dp. This divides the screen width in pixels by
     * the density: 1080 px at density 2.75 gives 392.7, cut to 392.
     */
    private AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int)(widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The start callback turns the login-screen progress bar into a white indeterminate spinner.
     * The result comes back in onGetServerListResult.
     */
    private void fetchServerList() {
        Log.d(TAG, "get server list");
        ControlCallback onStart = new ControlCallback() {
            @Override
            public void run() {
                // Multiplying with white keeps the drawable's original colours. Only the tint is
                // reset.
                mLoginLandscapeLoading.setIndeterminate(true);
                mLoginLandscapeLoading.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
            }
        };
        GetServerListControl.request(this, retrofit, onStart, callback);
    }

    /**
     * Handles a launch from another app that passes a token. The method returns that app our
     * stored credentials, takes over the credentials it sent and finishes. A true result makes
     * onCreate stop before any layout or login.
     */
    private boolean handleGameCenterIntent() {
        // Without the token extra this is an ordinary launch.
        if (getIntent().getStringExtra("GameCenterCall") == null) return false;
        // Credentials go to, and come from, only an app signed with this app's key.
        String caller = getCallingPackage();
        // getCallingPackage is non-null only when the activity was started for a result. That is
        // also the only way the credentials can be returned through setResult.
        if (caller == null || getPackageManager().checkSignatures(getPackageName(), caller) != PackageManager.SIGNATURE_MATCH) return false;
        // The reply is a copy of the incoming intent, so the caller gets its own extras back along
        // with the credentials added below.
        Intent resultIntent = getIntent();
        Intent intent = new Intent(resultIntent);
        SdkPrefs.setToken(this, resultIntent.getStringExtra("GameCenterCall"));
        SdkPrefs.setAppInstanceId(this, resultIntent.getStringExtra("gc_app_instance_id"));
        // Same order as prepareLogin: Facebook, then Twitter, then username. With nothing stored,
        // empty username and password strings are sent.
        if (SdkPrefs.hasFacebookLogin(this)) {
            intent.putExtra("facebook_id", SdkPrefs.getFacebookId(this));
            intent.putExtra("facebook_token", SdkPrefs.getFacebookToken(this));
        } else if (SdkPrefs.hasTwitterLogin(this)) {
            intent.putExtra("twitter_id", SdkPrefs.getTwitterId(this));
            intent.putExtra("twitter_token", SdkPrefs.getTwitterToken(this));
        } else if (SdkPrefs.hasUsernameAndPassword(this)) {
            intent.putExtra("username", SdkPrefs.getUsername(this));
            intent.putExtra("password", SdkPrefs.getPassword(this));
        } else {
            intent.putExtra("username", "");
            intent.putExtra("password", "");
        }
        // The reply is fixed before the incoming credentials overwrite the stored ones. The caller
        // therefore receives the credentials this app held before the exchange.
        setResult(RESULT_OK, intent);
        // Only the first credential type present in the incoming intent is stored, in the same
        // order: Facebook, then Twitter, then username.
        if (resultIntent.getStringExtra("facebook_id") != null) {
            SdkPrefs.setFacebookId(this, resultIntent.getStringExtra("facebook_id"));
            SdkPrefs.setFacebookToken(this, resultIntent.getStringExtra("facebook_token"));
        } else if (resultIntent.getStringExtra("twitter_id") != null) {
            SdkPrefs.setTwitterId(this, resultIntent.getStringExtra("twitter_id"));
            SdkPrefs.setTwitterToken(this, resultIntent.getStringExtra("twitter_token"));
        } else if (resultIntent.getStringExtra("username") != null) {
            SdkPrefs.setUsername(this, resultIntent.getStringExtra("username"));
            SdkPrefs.setPassword(this, resultIntent.getStringExtra("password"));
        }
        // Finishes here even though onCreate has already called super. Returning true stops the
        // rest of onCreate.
        finish();
        return true;
    }

    /**
     * The result arrives in onRegisterResult.
     */
    private void registerNewUser() {
        logEvent("user_register", new Bundle());
        UserRegisterV4Control.request(this, retrofit, null, callback);
    }

    /**
     * Static so callers with only a Context can check whether a rewarded video is ready. It
     * returns false while adManager is null: the NullPointerException is caught and logged. Any
     * other failure is also caught, logged and answered with false.
     */
    public static boolean isRewardedVideoReady(Context context) {
        SdkPrefs.getMopubRewardedVideoQuizAdUnitId(context);
        SdkPrefs.getMopubRewardedVideoQuizAdUnitId2(context);
        try {
            return adManager.isRewardedReady();
        } catch (NullPointerException e) {
            ViewUtils.logException(e);
        } catch (Exception e) {
            ViewUtils.logException(e);
        }
        return false;
    }

    /**
     * Sends the stored username and password. The result arrives in onLoginResult.
     */
    private void loginWithUsername() {
        logEvent("user_login", new Bundle());
        UserLoginV4Control.request(this, retrofit, null, callback);
    }

    /**
     * Creates the two loggers only when they are missing. The logging helpers call this first, so
     * logging works even before initKits has run.
     */
    private void initAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        if (facebookLogger == null) {
            facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(this);
        }
    }

    /**
     * Hides the login splash. After this the fragment container is visible.
     */
    private void hideLoginLandscape() {
        mLoginLandscape.setVisibility(View.GONE);
    }

    /**
     * The result arrives in onFacebookLoginResult.
     */
    private void loginWithFacebook() {
        logEvent("user_login_facebook", new Bundle());
        UserFacebookLoginV4Control.request(this, retrofit, null, callback);
    }

    /**
     * Builds the navigator and the analytics loggers. It runs after prepareLogin and
     * fetchServerList have been called in onCreate, so those requests are already under way.
     */
    private void initKits() {
        Log.d("MPV4A", "init kits ");
        // The navigator uses one container view for every fragment.
        fragmentNavigator = new FragmentNavigator(ViewIds.FRAGMENT_CONTAINER);
        com.facebook.CallbackManager.Factory.create();
        initQuizPlaceholder();
        onBaseUrlChanged(baseUrl);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(this);
        initCommonLib();
    }

    /**
     * Posted to the login layout from onCreate, so it runs on a later main-thread message, after
     * the views have been set up. The individual fragment is attached hidden before selectQuizTab
     * makes the quiz fragment the root.
     */
    private void onLayoutReady() {
        setupTabData();
        initIndividualFragment();
        selectQuizTab();
    }

    /**
     * Adds the single theme that all tab colouring reads. The colours and icons are passed
     * positionally into ThemeColors, and switchTheme later reads index 3 of getColors for the
     * individual tab icon.
     */
    private void setupThemes() {
        // 3 is the individual tab code.
        defaultTabIndex = 3;
        themes.add(new ThemeColors(DrawableIds.THEME_DEFAULT_FIRST_ICON, DrawableIds.THEME_DEFAULT_SECOND_ICON,
                DrawableIds.THEME_DEFAULT_THIRD_ICON, DrawableIds.THEME_DEFAULT_INDIVIDUAL_ICON,
                Color.parseColor("#00354C"), Color.parseColor("#00354C"), Color.parseColor("#ffbf00"),
                Color.parseColor("#d4145a"), Color.parseColor("#ffffff"),
                getResources().getString(ResourceIds.THEME_DEFAULT_NAME), DrawableIds.THEME_DEFAULT_PREVIEW));
    }

    /**
     * Colours the tabs and wires the click handlers. It runs once the layout is ready, while
     * currentTab is still -1, so in practice no tab gets the highlight colour here.
     */
    private void setupTabData() {
        int selection = SdkPrefs.getSelectedThemeId(this);
        // Throws IndexOutOfBoundsException unless the stored theme ID is a valid index into
        // themes.
        ThemeColors theme = themes.get(selection);
        mIndividualTab.setBackgroundColor(theme.getAccentColor());
        mCombatTab.setBackgroundColor(theme.getAccentColor());
        mRankingTab.setBackgroundColor(theme.getAccentColor());
        // These checks use the same tab codes that selectTab uses.
        if (currentTab == 3) {
            mIndividualTab.setBackgroundColor(theme.getTextColor());
        }
        if (currentTab == 6) {
            mQuizTab.setBackgroundColor(theme.getTextColor());
        }
        if (currentTab == 8) {
            mCombatTab.setBackgroundColor(theme.getTextColor());
        }
        if (currentTab == 7) {
            mRankingTab.setBackgroundColor(theme.getTextColor());
        }
        if (currentTab == 9) {
            mGemStoreTab.setBackgroundColor(theme.getTextColor());
        }
        // Each tab click goes through selectTab, which does nothing when the tab is already
        // current.
        mIndividualTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(3);
            }
        });
        // Records that the quiz tab has been tapped at least once before it is selected.
        mQuizTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkPrefs.setHasClickTabQ(MainPageV4Activity.this, true);
                selectTab(6);
            }
        });
        mRankingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRankingTabClick(view);
            }
        });
        mCombatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCombatTabClick(view);
            }
        });
        mGemStoreTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGemStoreTabClick(view);
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // ScreenTracker.init was already called in startMainFlow. This call runs the setup again
        // from the layout-ready path.
        ViewUtils.trackScreen("F");
        ScreenTracker.init(this);
        updateTabBarVisibility();
        updateRankingHint();
    }

    private void onRankingTabClick(View view) {
        selectTab(7);
    }

    private void onCombatTabClick(View view) {
        selectTab(8);
    }

    private void onGemStoreTabClick(View view) {
        selectTab(9);
    }

    /**
     * Switches to a tab. Every tab is first repainted with the accent colour and icon, then the
     * chosen tab is marked and its fragment becomes the navigator root. Picking the current tab
     * again does nothing, so it does not rebuild the stack.
     */
    private void selectTab(int index) {
        // This also keeps a repeat tap on the current tab from throwing away fragments pushed
        // inside it.
        if (currentTab == index) return;
        // Shows the action bar fully again before the content changes, so the new tab does not
        // open under a half-scrolled bar.
        resetScroll();
        currentTab = index;
        int theme = SdkPrefs.getSelectedThemeId(this);
        ThemeColors colors = themes.get(theme);
        // All backgrounds go back to the accent colour before the switch statement marks one tab.
        // Only the individual and quiz tabs get the text colour as background; the others are
        // marked by their icons alone.
        mIndividualTab.setBackgroundColor(colors.getAccentColor());
        mQuizTab.setBackgroundColor(colors.getAccentColor());
        mCombatTab.setBackgroundColor(colors.getAccentColor());
        mRankingTab.setBackgroundColor(colors.getAccentColor());
        mGemStoreTab.setBackgroundColor(colors.getAccentColor());
        // Each icon updater compares itself with currentTab, which was assigned above. Calling
        // them all in a row updates the selected icon and clears the old one.
        updateQuizTabIcon();
        updateIndividualTabIcon();
        updateCombatTabIcon();
        updateRankingTabIcon();
        updateGemStoreTab();
        // Codes other than 3, 6, 7, 8 and 9 fall through to the default case. currentTab has
        // already changed by then, but the fragment stays the same.
        switch (currentTab) {
        case 3:
            mIndividualTab.setBackgroundColor(colors.getTextColor());
            fragmentNavigator.setRootFragment(individualFragment);
            break;
        case 6:
            mQuizTab.setBackgroundColor(colors.getTextColor());
            fragmentNavigator.setRootFragment(homeFragment);
            break;
        case 7:
            fragmentNavigator.setRootFragment(rankingFragment);
            break;
        case 8:
            fragmentNavigator.setRootFragment(combatFragment);
            break;
        case 9:
            fragmentNavigator.setRootFragment(gemStoreFragment);
            break;
        default:
            break;
        }
    }

    /**
     * The selected quiz icon grows from 58 to 68, passed to ViewUtils.setSize, and switches to its
     * selected image.
     */
    private void updateQuizTabIcon() {
        if (currentTab == 6) {
            // The 68 by 68 size applies only when the quiz tab is current.
            ViewUtils.setSize(this, mQuizFullTab, 68, 68);
            mQuizFullTab.setImageResource(DrawableIds.TAB_QUIZ_SELECTED);
        } else {
            ViewUtils.setSize(this, mQuizFullTab, 58, 58);
            mQuizFullTab.setImageResource(DrawableIds.TAB_QUIZ);
        }
    }

    private void updateIndividualTabIcon() {
        if (currentTab == 3) {
            mIndividualTabIcon.setImageResource(DrawableIds.TAB_INDIVIDUAL_SELECTED);
        } else {
            mIndividualTabIcon.setImageResource(DrawableIds.TAB_INDIVIDUAL);
        }
    }

    private void updateCombatTabIcon() {
        if (currentTab == 8) {
            Picasso.get().load(DrawableIds.TAB_COMBAT_SELECTED).fit().noFade().into(mCombatTabIcon);
        } else {
            Picasso.get().load(DrawableIds.TAB_COMBAT).fit().noFade().into(mCombatTabIcon);
        }
    }

    private void updateRankingTabIcon() {
        if (currentTab == 7) {
            Picasso.get().load(DrawableIds.TAB_RANKING_SELECTED).fit().noFade().into(mRankingTabIcon);
        } else {
            Picasso.get().load(DrawableIds.TAB_RANKING).fit().noFade().into(mRankingTabIcon);
        }
    }

    /**
     * Hides the gem store tab when the store is closed. When open, the tab shows untinted if
     * selected and tinted otherwise.
     */
    private void updateGemStoreTab() {
        if (!SdkPrefs.isGemsStoreOpen(this)) {
            mGemStoreTab.setVisibility(View.GONE);
            return;
        }
        mGemStoreTab.setVisibility(View.VISIBLE);
        mGemStoreTabIcon.setImageResource(DrawableIds.TAB_GEM_STORE);
        // Clearing the filter shows the icon in its own colours. The tint in the else branch marks
        // it as not selected.
        if (currentTab == 9) {
            mGemStoreTabIcon.setColorFilter(null);
        } else {
            mGemStoreTabIcon.setColorFilter(Color.parseColor("#9FC5C9"));
        }
    }

    /**
     * Resets the day's counters the first time the app opens on a new calendar day. It then
     * records now as the last-open time, which the next call compares against.
     */
    private void updateLastOpenTime() {
        if (!isSameDayAsLastOpen()) {
            SdkPrefs.resetTodayCounters(this);
        }
        SdkPrefs.setQuizUacRelatedTimeStamp(this, new Date().getTime());
    }

    /**
     * Two calendars count as the same day when era, year and day of year all match. Dec 31 and Jan
     * 1 differ in year, so they are different days even when they are only minutes apart. Null for
     * either calendar gives false.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        // The era check separates years with the same number in different eras.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Compares the stored registration time with now in the device's default time zone. Any
     * failure is logged and answered with false.
     */
    public boolean isRegisteredToday() {
        Date date = new Date();
        try {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            long now = date.getTime();
            long registerTime = SdkPrefs.getRegisterTime(this);
            // Formatting then parsing cuts the sub-second part. That part cannot change the
            // calendar day, so the day comparison is the same.
            String str1 = sdf1.format(now);
            String str2 = sdf2.format(registerTime);
            Date dt1 = sdf1.parse(str1);
            Date dt2 = sdf2.parse(str2);
            cal1.setTime(dt1);
            cal2.setTime(dt2);
            return isSameDay(cal1, cal2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same day comparison as isRegisteredToday, but against the last-open timestamp that
     * updateLastOpenTime writes.
     */
    public boolean isSameDayAsLastOpen() {
        Date date = new Date();
        try {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            long now = date.getTime();
            long lastOpenTime = SdkPrefs.getQuizUacRelatedTimeStamp(this);
            String str1 = sdf1.format(now);
            String str2 = sdf2.format(lastOpenTime);
            Date dt1 = sdf1.parse(str1);
            Date dt2 = sdf2.parse(str2);
            cal1.setTime(dt1);
            cal2.setTime(dt2);
            return isSameDay(cal1, cal2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Chooses the login splash image from the app flavour, and for the JP quiz and trivia flavours
     * from the device language as well. A flavour that matches none of the checks keeps the image
     * it has. The layout is made visible in every case.
     */
    private void updateLoginLandscapeImage() {
        ImageView landscapeImage = mLoginLandscape.findViewById(ViewIds.IV_LOGIN_LANDSCAPE);
        if (SdkPrefs.isJpGiftQuizApp(this)) {
            landscapeImage.setImageResource(DrawableIds.LOGIN_LANDSCAPE_JA);
        } else if (SdkPrefs.isLuckyQuizUsApp(this)) {
            landscapeImage.setImageResource(DrawableIds.LOGIN_LANDSCAPE_DEFAULT);
        } else if (SdkPrefs.isQuizJpApp(this) || SdkPrefs.isTriviaJpApp(this)) {
            // Only a language of exactly "ja", after trimming, gets the Japanese image. Any other
            // language gets the default one.
            if ((Locale.getDefault().getLanguage() != null) && Locale.getDefault().getLanguage().trim().equals("ja")) {
                landscapeImage.setImageResource(DrawableIds.LOGIN_LANDSCAPE_JA);
            } else {
                landscapeImage.setImageResource(DrawableIds.LOGIN_LANDSCAPE_DEFAULT);
            }
        }
        // Also runs from refreshLoginState, so the splash shows again while a new login is under
        // way.
        mLoginLandscape.setVisibility(View.VISIBLE);
    }

    private void openOnboarding() {
        Intent intent = new Intent(this, PagerActivity.class);
        startActivity(intent);
    }

    /**
     * Logs the event on the calling thread and then starts the onboarding activity from a new
     * thread.
     */
    private void checkOnboarding() {
        if (!shouldShowOnboarding()) return;
        logEvent("show_on_boarding", new Bundle());
        new Thread(new Runnable() {
            @Override
            public void run() {
                openOnboarding();
            }
        }).start();
    }

    /**
     * True while no more than `days` whole days have passed since registration. days is a long, so
     * the millisecond product cannot overflow: 3 days is 259,200,000 ms.
     */
    public boolean isWithinDays(long days) {
        Date now = new Date();
        long registerTime = SdkPrefs.getRegisterTime(this);
        // The check uses less-or-equal, so the very last millisecond of the window still counts as
        // within it.
        return (now.getTime() - registerTime <= days * 24 * 60 * 60 * 1000);
    }

    /**
     * Creates the logger if needed first, so a call made before initKits does not fail on a null
     * logger.
     */
    public void logFacebookCustomEvent(String event) {
        initAnalytics();
        facebookLogger.logEvent(event);
    }

    /**
     * Shows the rating dialog only once a day has passed since registration and the user has never
     * gone to the store. The time since the last invite must also be at least the threshold below.
     * Showing it stores the invite time, which restarts that wait.
     */
    public Boolean checkAndShowPromo() {
        if (isWithinDays(1)) {
            return false;
        }
        // Any earlier visit to the store turns the prompt off for good.
        if (SdkPrefs.getGoToStoreCount(this) > 0) {
            return false;
        }
        // The stored time since the last invite must reach 864000000 before the prompt appears
        // again.
        if (SdkPrefs.getTimeSinceInviteRating(this) < 864000000L) {
            return false;
        }
        // The time is marked before the dialog shows, so a dialog that fails still delays the next
        // prompt.
        SdkPrefs.markInviteRatingTime(this);
        QuizDialogHelper.Companion.createRatingDialog(this).show();
        return true;
    }

    /**
     * Stores the list and tags each treasure with 0 for the quiz package and 1 otherwise. The
     * argument must not be null, or the loop throws.
     */
    public void setTreasures(ArrayList<Treasure> t) {
        treasures = t;
        // The list is stored and then changed in place, so the caller's list gets the same tags.
        for (Treasure item : treasures) {
            if (SdkPrefs.isQuizAppPackage(this)) {
                item.setApp(0);
            } else {
                item.setApp(1);
            }
        }
    }

    public ArrayList<Treasure> getTreasures() {
        return treasures;
    }

    /**
     * Skipped while the activity is closing or the home fragment is not attached, so a late call
     * never touches a detached fragment.
     */
    public void refreshRewardFragment() {
        if (isFinishing() || isDestroyed()) return;
        if (homeFragment == null || !homeFragment.isAdded()) return;
        homeFragment.showTicker();
    }

    /**
     * Copies the account-level config shared by login and registration results into SdkPrefs.
     * Other screens read these stored values after this returns.
     */
    public void applyLoginRegisterConfig(LoginRegisterConnectResult result) {
        SdkPrefs.setShouldShowAds(this, result.is_in_jp_config());
        // A code is applied only when the result carries one. Without one, nothing held by
        // promotionHelper changes.
        if (result.getPromotion_code() != null) {
            promotionHelper.applyPromotionCode(result.getPromotion_code());
        }
        SdkPrefs.setSuccessUpdated(this, result.getSuccess_updated());
        SdkPrefs.setGemsStoreOpen(this, result.getGems_store_open());
        SdkPrefs.setGemsStoreEquipments(this, result.getGems_store_equipments());
        SdkPrefs.setGemsStorePreString(this, result.getGems_store_pre_string());
        SdkPrefs.setGemsStorePostString(this, result.getGems_store_post_string());
        SdkPrefs.setUserInfoNeeded(this, result.getUser_info_needed());
        SdkPrefs.setUserInfoButton(this, result.getUser_info_button());
        SdkPrefs.setUserInfoString(this, result.getUser_info_string());
        SdkPrefs.setUserInfoImg(this, result.getUser_info_img());
    }

    /**
     * Stores the experiment group settings sent with login and registration. Later ad timing,
     * newbie flows and dialog variants read these values.
     */
    public void applyQuizGroupAds(UserRegisterV4Result.QuizGroupAdsExpBean data) {
        SdkPrefs.setQuizShowAdsPeriod(this, data.getPeriod());
        SdkPrefs.setQuizShowAdsOffset(this, data.getOffset());
        SdkPrefs.setQuizShouldShowAdsInNewbieQuiz(this, data.isShould_show_ads_in_newbie_quiz());
        SdkPrefs.setNewbieEnterTestGroup(this, data.getNewbie_enter_test_group());
        SdkPrefs.setQuizShowMilkingDialogCancelButton(this, data.isShow_milking_dialog_cancel_button());
        SdkPrefs.setQuizLevelPictureStyle(this, data.getLevel_picture_style());
        SdkPrefs.setAdsFreeVideoDialogGroup(this, data.getAds_free_video_dialog_group());
        SdkPrefs.setEnableCollectionAnimation(this, data.getEnable_collection_animation());
        SdkPrefs.setSlotMachineTextImageGroup(this, data.getSlot_machine_text_image_group());
        SdkPrefs.setNotifyNewCombatDialogType(this, data.getNotify_new_combat_dialog_type());
        SdkPrefs.setNewbieOnboardingGroup(this, data.getNewbie_onboarding_group());
    }

    /**
     * Applies the shared config, then finishes any Game Center sync that was waiting.
     */
    public void applyLoginResult(LoginResult result) {
        applyLoginRegisterConfig(result);
        // A stored sync token means an earlier launch asked for this account to be linked.
        String token = SdkPrefs.getGameCenterSyncCheck(this);
        if (token == null) {return;}
        SdkPrefs.setToken(this, SdkPrefs.getGameCenterSyncCheck(this));
        ConnectGameControl.INSTANCE.start(this, retrofit, null, null);
        // Cleared after the connect call has been issued, so the link runs only once per stored
        // token.
        SdkPrefs.setGameCenterSyncCheck(this, null);
    }

    /**
     * Copies the quiz state from a login or registration result into SdkPrefs and fields. The
     * server sends times in seconds, and they are stored in milliseconds. getDouble_reward must be
     * non-null.
     */
    public void applyQuizData(UserRegisterV4Result.QuizBean quiz) {
        SdkPrefs.setQuizDollar(this, quiz.getDollar());
        SdkPrefs.setQuizCoin(this, quiz.getCoin());
        SdkPrefs.setQuizGem(this, quiz.getGem());
        SdkPrefs.setQuizLimitedChances(this, quiz.getLimited_chances());
        // The remaining refill time is converted from seconds to ms here: 90 s is stored as 90,000
        // ms.
        SdkPrefs.setQuizRemainRefillTime(this, quiz.getRemain_refill_time() * 1000L);
        SdkPrefs.setQuizTotalChances(this, quiz.getTotal_chances());
        SdkPrefs.setQuizUsedChances(this, quiz.getUsed_chances());
        // The refill period is stored in ms. scheduleLifeRefillAlarm divides it back to seconds.
        SdkPrefs.setTimePeriodQuiz(this, quiz.getRefill_period() * 1000L);
        SdkPrefs.setQuizDoubleRewardBuffRemainTime(this, quiz.getDouble_reward().getRemain_time());
        specialRewardPic = quiz.getSpecial_reward_pic();
        doubleRewardOn = quiz.getDouble_reward().isIs_doubled();
        SdkPrefs.setRemainRefillChancesCount(this, quiz.getRemain_refill_chances_count());
        cashOut = quiz.getCash_out();
        dailyQuiz = quiz.getDaily_quiz();
        contest = quiz.getContest();
        levels = quiz.getLevels();
        // Mail, treasures and the combat invitation go to their helpers. The timestamp written
        // next marks when this quiz data was received.
        mailHelper.setMailList(quiz.mail_list);
        SdkPrefs.setTimeStampQuiz(this, new Date().getTime());
        setTreasures(quiz.treasure_chest);
        SdkPrefs.setHasNewCombats(this, quiz.getNew_combats());
        combatHelper.setInvitation(quiz.getCombat_invitation());
    }

    /**
     * On "SUCCESS", saves the registration and applies it in the same order as the login handlers,
     * then starts the main flow. Any other status shows a login failure message and the app stays
     * on the splash screen.
     */
    public void onRegisterResult(UserRegisterV4Result result) {
        Log.d("MPV4A", "process register result, result status = " + result.getStatus());
        // getStatus must be non-null. The comparison calls equals on it.
        if (result.getStatus().equals("SUCCESS")) {
            SdkPrefs.saveRegisterResult(this, result);
            applyLoginRegisterConfig(result);
            isInJpServer = result.getIs_in_jp_server();
            applyQuizData(result.quiz);
            applyQuizGroupAds(result.group);
            SdkPrefs.setQuizContinueLoginDays(this, result.getContinuous_login_days());
            SdkPrefs.setQuizContinueLoginCompleted(this, result.isContinuous_login_completed());
            // The pictures list must have at least four entries, or get throws
            // IndexOutOfBoundsException before startMainFlow runs.
            SdkPrefs.setQuizContinueLoginPicture1(this, result.getContinuous_login_days_pic().get(0));
            SdkPrefs.setQuizContinueLoginPicture2(this, result.getContinuous_login_days_pic().get(1));
            SdkPrefs.setQuizContinueLoginPicture3(this, result.getContinuous_login_days_pic().get(2));
            SdkPrefs.setQuizContinueLoginPicture4(this, result.getContinuous_login_days_pic().get(3));
            // After registration, Game Center connects every time. The login handlers connect only
            // when applyLoginResult finds a pending sync token.
            ConnectGameControl.INSTANCE.start(this, retrofit, null, null);
            startMainFlow();
        } else {
            ViewUtils.showMessage(this, getString(ResourceIds.LOGIN_FAILED));
        }
    }

    /**
     * Same steps as onRegisterResult for a username login. It goes through applyLoginResult, so a
     * pending Game Center sync is completed as well.
     */
    public void onLoginResult(UserLoginV4Result result) {
        Log.d("MPV4A", "process login result, result status = " + result.getStatus());
        if (result.getStatus().equals("SUCCESS")) {
            SdkPrefs.saveLoginResult(this, result);
            applyLoginResult(result);
            isInJpServer = result.getIs_in_jp_server();
            applyQuizData(result.quiz);
            applyQuizGroupAds(result.group);
            SdkPrefs.setQuizContinueLoginDays(this, result.getContinuous_login_days());
            SdkPrefs.setQuizContinueLoginCompleted(this, result.isContinuous_login_completed());
            SdkPrefs.setQuizContinueLoginPicture1(this, result.getContinuous_login_days_pic().get(0));
            SdkPrefs.setQuizContinueLoginPicture2(this, result.getContinuous_login_days_pic().get(1));
            SdkPrefs.setQuizContinueLoginPicture3(this, result.getContinuous_login_days_pic().get(2));
            SdkPrefs.setQuizContinueLoginPicture4(this, result.getContinuous_login_days_pic().get(3));
            startMainFlow();
        } else {
            ViewUtils.showMessage(this, getString(ResourceIds.LOGIN_FAILED));
        }
    }

    /**
     * Same steps as onLoginResult for a Facebook login. It alone logs nothing before checking the
     * status.
     */
    public void onFacebookLoginResult(UserFacebookLoginV4Result result) {
        if (result.getStatus().equals("SUCCESS")) {
            SdkPrefs.saveFacebookLoginResult(this, result);
            applyLoginResult(result);
            isInJpServer = result.getIs_in_jp_server();
            applyQuizData(result.quiz);
            applyQuizGroupAds(result.group);
            SdkPrefs.setQuizContinueLoginDays(this, result.getContinuous_login_days());
            SdkPrefs.setQuizContinueLoginCompleted(this, result.isContinuous_login_completed());
            SdkPrefs.setQuizContinueLoginPicture1(this, result.getContinuous_login_days_pic().get(0));
            SdkPrefs.setQuizContinueLoginPicture2(this, result.getContinuous_login_days_pic().get(1));
            SdkPrefs.setQuizContinueLoginPicture3(this, result.getContinuous_login_days_pic().get(2));
            SdkPrefs.setQuizContinueLoginPicture4(this, result.getContinuous_login_days_pic().get(3));
            startMainFlow();
        } else {
            ViewUtils.showMessage(this, getString(ResourceIds.LOGIN_FAILED));
        }
    }

    /**
     * Same steps as onLoginResult for a Twitter login.
     */
    public void onTwitterLoginResult(UserTwitterLoginV4Result result) {
        Log.d("MPV4A", "process twitter login result, result status = " + result.getStatus());
        if (result.getStatus().equals("SUCCESS")) {
            SdkPrefs.saveTwitterLoginResult(this, result);
            applyLoginResult(result);
            isInJpServer = result.getIs_in_jp_server();
            applyQuizData(result.quiz);
            applyQuizGroupAds(result.group);
            SdkPrefs.setQuizContinueLoginDays(this, result.getContinuous_login_days());
            SdkPrefs.setQuizContinueLoginCompleted(this, result.isContinuous_login_completed());
            SdkPrefs.setQuizContinueLoginPicture1(this, result.getContinuous_login_days_pic().get(0));
            SdkPrefs.setQuizContinueLoginPicture2(this, result.getContinuous_login_days_pic().get(1));
            SdkPrefs.setQuizContinueLoginPicture3(this, result.getContinuous_login_days_pic().get(2));
            SdkPrefs.setQuizContinueLoginPicture4(this, result.getContinuous_login_days_pic().get(3));
            startMainFlow();
        } else {
            ViewUtils.showMessage(this, getString(ResourceIds.LOGIN_FAILED));
        }
    }

    /**
     * Only logs the outcome. No state changes either way.
     */
    public void onConnectGameCenterResult(ConnectGameCenterResult result) {
        if (result.getStatus().equals("SUCCESS")) {
            Log.d("coffee", "game connect to GC success");
        } else {
            Log.d("coffee", "game connect to GC fail");
        }
    }

    /**
     * Runs on every resume, since onResume requests the gem count. A success stores the count and
     * refreshes the home fragment's display.
     */
    public void onGetGemsNumberResult(GetGemsNumberResult result) {
        Log.d("MPV4A", "proccess get gems number result, result status = " + result.getStatus() + ", gems = "
                + result.getGems());
        if (result.getStatus().equals("SUCCESS")) {
            SdkPrefs.setQuizGem(this, result.getGems());
            homeFragment.refreshGems();
        }
    }

    /**
     * The ad helpers below answer with neutral defaults while adManager is still null, before
     * startMainFlow.
     */
    public boolean isInterstitialReady() {
        if (adManager != null) {
            return adManager.isInterstitialReady();
        }
        return false;
    }

    public float getInterstitialCpm() {
        if (adManager != null) {
            return adManager.getInterstitialCpm();
        }
        return 0.0f;
    }

    public int countReadyInterstitials() {
        if (adManager != null) {
            return adManager.countReadyInterstitials();
        }
        return 0;
    }

    public float sumReadyInterstitialCpm() {
        if (adManager != null) {
            return adManager.sumReadyInterstitialCpm();
        }
        return 0.0f;
    }

    /**
     * -1 instead of 0 when there is no ad manager, so callers can tell "no manager" apart from a
     * real CPM of 0.
     */
    public float getRewardedCpm() {
        if (adManager != null) {
            return adManager.getRewardedCpm();
        }
        return -1.0f;
    }

    /**
     * True means the request was passed to the ad manager. It does not say whether an interstitial
     * was actually shown.
     */
    public boolean showInterstitial() {
        if (adManager != null) {
            adManager.showInterstitial();
            return true;
        }
        return false;
    }

    /**
     * Two passes. The first looks for a treasure whose unlock quiz is ongoing and still has
     * quizzes left. Failing that, it takes any treasure with quizzes left. With [ongoing, 0 left],
     * [not ongoing, 2 left] and [ongoing, 1 left], the first pass returns index 2. Without the
     * third entry, the second pass returns 1.
     */
    public int findUnlockableTreasureIndex() {
        if (treasures == null) return -1;
        // Prefer a treasure whose unlock quiz is already in progress
        for (int i = 0; i < treasures.size(); i ++) {
            Treasure treasure = treasures.get(i);
            if (treasure != null && treasure.getUnlock_quiz_ongoing() && treasure.getUnlockQuizRemain() != 0) {
                return i;
            }
        }
        // Null entries are skipped in both passes, and -1 means no treasure can be unlocked.
        for (int i = 0; i < treasures.size(); i ++) {
            Treasure treasure = treasures.get(i);
            if (treasure != null && treasure.getUnlockQuizRemain() != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * hasValidTreasures guarantees exactly three entries, so the loop can index 0 to 2. The
     * entries themselves must be non-null.
     */
    public int findQuizOngoingIndex() {
        if (!hasValidTreasures()) return -1;
        if (treasures == null) return -1;
        // The fixed bound of 3 relies on the size check in hasValidTreasures.
        for (int i = 0; i < 3; i ++) {
            if (treasures.get(i).getUnlock_quiz_ongoing()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first treasure with status 3, or -1 when the list is not valid or none has that
     * status.
     */
    public int findCompletedTreasureIndex() {
        if (!hasValidTreasures()) return -1;
        for (int i = 0; i < 3; i ++) {
            if (treasures.get(i).getStatus() == 3) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks the whole list and returns the first treasure whose unlock quiz is ongoing. It returns
     * null when none is.
     */
    public Treasure getOngoingTreasure() {
        if (!hasValidTreasures()) return null;
        for (Treasure treasure : treasures) {
            if (treasure.getUnlock_quiz_ongoing()) {
                return treasure;
            }
        }
        return null;
    }

    /**
     * Object version of findCompletedTreasureIndex. It uses the same status 3 test.
     */
    public Treasure getCompletedTreasure() {
        if (!hasValidTreasures()) return null;
        for (int i = 0; i < 3; i ++) {
            if (treasures.get(i).getStatus() == 3) {
                return treasures.get(i);
            }
        }
        return null;
    }

    /**
     * Shows the splash again and repeats the full login selection with the stored credentials.
     */
    public void refreshLoginState() {
        updateLoginLandscapeImage();
        prepareLogin();
    }

    /**
     * See scrollResetOffset: the clamp in scrollActionBar turns the huge negative value into
     * exactly the offset needed to show the bar fully.
     */
    public void resetScroll() {
        scrollActionBar(scrollResetOffset);
    }

    /**
     * Null before initKits and after onDestroy empties the stack.
     */
    public Fragment getCurrentFragment() {
        if (fragmentNavigator != null) {
            return fragmentNavigator.getTopFragment();
        }
        return null;
    }

    /**
     * Pushes on top of the current tab. The back button, tab bar and banner are updated by
     * addFragment.
     */
    public void pushFragment(Fragment fragment) {
        if (fragmentNavigator != null) {
            fragmentNavigator.addFragment(fragment);
        }
    }

    public void popFragment() {
        if (fragmentNavigator != null) {
            fragmentNavigator.popFragment();
        }
    }

    /**
     * Only individualFragment receives forwarded results, since it is the only fragment handed
     * them here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (individualFragment != null) {
            individualFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shown from onBackPressed when exitPromptEnabled is set.
     */
    public void showExitDialog() {
        DialogFactory.createExitDialog(this).show();
    }

    /**
     * The rules are checked in order: exit prompt, question fragments that handle back themselves,
     * then root or not. At a tab root on a non-JP server, a second press within 1000 ms exits.
     * Above the root, back pops one fragment except on contest and spin-wheel screens.
     */
    @Override
    public void onBackPressed() {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("click_onback",
                                new Bundle());
        }
        // Before initKits there is no navigation, so back does nothing beyond the analytics event.
        if (fragmentNavigator == null) return;
        // With the prompt on, the dialog decides about leaving and no fragment is popped.
        if (exitPromptEnabled) {
            showExitDialog();
            return;
        }
        // Question screens get the back press themselves and nothing is popped here.
        if (getCurrentFragment() instanceof CombatQuestionFragment) {
            ((CombatQuestionFragment)getCurrentFragment()).onBackPressed();
            return;
        } else if (getCurrentFragment() instanceof SoundQuestionFragment) {
            ((SoundQuestionFragment)getCurrentFragment()).onBackPressed();
            return;
        }
        int onBackShownTimes = SdkPrefs.getOnBackShownTimes(this);
        Date date = new Date();
        // popFragment at the root finishes the activity. This branch only decides whether that
        // happens now.
        if (fragmentNavigator.isAtRoot()) {
            // On the JP server, back at the root exits at once with no confirmation toast.
            if (isInJpServer) {
                fragmentNavigator.popFragment();
            } else {
                // Double-press window: a press at time t shows the toast and stores t. A press at
                // t+800 ms is within 1000 ms and exits; one at t+1500 ms shows the toast again.
                if (date.getTime() - SdkPrefs.getOnBackShownTimeStamp(this) <= 1000) {
                    fragmentNavigator.popFragment();
                } else {
                    Toast.makeText(this, ResourceIds.PRESS_BACK_AGAIN, Toast.LENGTH_SHORT).show();
                    SdkPrefs.setOnBackShownTimeStamp(this, date.getTime());
                }
            }
        } else {
            // Contest and spin-wheel screens ignore back here, which matches the hidden back
            // button and tab bar on those screens.
            Fragment topFragment = fragmentNavigator.getTopFragment();
            if (!(topFragment instanceof ContestFragment) && !(topFragment instanceof SpinWheelFragment)) {
                fragmentNavigator.popFragment();
            }
        }
    }

    /**
     * Handles the Game Center hand-off first and stops if it ran. Otherwise it binds views, builds
     * the Retrofit client from the stored URL and starts login and the server-list request. Theme,
     * kits and the splash are set up next, and the tab layout is deferred until the layout is
     * ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MPV4A", "on create 1");
        // Clearing the bundle before super.onCreate leaves the fragment manager nothing to
        // restore. The navigator's stack and the container therefore always start empty together.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        // Returns before setContentView. Views, Retrofit and login are never set up for a hand-off
        // launch.
        if (handleGameCenterIntent()) return;
        // ButterKnife needs the content view in place before it binds the @BindView fields.
        setContentView(LayoutIds.ACTIVITY_MAIN_PAGE_V4);
        ButterKnife.bind(this);
        baseUrl = SdkPrefs.getServerUrl(this);
        // The client must exist before prepareLogin and fetchServerList, which both pass it to
        // their requests.
        retrofit = new ApiClient(this, baseUrl).getRetrofit();
        prepareLogin();
        fetchServerList();
        setupThemes();
        initKits();
        updateLastOpenTimeAsync();
        updateLoginLandscapeImage();
        // onLayoutReady touches tab views and the navigator. Posting it runs it after the current
        // message, when initKits and setupThemes have finished.
        mLoginLandscape.post(new Runnable() {
            @Override
            public void run() {
                onLayoutReady();
            }
        });
    }

    /**
     * Tears down navigation, pending requests, polling and ads before super.onDestroy. The
     * new-user quit event is sent while the activity can still read its prefs.
     */
    @Override
    public void onDestroy() {
        if (fragmentNavigator != null) {
            // Depth 0 removes every fragment, root included. After this getCurrentFragment returns
            // null.
            fragmentNavigator.popToDepth(0);
        }
        if (controlManager != null) {
            controlManager.cancelAll();
        }
        if (logSendScheduler != null) {
            logSendScheduler.stop();
        }
        if (adManager != null) {
            adManager.onActivityDestroy(this);
        }
        // Sends only for a session that registered, as set in prepareLogin.
        logNewUserQuit();
        super.onDestroy();
    }

    /**
     * isPaused is a public flag that other code can read to know the activity is in the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Handles a pending in-app message click or checks for a link action, then resumes the queued
     * dialogs and refreshes the gem count.
     */
    @Override
    protected void onResume() {
        Log.d("MPV4A", "on resume");
        isPaused = false;
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 means nothing is pending. Any other value is handled once and then put back to -1
        // below.
        int id = prefs.getInt("iaaId", -1 /* defValue */);
        if (id != -1) {
            CommonUtils.handleIaaClick(this, id, new CommonUtils.LinkActionHandler() {
                @Override
                public void onLinkAction(String androidLink, String trackingId) {
                    CommonUtils.showInAppMessage(MainPageV4Activity.this, null, false);
                }
            });
            // Mark the event as handled
            prefs.edit().putInt("iaaId", -1).apply();
        } else {
            CommonUtils.checkLinkAction(this, false, null, new CommonUtils.LinkActionHandler() {
                @Override
                public void onLinkAction(String androidLink, String trackingId) {
                    CommonUtils.showInAppMessage(MainPageV4Activity.this, null, false);
                }
            });
        }
        // Runs on every resume, so dialogs held back while paused get their chance.
        dialogHelper.onResumeShowDialogs();
        // The answer arrives in onGetGemsNumberResult, which updates stored gems and the home
        // fragment.
        GetGemsNumberControl.INSTANCE.start(this, retrofit, null, null);
    }

    /**
     * Registers for EventBus in onStart and unregisters in onStop, so events reach this activity
     * only while it is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // EventBus finds the two @Subscribe methods below when this activity registers.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        CommonUtils.registerShownListener(this, new CommonUtils.ShownListener() {
            @Override
            public void onShown() {}
        });
    }

    /**
     * Unregisters in the reverse order of onStart.
     */
    @Override
    protected void onStop() {
        CommonUtils.unregisterShownListener(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Clears Picasso's memory cache at the listed trim levels. Other levels, such as UI_HIDDEN or
     * BACKGROUND, leave it alone.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("onTrimMemory", "level: " + level);
        // The cases share one body, so any of the four levels clears the cache.
        switch (level) {
        case TRIM_MEMORY_RUNNING_LOW:
        case TRIM_MEMORY_RUNNING_CRITICAL:
        case TRIM_MEMORY_MODERATE:
        case TRIM_MEMORY_COMPLETE:
            PicassoTool.INSTANCE.clearCache(Picasso.get());
        }
    }

    /**
     * Sets fullscreen again each time the window gets focus back, for example after a dialog or
     * another activity has covered it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ViewUtils.setFullscreen(getWindow());
        }
    }

    /**
     * Reads the Play install referrer and parses its UTM fields into SdkPrefs. It then always
     * reports them through UpdateUtmControl, even when the referrer could not be read.
     */
    public void readInstallReferrer() {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Any other response code skips parsing. Stored values stay as they were, and the
                // report below still runs.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        String referrerUrl = response.getInstallReferrer();
                        SdkPrefs.saveReferrer(MainPageV4Activity.this, referrerUrl);
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                        boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                        String content = "";
                        String campaign = "";
                        String source = "";
                        String medium = "";
                        // Splits the referrer into key=value pairs. For
                        // "utm_source=abc&utm_medium=cpc&x", source becomes abc, medium becomes
                        // cpc, and x, which has no "=", throws on index 1 and is skipped.
                        for (String pair : referrerUrl.split("&")) {
                            String key;
                            String value;
                            try {
                                // Only the text between the first and second "=" is the value, so
                                // "a=b=c" gives the value b.
                                key = pair.split("=")[0];
                                value = pair.split("=")[1];
                                if (key.equals("promo_code")) {
                                    content = value;
                                } else if (key.equals("utm_content")) {
                                    content = value;
                                } else if (key.equals("utm_campaign")) {
                                    campaign = value;
                                } else if (key.equals("utm_source")) {
                                    source = value;
                                } else if (key.equals("utm_medium")) {
                                    medium = value;
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {
                            }
                        }
                        // promo_code and utm_content both feed content, so whichever comes later
                        // in the referrer wins. Missing keys are stored as empty strings.
                        SdkPrefs.setPromoCode(MainPageV4Activity.this, content);
                        SdkPrefs.setCampaignName(MainPageV4Activity.this, campaign);
                        SdkPrefs.setSourceName(MainPageV4Activity.this, source);
                        SdkPrefs.setMediumName(MainPageV4Activity.this, medium);
                    } catch (Exception e) {}
                }
                // The connection is closed before the report is sent. Nothing more is read from
                // the client after that.
                referrerClient.endConnection();
                ControlCallback onStart = new ControlCallback() {
                    @Override
                    public void run() {}
                };
                ControlCallback onSuccess = new ControlCallback() {
                    @Override
                    public void run() {}
                };
                // The two callbacks are empty, so the report's outcome changes nothing on screen.
                UpdateUtmControl.INSTANCE.start(MainPageV4Activity.this, getRetrofit(), onStart, onSuccess).start();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {}
        });
    }

    /**
     * Both subscribers have empty bodies. The events are received on the main thread and nothing
     * happens.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNativeAsInterstitialOnShownEvent(NativeInterstitialShownEvent event) { }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateInterstitialLoadingProgressEvent(InterstitialLoadingEvent event) { }

    /**
     * Ignores a null result or a null status. SUCCESS refreshes the combat and friend lists before
     * showing the dialog; FAILED and any other status each show their own toast.
     */
    public void onAddFriendResult(AddFriendResult result) {
        if (result == null) return;
        if (result.getStatus() == null) return;
        if (result.getStatus().equals("SUCCESS")) {
            combatHelper.updateCombatLists(result.getCombat_list(), result.getOther_friend_list());
            DialogFactory.createFriendAddedDialog(this).show();
            return;
        } else if (result.getStatus().equals("FAILED")) {
            Toast.makeText(this, ResourceIds.ADD_FRIEND_FAILED, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, ResourceIds.ERROR_GENERIC, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The red dot on the ranking tab stays until the combat rank has been seen.
     */
    public void updateRankingHint() {
        if (!SdkPrefs.hasSeenCombatRank(this)) {
            ivRankingTabRedCircleHint.setVisibility(View.VISIBLE);
        } else {
            ivRankingTabRedCircleHint.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the base URL for the device's country. A different URL triggers a server switch and
     * a second login. A null lookup or the same URL changes nothing.
     */
    public void onGetServerListResult(GetServerListResult result) {
        changeServerIfNeeded(FenneTiaSdk.buildCountryUrlMap(result).get(FenneTiaSdk.resolveCountryBaseUrl(this, result)));
        // The announcement is requested right away with the current client, whether or not a
        // server switch is under way.
        AnnouncementGetControl.request(this, retrofit, null, null, result.getAnnouncement_url());
    }

    /**
     * A forced update shows a dialog that cannot be cancelled and whose only button opens the
     * update flow. An optional update lets the user postpone, and postponing shows the
     * announcement. With no update, the announcement shows directly when there is one.
     */
    public void onAnnouncementResult(final AnnouncementGetResult result) {
        if (result.getStatus().equals("SUCCESS")) {
            final AnnouncementGetResult.AnnouncementBean announcement = result.getAnnouncement();
            cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener confirmListener = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                    CommonUtils.showUpdateDialog(MainPageV4Activity.this, ViewUtils.getDeviceInfo(MainPageV4Activity.this));
                }
            };
            cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener cancelListener = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    if (announcement != null) {
                        ViewUtils.showAnnouncementDialog(MainPageV4Activity.this, announcement.getImage(), announcement.getAccept_text(), announcement.getAccept_text_color(), announcement.getAccept_background_color(), announcement.getCancel_text_color(), announcement.getCancel_background_color());
                    }
                }
            };
            // The forced case never reaches the announcement, because the dialog has no cancel
            // path.
            if (result.isForced_update()) {
                CompactAlertDialog alertDialog = new CompactAlertDialog(this, CompactAlertDialog.WARNING_TYPE);
                alertDialog.setTitleText(getString(ResourceIds.UPDATE_REQUIRED_TITLE));
                alertDialog.setContentText(getString(ResourceIds.UPDATE_MESSAGE));
                alertDialog.setConfirmClickListener(confirmListener);
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else if (result.isOptional_update()) {
                // After the user postpones, cancelListener dismisses this dialog and then shows
                // the announcement.
                CompactAlertDialog alertDialog = new CompactAlertDialog(this, CompactAlertDialog.NORMAL_TYPE);
                alertDialog.setTitleText(getString(ResourceIds.UPDATE_AVAILABLE_TITLE));
                alertDialog.setContentText(getString(ResourceIds.UPDATE_MESSAGE));
                alertDialog.setConfirmClickListener(confirmListener);
                alertDialog.setCancelClickListener(cancelListener);
                alertDialog.setCancelText(getString(ResourceIds.UPDATE_LATER));
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                // The announcement is optional in the result, so it is shown only when present.
                if (announcement != null) {
                    ViewUtils.showAnnouncementDialog(this, announcement.getImage(), announcement.getAccept_text(), announcement.getAccept_text_color(), announcement.getAccept_background_color(), announcement.getCancel_text_color(), announcement.getCancel_background_color());
                }
            }
        }
    }

    /**
     * Updates the flag only. The banner containers change on the next updateBannerVisibility call.
     */
    public void setBannerLoaded(boolean ready) {
        bannerLoaded = ready;
    }

    /**
     * Callbacks added here are cancelled together in onDestroy.
     */
    public void addControlListener(RetryCallback callback) {
        if (controlManager != null) {
            controlManager.add(callback);
        }
    }

    public void removeControlListener(RetryCallback callback) {
        if (controlManager != null) {
            controlManager.remove(callback);
        }
    }

    /**
     * Stores the reward type before showing the ad, so onRewardedVideoComplete knows what to
     * grant. When no video is ready it shows a toast instead; any failure is logged and a generic
     * error toast is shown.
     */
    public void showRewardedVideo(int type) {
        try {
            if (isRewardedVideoReady(this)) {
                firebaseAnalytics.logEvent("watch_rewarded_video",
                                    new Bundle());
                // Set only when a video will actually be shown. Otherwise the previous type is
                // kept.
                rewardVideoType = type;
                showRewardedAd();
            }
            else {
                Toast.makeText(this, ResourceIds.VIDEO_NOT_READY, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ViewUtils.logException(e);
            Toast.makeText(this, ResourceIds.ERROR_GENERIC, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grants the reward to the home fragment, then updates the watch counters and sends milestone
     * events. The counters and events change only when analytics is set up.
     */
    public void onRewardedVideoComplete(Float reward) {
        if (isFinishing() || isDestroyed()) return;
        if (homeFragment == null || !homeFragment.isAdded()) return;
        homeFragment.grantRewardedVideo(rewardVideoType, reward);
        // All counters below change only here. Without Firebase analytics, no count is added for
        // this view.
        if (firebaseAnalytics != null) {
            if (rewardVideoType == 1) {
                firebaseAnalytics.logEvent("complete_double_reward_video", new Bundle());
            } else if (rewardVideoType == 0) {
                firebaseAnalytics.logEvent("complete_restore_heart_video", new Bundle());
            } else if (rewardVideoType == 2) {
                firebaseAnalytics.logEvent("complete_double_reward_30_min_video", new Bundle());
            }
            firebaseAnalytics.logEvent("uac_complete_rewarded_video", new Bundle());
            // Each counter is written first and then read back, so the milestone checks see the
            // value including this view.
            SdkPrefs.setTodayRewardedVideoShowTimes(this, SdkPrefs.getTodayRewardedVideoShowTimes(this) + 1);
            SdkPrefs.setTotalRewardedVideoShowTimes(this, SdkPrefs.getTotalRewardedVideoShowTimes(this) + 1);
            int todayTimes = SdkPrefs.getTodayRewardedVideoShowTimes(this);
            int totalTimes = SdkPrefs.getTotalRewardedVideoShowTimes(this);
            // Firebase gets events at today's counts 2, 4, 6, 8 and 10. Facebook gets only the
            // event at count 2.
            if (todayTimes % 2 == 0 && todayTimes <= 10) {
                firebaseAnalytics.logEvent("uac_today_show_complete_video_"+todayTimes, new Bundle());
            }
            if (todayTimes % 2 == 0 && todayTimes <= 2) {
                logFacebookCustomEvent("uac_today_show_complete_video_"+todayTimes);
            }
            // Lifetime milestones at multiples of 5 up to 50: counts 5, 10, …, 50.
            if (totalTimes % 5 == 0 && totalTimes <= 50) {
                firebaseAnalytics.logEvent("uac_total_show_complete_video_"+totalTimes, new Bundle());
            }
            // The day-1, day-3 and day-7 counters add up only while registration lies within that
            // many days. A view on day 2 increases the day-3 and day-7 counters but not the day-1
            // counter.
            if (isWithinDays(1)) {
                SdkPrefs.setDay1RewardedVideoShowTimes(this, SdkPrefs.getDay1RewardedVideoShowTimes(this) + 1);
                int day1Times = SdkPrefs.getDay1RewardedVideoShowTimes(this);
                if (day1Times % 2 == 0 && day1Times <= 30) {
                    firebaseAnalytics.logEvent("uac_day_1_show_complete_video_"+day1Times, new Bundle());
                }
                if (day1Times == 4 || day1Times == 10) {
                    logFacebookCustomEvent("uac_day_1_show_complete_video_"+day1Times);
                }
            }
            // Firebase gets even counts up to 30. Facebook gets counts 4, 10 and 20.
            if (isWithinDays(3)) {
                SdkPrefs.setDay3RewardedVideoShowTimes(this, SdkPrefs.getDay3RewardedVideoShowTimes(this) + 1);
                int day3Times = SdkPrefs.getDay3RewardedVideoShowTimes(this);
                if (day3Times % 2 == 0 && day3Times <= 30) {
                    firebaseAnalytics.logEvent("uac_day_3_show_complete_video_"+day3Times, new Bundle());
                }
                if (day3Times == 4 || day3Times == 10 || day3Times == 20) {
                    logFacebookCustomEvent("uac_day_3_show_complete_video_"+day3Times);
                }
            }
            // Firebase gets even counts up to 30. Facebook gets counts 10, 20 and 30, the
            // multiples of 10 up to 30.
            if (isWithinDays(7)) {
                SdkPrefs.setDay7RewardedVideoShowTimes(this, SdkPrefs.getDay7RewardedVideoShowTimes(this) + 1);
                int day7Times = SdkPrefs.getDay7RewardedVideoShowTimes(this);
                if (day7Times % 2 == 0 && day7Times <= 30) {
                    firebaseAnalytics.logEvent("uac_day_7_show_complete_video_"+day7Times, new Bundle());
                }
                // With the 30 cap, this gives exactly 10, 20 and 30.
                if (day7Times % 10 == 0 && day7Times <= 30) {
                    logFacebookCustomEvent("uac_day_7_show_complete_video_"+day7Times);
                }
            }
        }
    }

    /**
     * Logs the click to Firebase, and to Facebook as an AdClick with ad_type set. It does nothing
     * when the activity is closing or the home fragment is detached.
     */
    public void onRewardedVideoClick() {
        if (isFinishing() || isDestroyed()) return;
        if (homeFragment == null || !homeFragment.isAdded()) return;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("uac_click_rewarded_video", new Bundle());
        }
        Bundle params = new Bundle();
        params.putString("ad_type", "rewarded_video");
        logFacebookEvent("AdClick", params);
    }

    /**
     * The result comes back in onAddFriendResult.
     */
    public void addFriend(String userId) {
        AddFriendControl.INSTANCE.start(this, retrofit, null, null, userId);
    }

    /**
     * Moves the action bar up by y pixels and the tab bar and its shadow down by the same amount,
     * clamped so the bar stays between fully hidden and fully shown. It returns the bar's visible
     * height. With a 56 px bar at Y 0, y = 20 moves it to -20 and returns 36. y = 80 is clamped to
     * 56, hiding it fully, and returns 0.
     */
    public int scrollActionBar(int y) {
        ViewGroup.MarginLayoutParams actionBarParams = (ViewGroup.MarginLayoutParams) mActionBar.getLayoutParams();
        ViewGroup.MarginLayoutParams tabBarParams = (ViewGroup.MarginLayoutParams) mTabBar.getLayoutParams();
        int actionBarHeight = Math.round(getResources().getDimension(DimenResIds.ACTION_BAR_HEIGHT));
        // Clamp the scroll so the action bar stays between fully hidden and fully shown
        if (mActionBar.getY() - y < -actionBarHeight) {
            y = Math.round(mActionBar.getY() + actionBarHeight);
        } else if (mActionBar.getY() - y > 0) {
            y = Math.round(mActionBar.getY());
        }
        // The tab bar moves opposite to the action bar, so scrolling up hides both at once.
        mActionBar.setY(mActionBar.getY() - y);
        mTabBar.setY(mTabBar.getY() + y);
        mTabBarShadow.setY(mTabBarShadow.getY() + y);
        // Height plus the (zero or negative) Y equals the pixels of the bar still on screen.
        return actionBarHeight + Math.round(mActionBar.getY());
    }

    /**
     * Hides the tab bar while a quiz is running and on full-screen flows such as contest,
     * treasure, spin wheel and question screens. Otherwise it shows the bar.
     */
    public synchronized void updateTabBarVisibility() {
        // A quiz fragment that has no active quiz falls through to the else branch below and shows
        // the tab bar.
        if (getCurrentFragment() instanceof QuizFragment) {
            if (homeFragment.isQuizActive()) {
                hideTabBar();
                return;
            }
        }
        if (getCurrentFragment() instanceof ContestFragment) {
            hideTabBar();
        } else if (getCurrentFragment() instanceof OpenTreasureFragment) {
            hideTabBar();
        } else if (getCurrentFragment() instanceof SpinWheelFragment) {
            hideTabBar();
        } else if (getCurrentFragment() instanceof CombatQuestionFragment) {
            hideTabBar();
        } else if (getCurrentFragment() instanceof SoundQuestionFragment) {
            hideTabBar();
        } else {
            showTabBar();
        }
    }

    /**
     * The index-based treasure lookups need exactly three entries and one of these two app
     * flavours. In any other case they answer "not found".
     */
    public boolean hasValidTreasures() {
        return (treasures != null && treasures.size() == 3 &&
                (SdkPrefs.isLuckyQuizUsApp(this) || SdkPrefs.isQuizAppPackage(this)));
    }

    /**
     * Sends the same event to Firebase and Facebook. An exception from either is logged as one
     * wrapped exception, so analytics never breaks the caller. If Firebase fails first, Facebook
     * is skipped.
     */
    public void logEvent(String event, Bundle params) {
        try {
            initAnalytics();
            firebaseAnalytics.logEvent(event, params);
            facebookLogger.logEvent(event, params);
        } catch (Exception e) {
            ViewUtils.logException(new Exception(" FacebookAndFirebaseLog. " + e.getMessage()));
        }
    }

    /**
     * Facebook-only version of logEvent. It handles failures the same way.
     */
    public void logFacebookEvent(String event, Bundle params) {
        try {
            initAnalytics();
            facebookLogger.logEvent(event, params);
        } catch (Exception e) {
            ViewUtils.logException(new Exception(" FacebookLog. " + e.getMessage()));
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_DOCUMENT is added to the send intent that the chooser wraps.
     */
    public void shareText(String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * Shows the reward dialog for the app flavour. The quiz package needs at least one refill
     * chance left. Other packages skip that check, but only the lucky US flavour has a dialog. So
     * a quiz package with 0 chances gets the toast, and a flavour that is neither gets nothing.
     */
    public void showQuizRewardDialog() {
        // Read as: refill chances above 0, or any package other than the quiz package.
        if (SdkPrefs.getRemainRefillChancesCount(this) > 0 || !SdkPrefs.isQuizAppPackage(this)) {
            if (SdkPrefs.isQuizAppPackage(this)) {
                CashOutDialog.createQuizRewardDialog(this, homeFragment).show();
            } else if (SdkPrefs.isLuckyQuizUsApp(this)) {
                CashOutDialog.createRewardDialog(this, homeFragment).show();
            }
        } else {
            Toast.makeText(this, ResourceIds.NO_REFILL_CHANCES, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Retrofit client for the current baseUrl. changeServer may replace it on a worker thread
     * after a server switch.
     */
    public retrofit2.Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Saves the theme and recolours the quiz and individual tabs at once. The selected tab gets
     * the text colour. The index must be valid for themes, and picking the current theme does
     * nothing.
     */
    public void switchTheme(int i) {
        if (SdkPrefs.getSelectedThemeId(this) == i) return;
        SdkPrefs.setSelectedThemeId(this, i);
        ThemeColors theme = themes.get(i);
        // Index 3 of the theme's colour array is the fourth value passed to ThemeColors in
        // setupThemes, loaded here as the individual tab icon.
        Picasso.get().load(theme.getColors()[3]).fit().into(mIndividualTabIcon);
        mQuizTab.setBackgroundColor(theme.getAccentColor());
        mIndividualTab.setBackgroundColor(theme.getAccentColor());
        if (currentTab == 3) {
            mIndividualTab.setBackgroundColor(theme.getTextColor());
        }
        if (currentTab == 6) {
            mQuizTab.setBackgroundColor(theme.getTextColor());
        }
        if (individualFragment != null) {
            individualFragment.setStyleIndex(theme.getStyleIndex());
        }
    }

    /**
     * Tab code 6. startMainFlow and onLayoutReady both call this, and the second call does nothing
     * because of the same-tab check in selectTab.
     */
    public void selectQuizTab() {
        selectTab(6);
    }

    public void selectCombatTab() {
        selectTab(8);
    }

}
