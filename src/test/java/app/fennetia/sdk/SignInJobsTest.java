/*
 * Drives MainPageV4Activity under Robolectric against a StubServer and checks which endpoints each
 * start path calls and what the player sees afterwards. Most tests go through AppStart.launch,
 * which lets a callback prepare the server, starts the activity and waits for it. start.sent(path)
 * returns the parameter maps the server received on that path, so the assertions count calls per
 * endpoint and read their fields. Tests that need the splash to stay visible, or an activity that
 * finishes in onCreate, build the activity themselves through open(...) or a bare controller.
 * SdkPrefs is the shared state: tests write credentials before a start and read back what the app
 * stored, and every test stops its server in finally.
 */
package app.fennetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ImageView;

import app.fennetia.sdk.fragment.CombatFragment;
import app.fennetia.sdk.fragment.GemStoreFragment;
import app.fennetia.sdk.fragment.IndividualPageV4Fragment;
import app.fennetia.sdk.fragment.QuizFragment;
import app.fennetia.sdk.fragment.RankingFragment;
import app.fennetia.sdk.result.GetServerListResult;
import app.fennetia.stubserver.Game;
import app.fennetia.stubserver.StubServer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Start, sign-in, server selection, announcements, navigation and the SDK facade, as a player meets them. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * The Robolectric application; passing it to SdkPrefs reads and writes the same preferences
     * the activity uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher activity against the stand-in, without waiting for the splash to go (AppStart.launch waits). */
    private MainPageV4Activity open(StubServer server) throws Exception {
        // A plain launcher intent with no caller, so getCallingPackage sees null, as for a normal
        // launch from the home screen.
        return open(server, new Intent(app, MainPageV4Activity.class), null);
    }

    /** As open(server), with this intent, started for a result by the caller package (null: by none). */
    private MainPageV4Activity open(StubServer server, Intent intent, String caller) throws Exception {
        // Registers every provider this package declares under its authority, so the activity's
        // content resolver finds them once setup() runs.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        // Written before the controller is built, so the settings are already in place when
        // setup() drives the activity through its lifecycle.
        server.writeSettings(app);
        ActivityController<MainPageV4Activity> controller = Robolectric.buildActivity(MainPageV4Activity.class, intent);
        // Set on the shadow before setup(), so any check of the calling package during onCreate
        // already sees it.
        shadowOf(controller.get()).setCallingPackage(caller);
        // setup() runs the lifecycle up to resumed and returns without waiting for network
        // replies; callers poll or idle for those themselves.
        return controller.setup().get();
    }

    /** This app signed with key 0102, and the app caller installed, signed with key. */
    private void signed(String caller, String key) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Overwrites the signatures in the package info the shadow manager hands out for this
        // package; tests pass the same key for a trusted caller and another key for a foreign one.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0102")};
        PackageInfo p = new PackageInfo();
        p.packageName = caller;
        p.signatures = new Signature[] {new Signature(key)};
        // Installing the caller makes a signature lookup by its package name succeed, so the
        // activity can compare it with this app's signature.
        pm.installPackage(p);
    }

    private Intent gameCenterCall() {
        // A game centre request carrying a token, an app instance id and a Twitter id and token;
        // with a caller signed by the same key these values end up in SdkPrefs.
        return new Intent(app, MainPageV4Activity.class).putExtra("GameCenterCall", "gc-token")
                .putExtra("gc_app_instance_id", "instance-9").putExtra("twitter_id", "tw-9").putExtra("twitter_token", "tw-t");
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        // The 500 ms idle lets the fragment transaction and the tab icon change settle before the
        // caller asserts.
        activity.findViewById(id).performClick();
        AppStart.idle(500);
    }

    @Test
    public void newPlayerRegistersAndConnectsTheGameCentre() throws Exception {
        AppStart start = AppStart.launch();
        try {
            // With no stored credentials, the app registers exactly once and then connects the
            // game centre.
            assertEquals(1, start.sent("user/register_v4").size());
            List<Map<String, String>> connect = start.sent("giveaways_center/connect_game");
            assertEquals(1, connect.size());
            // The expected values come from SdkPrefs after the start, because registration creates
            // the credentials and the test cannot know them beforehand.
            assertEquals(SdkPrefs.getUsername(app), connect.get(0).get("username"));
            assertEquals(SdkPrefs.getPassword(app), connect.get(0).get("password"));
            // login_landscape is the splash: GONE means the sign-in completed and the main screen
            // took over.
            assertEquals(View.GONE, start.activity.findViewById(R.id.login_landscape).getVisibility());
            assertTrue(start.activity.getCurrentFragment() instanceof QuizFragment);
            // The first start's dialogs (the promotion code's) take the dialog theme's minimum width, not their widest fixed child's.
            assertFalse(AppStart.showingDialogs().isEmpty());
            for (Dialog d : AppStart.showingDialogs()) {
                // Each open dialog must span more than 90% of the activity window's width.
                assertTrue(d.getWindow().getDecorView().getWidth() > 0.9 * start.activity.getWindow().getDecorView().getWidth());
            }
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void returningPlayerLogsInWithStoredCredentials() throws Exception {
        AppStart start = AppStart.launch(AppStart::storedPlayer);
        try {
            // Stored credentials mean a login instead of a registration.
            assertTrue(start.sent("user/register_v4").isEmpty());
            List<Map<String, String>> login = start.sent("user/login_v4");
            assertEquals(1, login.size());
            assertEquals(SdkPrefs.getUsername(app), login.get(0).get("username"));
            assertEquals(View.GONE, start.activity.findViewById(R.id.login_landscape).getVisibility());
            // The home screen shows the stored player's gem count as the server holds it, 5 here.
            assertTrue(start.visibleTexts().contains(app.getString(R.string.quiz_home_gems, 5)));
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void facebookThenTwitterPlayerLogsInWithTheirTokens() throws Exception {
        AppStart start = AppStart.launch(server -> {
            // The callback first has the server process a Facebook login so the account exists,
            // then gives it 321 coins, so the coin text on the home screen can only come from that
            // account.
            server.game.handle("user/facebook_login_v4", Map.of("facebook_id", "fb-1", "facebook_token", "fb-token"), null);
            for (Game.User u : server.game.users.values()) if ("fb-1".equals(u.facebookId)) u.coin = 321;
            SdkPrefs.setFacebookId(app, "fb-1");
            SdkPrefs.setFacebookToken(app, "fb-token");
        });
        try {
            List<Map<String, String>> fb = start.sent("user/facebook_login_v4");
            assertEquals(1, fb.size());
            assertEquals("fb-token", fb.get(0).get("facebook_token"));
            assertTrue(start.sent("user/login_v4").isEmpty() && start.sent("user/register_v4").isEmpty());
            assertEquals(View.GONE, start.activity.findViewById(R.id.login_landscape).getVisibility());
            // Start-up dialogs are closed first so the texts read next come from the home screen.
            AppStart.closeDialogs();
            List<String> texts = start.visibleTexts();
            assertTrue(texts.toString(), texts.contains(app.getString(R.string.quiz_home_coins, 321)) && texts.contains("Warm-up"));
        } finally {
            // The first activity is taken all the way down before the second start, so only one
            // activity reacts to the next launch.
            start.controller.pause().stop().destroy();
            start.server.stop();
        }
        // A player signed in with Twitter alone.
        SdkPrefs.setFacebookId(app, null);
        // With the Facebook id, username and password cleared, only the Twitter credentials
        // remain, so the app has to pick the Twitter login.
        SdkPrefs.setUsername(app, null);
        SdkPrefs.setPassword(app, null);
        SdkPrefs.setTwitterId(app, "tw-1");
        SdkPrefs.setTwitterToken(app, "tw-token");
        start = AppStart.launch();
        try {
            List<Map<String, String>> tw = start.sent("user/twitter_login_v4");
            assertEquals(1, tw.size());
            assertEquals("tw-1", tw.get(0).get("twitter_id"));
            assertEquals("tw-token", tw.get(0).get("twitter_token"));
            // A Twitter login must replace both the password login and the registration.
            assertTrue(start.sent("user/login_v4").isEmpty() && start.sent("user/register_v4").isEmpty());
            assertEquals(View.GONE, start.activity.findViewById(R.id.login_landscape).getVisibility());
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void refusedLoginShowsLoginFailedAndTheSplashStays() throws Exception {
        StubServer server = StubServer.start();
        try {
            // Credentials the server does not know, so it refuses the login.
            SdkPrefs.setUsername(app, "nobody");
            SdkPrefs.setPassword(app, "wrong");
            MainPageV4Activity activity = open(server);
            // Polls for up to 100 × 100 ms until the login request arrives, then idles another 2 s
            // for the reply and the toast.
            for (int i = 0; i < 100 && AppStart.sent(server, "user/login_v4").isEmpty(); i++) AppStart.idle(100);
            AppStart.idle(2000);
            assertTrue(ShadowToast.showedToast(app.getString(R.string.login_failed)));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.login_landscape).getVisibility());
            // A refused login must not fall back to registering a new account.
            assertTrue(AppStart.sent(server, "user/register_v4").isEmpty());
        } finally {
            server.stop();
        }
    }

    /** The stand-in's server list names its own path country/ for the default country: the country's server. */
    private static void countryServer(StubServer server) {
        // Maps the server list's default country to the path prefix "country/", so every request
        // after the switch lands on a path starting with "country/" and sent() can tell the two
        // servers apart.
        server.game.data.getAsJsonObject("base_urls").addProperty(server.game.data.get("default_country").getAsString(), "country/");
    }

    @Test
    public void serverListSwitchesAReturningPlayerToTheCountrysServerAndSignsInThere() throws Exception {
        AppStart start = AppStart.launch(server -> {
            AppStart.storedPlayer(server);
            countryServer(server);
        });
        try {
            // The switch stores the root URL plus "country/" as the server URL in SdkPrefs.
            assertEquals(start.server.url() + "country/", SdkPrefs.getServerUrl(app));
            assertEquals(1, start.sent("user/login_v4").size());
            // One login at the first server and then one at the country's server after the switch.
            assertEquals(1, start.sent("country/user/login_v4").size());
            assertEquals(1, start.sent("server_list.json").size());
            // The server list is fetched once, from the first server only.
            assertTrue(start.sent("country/server_list.json").isEmpty());
            assertEquals(View.GONE, start.activity.findViewById(R.id.login_landscape).getVisibility());
            // The app now talks to the new server: the resume's gem refresh goes there.
            int gems = start.sent("country/giveaways_center/get_gems_num").size();
            start.controller.pause().resume();
            AppStart.idle(1000);
            assertEquals(gems + 1, start.sent("country/giveaways_center/get_gems_num").size());
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void newDeviceRegistersThenSignsInOnceAtTheCountrysServerAndStartsThereNextTime() throws Exception {
        AppStart start = AppStart.launch(SignInJobsTest::countryServer);
        try {
            // A new device registers at the first server and then signs in at the country's server
            // without registering there a second time.
            assertEquals(1, start.sent("user/register_v4").size());
            assertEquals(1, start.sent("country/user/login_v4").size());
            assertTrue(start.sent("country/user/register_v4").isEmpty());
            assertEquals(View.GONE, start.activity.findViewById(R.id.login_landscape).getVisibility());
            assertTrue(start.activity.getCurrentFragment() instanceof QuizFragment);
            AppStart.closeDialogs();
            assertTrue(start.visibleTexts().toString(), start.visibleTexts().contains("Warm-up"));
            start.controller.pause().stop().destroy();
            // A second start in a new activity, on the preferences the first start left behind.
            MainPageV4Activity next = Robolectric.buildActivity(MainPageV4Activity.class, new Intent(app, MainPageV4Activity.class)).setup().get();
            // Polls for up to 10 s until the splash goes.
            for (int i = 0; i < 100 && next.findViewById(R.id.login_landscape).getVisibility() == View.VISIBLE; i++) AppStart.idle(100);
            assertEquals(View.GONE, next.findViewById(R.id.login_landscape).getVisibility());
            // Two country logins: one from each start, so the second start went straight to the
            // stored country server.
            assertEquals(2, start.sent("country/user/login_v4").size());
            assertTrue(start.sent("user/login_v4").isEmpty());
            // Still the single registration from the first start.
            assertEquals(1, start.sent("user/register_v4").size());
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void countryChoiceKeepsAStoredCodeElseTheDeviceCountryElseTheListDefault() {
        // Single-quoted JSON, which Gson's lenient string parsing accepts; the %s slot receives
        // the device's country in the first list and ZZ in the second, beside a listed JP that is
        // also the default.
        String list = "{'list': [{'country_code': 'JP', 'base_url': 'http://jp/'}, {'country_code': '%s', 'base_url': 'http://here/'}],"
                + " 'default': 'JP'}";
        String device = java.util.Locale.getDefault().getCountry();
        GetServerListResult listed = new Gson().fromJson(String.format(list, device.toUpperCase()), GetServerListResult.class);
        // When the device country is listed, the device's code is chosen.
        assertEquals(device.toUpperCase(), FenneTiaSdk.resolveCountryBaseUrl(app, listed));
        // The code the choice stored in SdkPrefs maps to that entry's base_url in the map built
        // from the list.
        assertEquals("http://here/", FenneTiaSdk.buildCountryUrlMap(listed).get(SdkPrefs.getCountryCode(app)));
        GetServerListResult unlisted = new Gson().fromJson(String.format(list, "ZZ"), GetServerListResult.class);
        // The device country is not in this list, but the code stored by the previous call is
        // kept.
        assertEquals(device.toUpperCase(), FenneTiaSdk.resolveCountryBaseUrl(app, unlisted));
        SdkPrefs.setCountryCode(app, null);
        // With no stored code and the device country not listed, the list's default JP is chosen
        // and stored.
        assertEquals("JP", FenneTiaSdk.resolveCountryBaseUrl(app, unlisted));
        assertEquals("JP", SdkPrefs.getCountryCode(app));
    }

    private static AppStart launchWith(String update, int belowVersion, boolean announcement) throws Exception {
        return AppStart.launch(server -> {
            // Sets update.<key> to a version bound; tests pass the installed version code + 1, so
            // the installed version is below it and the prompt appears, or 0, so no prompt
            // appears.
            server.game.data.getAsJsonObject("update").addProperty(update, belowVersion);
            if (announcement) {
                JsonObject a = new JsonObject();
                a.addProperty("image", "news");
                a.addProperty("accept_text", "Read the news");
                // Both button text colours are set to the same value and, on the next line, both
                // background colours, so the announcement dialog has all of its colour fields.
                for (String k : new String[] {"accept_text_color", "cancel_text_color"}) a.addProperty(k, "#FFFFFF");
                for (String k : new String[] {"accept_background_color", "cancel_background_color"}) a.addProperty(k, "#3F51B5");
                server.game.data.add("announcement", a);
            }
        });
    }

    private static Dialog showing(String text) {
        // Returns the first showing dialog whose view tree contains the text, or null when none
        // does.
        for (Dialog d : AppStart.showingDialogs()) if (AppStart.find(d.getWindow().getDecorView(), text) != null) return d;
        return null;
    }

    @Test
    public void forcedUpdateShowsTheUpdateRequiredDialogOnly() throws Exception {
        // A forced update with an announcement also set up.
        AppStart start = launchWith("forced_below_version", ViewUtils.getVersionCode() + 1, true);
        try {
            Dialog update = showing(app.getString(R.string.update_required_title));
            assertNotNull(start.visibleTexts().toString(), update);
            // The announcement stays hidden while the forced update dialog is up.
            assertFalse(start.visibleTexts().contains("Read the news"));
            update.onBackPressed();
            // Back does not dismiss a forced update.
            assertTrue(update.isShowing());
            update.findViewById(R.id.confirm_button).performClick();
            AppStart.idle(300);
            // Confirming opens the update message while the update dialog stays up, so the player
            // cannot get past it.
            assertNotNull(showing(app.getString(R.string.commonlib_update_message)));
            assertTrue(update.isShowing());
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void optionalUpdateLaterShowsTheAnnouncement() throws Exception {
        // An optional update, again with an announcement set up.
        AppStart start = launchWith("optional_below_version", ViewUtils.getVersionCode() + 1, true);
        try {
            Dialog update = showing(app.getString(R.string.update_available_title));
            assertNotNull(start.visibleTexts().toString(), update);
            assertFalse(start.visibleTexts().contains("Read the news"));
            // Choosing "later" closes the update prompt, and only after that does the announcement
            // appear.
            AppStart.find(update.getWindow().getDecorView(), app.getString(R.string.update_later)).performClick();
            AppStart.idle(1500);
            assertFalse(update.isShowing());
            Dialog news = showing("Read the news");
            assertNotNull(start.visibleTexts().toString(), news);
            List<Map<String, String>> asked = start.sent("announcement");
            // The announcement request carries the app's own version code.
            assertEquals(String.valueOf(ViewUtils.getVersionCode()), asked.get(0).get("version_code"));
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void announcementAloneShowsItsDialogWhichAcceptCloses() throws Exception {
        // A bound of 0: no installed version is below it, so there is no update prompt and only
        // the announcement shows.
        AppStart start = launchWith("optional_below_version", 0, true);
        try {
            Dialog news = showing("Read the news");
            assertNotNull(start.visibleTexts().toString(), news);
            AppStart.find(news.getWindow().getDecorView(), "Read the news").performClick();
            AppStart.idle(300);
            assertFalse(news.isShowing());
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void gameCenterCallHandsBackThisAppsCredentialsAndTakesTheCallers() throws Exception {
        SdkPrefs.setUsername(app, "mine");
        SdkPrefs.setPassword(app, "my-pass");
        // The caller is signed with the same key as this app.
        signed("com.example.gamecentre", "0102");
        ActivityController<MainPageV4Activity> controller = Robolectric.buildActivity(MainPageV4Activity.class, gameCenterCall());
        shadowOf(controller.get()).setCallingPackage("com.example.gamecentre");
        // Android runs no onStart/onResume for an activity that finishes in onCreate.
        MainPageV4Activity activity = controller.create().get();
        // The activity finishes at once with RESULT_OK, handing back this app's username and
        // password.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent back = shadowOf(activity).getResultIntent();
        assertEquals("mine", back.getStringExtra("username"));
        assertEquals("my-pass", back.getStringExtra("password"));
        // The caller's token, instance id and Twitter credentials are stored here, while this
        // app's own username is kept.
        assertEquals("gc-token", SdkPrefs.getToken(app));
        assertEquals("instance-9", SdkPrefs.getAppInstanceId(app));
        assertEquals("tw-9", SdkPrefs.getTwitterId(app));
        assertEquals("tw-t", SdkPrefs.getTwitterToken(app));
        assertEquals("mine", SdkPrefs.getUsername(app));
        // The main layout was never inflated, so the splash view cannot be found.
        assertNull(activity.findViewById(R.id.login_landscape));
    }

    @Test
    public void gameCenterCallFromAnAppSignedOtherwiseStartsTheAppAndNeitherGetsNorSetsCredentials() throws Exception {
        SdkPrefs.setUsername(app, "mine");
        SdkPrefs.setPassword(app, "my-pass");
        // The caller is signed with a key other than this app's.
        signed("com.example.other", "0a0b");
        StubServer server = StubServer.start();
        try {
            MainPageV4Activity activity = open(server, gameCenterCall(), "com.example.other");
            // The call is treated as a normal start: no finish, no result, and the main layout is
            // shown.
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getResultIntent());
            assertNotNull(activity.findViewById(R.id.login_landscape));
            assertEquals("mine", SdkPrefs.getUsername(app));
            // None of the intent's Twitter or token extras reach SdkPrefs, and the username stays
            // this app's own.
            assertFalse(SdkPrefs.hasTwitterLogin(app));
            assertEquals("", SdkPrefs.getToken(app));
        } finally {
            server.stop();
        }
    }

    @Test
    public void tabsSwitchTheirFragmentsAndIcons() throws Exception {
        // Opens the gem store on the server so that its tab is shown.
        AppStart start = AppStart.launch(server -> server.game.data.getAsJsonObject("gems_store").addProperty("open", true));
        try {
            MainPageV4Activity a = start.activity;
            ImageView quizIcon = a.findViewById(R.id.quiz_full_tab), profileIcon = a.findViewById(R.id.individual_tab_icon);
            // Icons are compared by the drawable resource they were created from: the selected
            // icon while on its tab, the plain one after leaving it.
            assertEquals(DrawableIds.TAB_QUIZ_SELECTED, shadowOf(quizIcon.getDrawable()).getCreatedFromResId());
            click(a, R.id.ranking_tab);
            // Fragments are shown and hidden rather than replaced, so the previous tab's fragment
            // still exists but is not visible.
            assertTrue(a.getCurrentFragment() instanceof RankingFragment && a.rankingFragment.isVisible() && !a.homeFragment.isVisible());
            assertEquals(DrawableIds.TAB_QUIZ, shadowOf(quizIcon.getDrawable()).getCreatedFromResId());
            click(a, R.id.combat_tab);
            assertTrue(a.getCurrentFragment() instanceof CombatFragment && a.combatFragment.isVisible() && !a.rankingFragment.isVisible());
            click(a, R.id.individual_tab);
            assertTrue(a.getCurrentFragment() instanceof IndividualPageV4Fragment && a.individualFragment.isVisible());
            assertEquals(DrawableIds.TAB_INDIVIDUAL_SELECTED, shadowOf(profileIcon.getDrawable()).getCreatedFromResId());
            // The gem store tab is visible only because the callback opened the store.
            assertEquals(View.VISIBLE, a.findViewById(R.id.gem_store_tab).getVisibility());
            click(a, R.id.gem_store_tab);
            assertTrue(a.getCurrentFragment() instanceof GemStoreFragment && a.gemStoreFragment.isVisible());
            assertEquals(DrawableIds.TAB_INDIVIDUAL, shadowOf(profileIcon.getDrawable()).getCreatedFromResId());
            click(a, R.id.quiz_tab);
            assertTrue(a.getCurrentFragment() instanceof QuizFragment && a.homeFragment.isVisible() && !a.gemStoreFragment.isVisible());
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void theBackArrowPopsPushedPagesAndBackTwiceAtTheRootCloses() throws Exception {
        AppStart start = AppStart.launch();
        try {
            MainPageV4Activity a = start.activity;
            AppStart.closeDialogs();
            // Opening the contest history pushes a page over the quiz home page.
            AppStart.find(a.getWindow().getDecorView(), app.getString(R.string.quiz_home_contest_history)).performClick();
            AppStart.idle(500);
            assertFalse(a.getCurrentFragment() instanceof QuizFragment);
            View arrow = a.findViewById(R.id.back_button);
            assertEquals(View.VISIBLE, arrow.getVisibility());
            AppStart.click(arrow);
            AppStart.idle(300);
            assertTrue(a.getCurrentFragment() instanceof QuizFragment && a.homeFragment.isVisible());
            // At the root page the back arrow is hidden again.
            assertEquals(View.GONE, arrow.getVisibility());
            a.onBackPressed();
            // At the root, the first back press only shows a toast, and a second one finishes the
            // activity.
            assertEquals(app.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            a.onBackPressed();
            assertTrue(a.isFinishing());
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void resumeRefreshesTheGemCount() throws Exception {
        AppStart start = AppStart.launch();
        try {
            int before = start.sent("giveaways_center/get_gems_num").size();
            // Changes the gems on the server after the start, so only a refresh on resume can
            // bring 42 to the screen.
            for (Game.User u : start.server.game.users.values()) if (!u.bot) u.gem = 42;
            start.controller.pause().resume();
            AppStart.idle(1500);
            // Exactly one more gem count request caused by pause and resume.
            assertEquals(before + 1, start.sent("giveaways_center/get_gems_num").size());
            assertTrue(start.visibleTexts().toString(), start.visibleTexts().contains(app.getString(R.string.quiz_home_gems, 42)));
        } finally {
            start.server.stop();
        }
    }

    @Test
    public void hostAppInitializesTheSdkAndOpensTheMainPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ready = new boolean[1];
        // The callback flips ready[0], and the assertion right after shows it has run by the time
        // initialize returns.
        FenneTiaSdk.initialize(host, false, true, "banner-unit", () -> ready[0] = true, null, "unit-a,unit-b", 7);
        assertTrue(ready[0]);
        assertTrue(SdkPrefs.isInitialized(host) && SdkPrefs.isMarkAsTester(host));
        assertEquals(FenneTiaSdk.SERVER_LIST_URL, SdkPrefs.getServerListUrl(host));
        // After initialization, the main page is started for a result with MAIN_REQUEST_CODE, so
        // the host gets control back when it closes.
        FenneTiaSdk.openMainPageIfInitialized(host);
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MainPageV4Activity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(FenneTiaSdk.MAIN_REQUEST_CODE, opened.requestCode);
    }
}
