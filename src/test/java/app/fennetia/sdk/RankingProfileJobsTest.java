/*
 * Robolectric tests that launch the app against a StubServer, tap through the Ranking, Profile and
 * gem store tabs, and check both the views and the requests the server received. Each test gets an
 * AppStart from AppStart.launch, optionally seeding the server's Game data first, and stops the
 * server in a finally block. The helpers all wait with AppStart.idle after acting, so that
 * requests, responses and view updates have run before the next assertion. Requests are read back
 * through s.sent (every call to an endpoint) or s.last (the latest one), as maps of form fields.
 */
package app.fennetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fennetia.sdk.fragment.CombatQuestionFragment;
import app.fennetia.stubserver.Game;
import app.fennetia.stubserver.StubServer;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Ranking tab, Profile tab (basic information, themes, Twitter) and the gem store tab, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class RankingProfileJobsTest {

    /** A player's tap, a moment after the last one (the app ignores taps within 600 ms of each other). */
    private static void tap(View v) throws InterruptedException {
        assertTrue(AppStart.click(v));
        // Waiting 1500 ms is well past the 600 ms tap gap, so two taps in a row are never merged,
        // and it lets the request fired by the tap get its response.
        AppStart.idle(1500);
    }

    /** Opens the Ranking tab and returns its class tabs (level, combat). */
    private static TabLayout openRanking(AppStart s) throws InterruptedException {
        tap(s.activity.findViewById(R.id.ranking_tab));
        // Read from rankingFragment after the tap, because the fragment's view only exists once
        // the tab has been shown.
        return s.activity.rankingFragment.getView().findViewById(R.id.tab_layout_ranking_class);
    }

    private static TabLayout timeTabs(AppStart s) {
        return s.activity.rankingFragment.getView().findViewById(R.id.tab_layout_time_range);
    }

    /** The ranking page whose title is the given period. */
    private static View page(AppStart s, String title) {
        // Pages are matched by their title text rather than by index, since the pager's child
        // order need not follow the tab order.
        ViewPager pager = s.activity.rankingFragment.getView().findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (((TextView) p.findViewById(R.id.text_view_title)).getText().toString().equals(title)) return p;
        }
        // Failing here names the missing period, which is clearer than a null pointer in the
        // caller.
        throw new AssertionError("no page " + title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void select(TabLayout tabs, int position) throws InterruptedException {
        tabs.getTabAt(position).select();
        // Selecting a tab triggers a leaderboard request, so the same wait as a tap is needed
        // before reading the result.
        AppStart.idle(1500);
    }

    private static void addPlayer(StubServer server, int uid, String nickname, int levelScore) {
        Game.User p = new Game.User();
        // Bot players with a levelScore are enough to place extra rows in the stub server's
        // leaderboard; the code "BOT" + uid keeps each code unique per uid.
        p.bot = true;
        p.uid = uid;
        p.code = "BOT" + uid;
        p.nickname = nickname;
        p.levelScore = levelScore;
        server.game.users.put(uid, p);
    }

    @Test
    public void rankingShowsEachPeriodTopThreeOwnRankAndChallengesTheHigherRankedPlayer() throws Exception {
        // Scores 5 and 3 put the two added players below the two players the stub already holds,
        // giving the four rows checked below.
        AppStart s = AppStart.launch(server -> {
            addPlayer(server, 9003, "Kai", 5);
            addPlayer(server, 9004, "Ota", 3);
        });
        try {
            View hint = s.activity.findViewById(R.id.iv_ranking_tab_red_circle_hint);
            // The red hint is visible from launch, before the Ranking tab is ever opened.
            assertEquals(View.VISIBLE, hint.getVisibility());
            TabLayout classes = openRanking(s);
            // The red hint stays until the combat ranking is seen.
            assertEquals(View.VISIBLE, hint.getVisibility());
            View today = page(s, "Today");
            RecyclerView rows = today.findViewById(R.id.recycler_view_ranking);
            String[] names = {"Mika", "Ren", "Kai", "Ota"};
            // Rows are read by child index, so the first four must be laid out; the tall test
            // screen (h1000dp) keeps them all on screen.
            for (int i = 0; i < 4; i++) {
                View row = rows.getChildAt(i);
                assertEquals(names[i], text(row, R.id.ui_nickname));
                // The top three are marked by a rank picture, the others by their number.
                assertEquals(i < 3, row.findViewById(R.id.ui_rank_image) != null);
            }
            // The fourth row shows its rank as text, 4, because it falls outside the top three
            // that get a picture.
            assertEquals("4", text(rows.getChildAt(3), R.id.ui_rank));
            // The current guest has no rank in this leaderboard, shown as "-".
            assertEquals("-", text(today, R.id.text_view_current_user_rank));
            assertEquals("Guest1 (you)", text(today, R.id.text_view_current_user_nickname));
            // Only the prefix is checked, because the time itself changes on every run.
            assertTrue(text(today, R.id.text_view_last_update_time).startsWith("Last updated: 20"));

            TabLayout periods = timeTabs(s);
            // Visiting periods 1 to 3 and back to 0 makes each page request its own leaderboard
            // type; order is not checked, only that all four types were asked for.
            for (int p = 1; p < 4; p++) select(periods, p);
            select(periods, 0);
            List<String> types = new ArrayList<>();
            for (Map<String, String> f : s.sent("quiz/get_leaderboard")) types.add(f.get("leaderboard_type"));
            assertTrue(types.toString(), types.containsAll(List.of("0", "1", "10", "11")));

            select(classes, 1);
            // The second class tab sends leaderboard_class 1, and seeing it is what clears the red
            // hint.
            assertEquals("1", s.last("quiz/get_leaderboard").get("leaderboard_class"));
            assertEquals(View.GONE, hint.getVisibility());
            assertEquals("Ren", text(today, R.id.text_view_higher_ranked_user_nickname));
            tap(today.findViewById(R.id.layout_higher_ranked_user));
            assertTrue(s.activity.getCurrentFragment() instanceof CombatQuestionFragment);
            // Tapping the higher-ranked row challenges that player directly, with no dialog, and
            // the combat opens on its first question.
            assertEquals("9002", s.last("quiz/start_combat").get("friend_id"));
            assertTrue(s.visibleTexts().contains("How many days are there in a week?"));
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void rankedPlayerSeesOwnRankAndNoHigherRowEmptyPeriodSaysNoDataFailedLoadSaysOops() throws Exception {
        AppStart s = AppStart.launch();
        try {
            // A score of 30 lifts the guest to rank 1, so there is nobody above them and the
            // higher-ranked row is hidden rather than removed, keeping the layout's space.
            s.server.game.users.get(1).levelScore = 30;
            openRanking(s);
            View today = page(s, "Today");
            assertEquals("1", text(today, R.id.text_view_current_user_rank));
            assertEquals(View.INVISIBLE, today.findViewById(R.id.layout_higher_ranked_user).getVisibility());

            select(timeTabs(s), 1);
            // Period 1 comes back with no rows, which the page reports as text instead of an empty
            // list.
            assertTrue(s.visibleTexts().contains("No data available yet."));

            // Stopping the server makes the next leaderboard request fail, so the last-week page
            // shows its error message.
            s.server.stop();
            select(timeTabs(s), 3);
            assertEquals("Oops! Could not load the ranking.", text(page(s, "Last week"), R.id.ui_message));
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void rowChallengeButtonAsksThenStartsACombat() throws Exception {
        AppStart s = AppStart.launch();
        try {
            TabLayout classes = openRanking(s);
            View today = page(s, "Today");
            select(classes, 1);
            RecyclerView rows = today.findViewById(R.id.recycler_view_ranking);
            // Unlike the higher-ranked row, a row's own challenge button first asks for
            // confirmation.
            tap(rows.getChildAt(0).findViewById(R.id.ui_challenge_button));
            assertTrue(s.visibleTexts().contains("Challenge Mika to a combat?"));
            ((AlertDialog) AppStart.topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button is clicked directly rather than through tap, since the click was
            // already asserted; the wait lets the combat request finish.
            AppStart.idle(1500);
            // The first row's player is challenged, whose id the server reports as 9001.
            assertEquals("9001", s.last("quiz/start_combat").get("friend_id"));
            assertTrue(s.activity.getCurrentFragment() instanceof CombatQuestionFragment);
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void profileLoadsAndCountsAsSeenForTheNewUserLogOnlyOnceOpened() throws Exception {
        AppStart s = AppStart.launch();
        try {
            // Nothing about the profile is fetched at launch; both requests wait until the tab is
            // opened.
            assertTrue(s.sent("user/get_basic_information_v2").isEmpty() && s.sent("user/get_available_themes").isEmpty());
            assertFalse(SdkPrefs.hasViewedIndividualFragmentOfNewUserLog(s.activity));
            tap(s.activity.findViewById(R.id.individual_tab));
            // One tap sends each profile request exactly once.
            assertEquals(1, s.sent("user/get_basic_information_v2").size());
            assertEquals(1, s.sent("user/get_available_themes").size());
            // Taking the activity through pause, stop and destroy is what logs the new_user_quit
            // event.
            s.controller.pause().stop().destroy();
            Bundle quit = null;
            // The last new_user_quit event wins if more than one was logged.
            for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance(s.activity).getEvents()) if (e.first.equals("new_user_quit")) quit = e.second;
            // view_individual is 1 because the profile was opened during this session.
            assertEquals(1, quit.getInt("view_individual"));
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void profileAnsweredWithNotFoundStillEndsItsLoading() throws Exception {
        // The stub answers the profile request with HTTP 404 instead of data.
        AppStart s = AppStart.launch(server -> server.httpStatus.put("user/get_basic_information_v2", 404));
        try {
            tap(s.activity.findViewById(R.id.individual_tab));
            assertEquals(1, s.sent("user/get_basic_information_v2").size());
            // The progress view is gone even though the load failed, so the screen does not stay
            // stuck loading.
            assertEquals(View.GONE, s.activity.individualFragment.getView().findViewById(R.id.individual_progress).getVisibility());
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void profileShowsBasicInformationAndSavesItsEdits() throws Exception {
        AppStart s = AppStart.launch();
        try {
            tap(s.activity.findViewById(R.id.individual_tab));
            View profile = s.activity.individualFragment.getView();
            assertTrue(s.visibleTexts().containsAll(List.of("Your ID: FT100001", "Guest1")));
            ((EditText) profile.findViewById(R.id.individual_nickname)).setText("Nova");
            // Choosing female is sent as gender 2 in the request checked below.
            profile.findViewById(R.id.individual_gender_female).performClick();
            ((EditText) profile.findViewById(R.id.individual_age)).setText("27");
            tap(profile.findViewById(R.id.individual_save));
            Map<String, String> r = s.last("user/set_basic_information");
            assertEquals("Nova", r.get("nickname"));
            assertEquals("2", r.get("gender"));
            assertEquals("27", r.get("age"));
            assertEquals("Your profile has been saved.", ShadowToast.getTextOfLatestToast());
            // The server's own record changes too, not just the form, and the screen then shows
            // the saved values.
            assertEquals("Nova", s.server.game.users.get(1).nickname);
            assertTrue(s.visibleTexts().containsAll(List.of("Nova", "27")));
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void emptyOrTakenNicknameIsRefusedWithItsDialog() throws Exception {
        AppStart s = AppStart.launch();
        try {
            tap(s.activity.findViewById(R.id.individual_tab));
            View profile = s.activity.individualFragment.getView();
            EditText nickname = profile.findViewById(R.id.individual_nickname);
            nickname.setText("");
            tap(profile.findViewById(R.id.individual_save));
            // An empty nickname is still sent, and it is the server's refusal that brings up the
            // dialog.
            assertEquals("", s.last("user/set_basic_information").get("nickname"));
            assertTrue(s.visibleTexts().contains("This nickname cannot be used. Please choose another."));
            // The first dialog must be dismissed, or the next visible-text check could match it
            // instead of the new one.
            AppStart.topDialog().dismiss();
            // This name belongs to another player, so the server answers with the taken-name
            // message.
            nickname.setText("Mika");
            tap(profile.findViewById(R.id.individual_save));
            assertTrue(s.visibleTexts().contains("This nickname is already taken. Please choose another."));
            // After both refusals the stored nickname and the server's record still hold the old
            // name.
            assertEquals("Guest1", SdkPrefs.getNickname(s.activity));
            assertEquals("Guest1", s.server.game.users.get(1).nickname);
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void availableThemeIsChosenAndColoursTheTabsAndProfile() throws Exception {
        AppStart s = AppStart.launch();
        try {
            // The login did not open the gem store, so its tab stays hidden.
            assertEquals(View.GONE, s.activity.findViewById(R.id.gem_store_tab).getVisibility());
            tap(s.activity.findViewById(R.id.individual_tab));
            assertFalse(s.sent("user/get_available_themes").isEmpty());
            View profile = s.activity.individualFragment.getView();
            ViewGroup themes = profile.findViewById(R.id.individual_theme_list);
            assertEquals("Default", text(themes.getChildAt(0), R.id.individual_theme_name));
            tap(themes.getChildAt(0));
            // The chosen theme is looked up by the id saved in SdkPrefs, so this also checks that
            // the tap stored it.
            ThemeColors theme = s.activity.themes.get(SdkPrefs.getSelectedThemeId(s.activity));
            // The selected tab is drawn with the theme's text colour and an unselected tab with
            // its accent colour.
            assertEquals(theme.getTextColor(), ((ColorDrawable) s.activity.findViewById(R.id.individual_tab).getBackground()).getColor());
            assertEquals(theme.getAccentColor(), ((ColorDrawable) s.activity.findViewById(R.id.ranking_tab).getBackground()).getColor());
            ImageView preview = profile.findViewById(R.id.individual_theme_preview);
            // The preview image is created from a resource id equal to the theme's styleIndex.
            assertEquals(theme.getStyleIndex(), shadowOf(preview.getDrawable()).getCreatedFromResId());
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void lockedThemeIsDimmedAndCannotBeChosen() throws Exception {
        AppStart s = AppStart.launch(server ->
                server.game.data.getAsJsonArray("themes").get(0).getAsJsonObject().addProperty("unlock_score", 99));
        try {
            tap(s.activity.findViewById(R.id.individual_tab));
            View row = ((ViewGroup) s.activity.individualFragment.getView().findViewById(R.id.individual_theme_list)).getChildAt(0);
            // A locked row is dimmed to 40% alpha and has no click listener at all, so tapping it
            // can change nothing.
            assertEquals(0.4f, row.getAlpha(), 0.01f);
            assertFalse(row.hasOnClickListeners());
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void twitterConnectSendsTheSignInTokenAndShowsConnected() throws Exception {
        AppStart s = AppStart.launch();
        try {
            tap(s.activity.findViewById(R.id.individual_tab));
            assertTrue(s.visibleTexts().contains("Not connected to Twitter"));
            tap(s.activity.individualFragment.getView().findViewById(R.id.individual_twitter_connect));
            // The connect tap signs in and sends the returned token and secret to the server in
            // one request.
            Map<String, String> r = s.last("user/twitter_connect_v4");
            assertEquals("stand-in-token", r.get("oauth_token"));
            assertEquals("stand-in-secret", r.get("oauth_token_secret"));
            assertTrue(s.visibleTexts().contains("Connected to Twitter"));
            // Once connected, the connect button's label is no longer shown.
            assertFalse(s.visibleTexts().contains("Connect Twitter"));
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void gemStoreOpenedByLoginLoadsStoredPageAndMarketLinkLeavesTheApp() throws Exception {
        // Setting open to true in the stub's gems_store data is what makes the login reveal the
        // store tab.
        AppStart s = AppStart.launch(server -> server.game.data.getAsJsonObject("gems_store").addProperty("open", true));
        try {
            assertEquals(View.VISIBLE, s.activity.findViewById(R.id.gem_store_tab).getVisibility());
            tap(s.activity.findViewById(R.id.gem_store_tab));
            WebView web = s.activity.gemStoreFragment.getView().findViewById(R.id.gemStoreWebView);
            // The WebView loads the store page from the server's own base URL.
            assertEquals(s.server.url() + "gems_store", shadowOf(web).getLastLoadedUrl());

            // A store app on the device handles market:// links.
            ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
            ShadowPackageManager pm = shadowOf(s.activity.getPackageManager());
            // Without a registered activity that accepts market links, there would be nothing to
            // start, and no next started activity to check.
            pm.addActivityIfNotPresent(store);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("market");
            pm.addIntentFilterForActivity(store, filter);
            // A link back into the store's own pages stays in the WebView, so the client returns
            // false.
            assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, s.server.url() + "gems_store?page=2"));
            // A market link is handed to the device instead: the client returns true and starts a
            // VIEW activity with that URI, which the next line reads back.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=app.fennetia.other"));
            Intent started = shadowOf(s.activity.getApplication()).getNextStartedActivity();
            assertNotNull(started);
            assertEquals("market://details?id=app.fennetia.other", started.getDataString());
        } finally {
            s.server.stop();
        }
    }
}
