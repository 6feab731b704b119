/*
 * Runs the Quiz tab's jobs from launch to result under Robolectric: each test launches the app
 * through AppStart with StubServer data seeded in the launch callback, drives it by tapping texts
 * and clicking views, and checks both the shown texts and the forms the app sent. Every tap and
 * click is followed by pass(), which waits real time for the server's replies and then advances
 * the main looper's clock by the same amount so the app's timers run too. Levels are written as
 * JSON with single quotes, turned into double quotes by json(). Each test stops its server in a
 * finally block, so a failed assert still shuts it down.
 */
package app.fennetia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.fragment.QuizCategoryFragment;
import app.fennetia.sdk.fragment.QuizFragment;
import app.fennetia.sdk.fragment.SoundQuestionFragment;
import app.fennetia.stubserver.Game;
import app.fennetia.stubserver.StubServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** The Quiz tab's jobs, each run from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuizTabJobsTest {
    /**
     * Every tap is followed by a second of both kinds of time, so the next assertion sees the
     * screen after the server has replied.
     */
    private static void tap(AppStart s, String text) throws InterruptedException {
        s.tap(text);
        pass(1000);
    }

    private static void click(View v) throws InterruptedException {
        v.performClick();
        pass(1000);
    }

    /** Lets time pass for the server's answers, and at least as much on the device's clock. */
    private static void pass(long millis) throws InterruptedException {
        // Real idling comes first so the server's replies arrive; the looper then runs any delayed
        // posts due within the same span.
        AppStart.idle(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertShows(AppStart s, String... texts) {
        List<String> shown = s.visibleTexts();
        // Matches whole texts: each wanted text must equal one shown text exactly, so "Coins 4"
        // would not match "Coins 40".
        for (String t : texts) assertTrue(t + " not in " + shown, shown.contains(t));
    }

    private static JsonObject json(String text) {
        // Swaps single quotes for double so JSON can be written inside Java strings without
        // escapes; for that reason no value here may contain an apostrophe.
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    /**
     * Every level built here has level_type 0, rewards 5 coins, 1 gem and 0.1 dollars, and a
     * picture named 'p' plus its id, such as 'p11'.
     */
    private static JsonObject level(int id, String name, int category, int pictureType, int price, String questions) {
        return json("{'id': " + id + ", 'name': '" + name + "', 'level_category_id': " + category + ", 'picture_type': " + pictureType
                + ", 'level_type': 0, 'purchase_coin': " + price + ", 'reward_coin': 5, 'reward_gem': 1, 'reward_dollar': 0.1, 'picture': 'p"
                + id + "', 'questions': [" + questions + "]}");
    }

    /** Five levels of category Science shown with pictures: Cells (60 coins) and Stars (500) locked. */
    private static void science(StubServer server) {
        String[] names = {"Atoms", "Cells", "Stars", "Rocks", "Waves"};
        int[] prices = {0, 60, 500, 0, 0};
        // Levels 11 to 15, in category 2 with picture type 1, each holding one question whose id
        // is the level id times 100 (1100 to 1500) and whose answer is the first choice 'a'.
        for (int i = 0; i < 5; i++) server.game.data.getAsJsonArray("levels").add(level(11 + i, names[i], 2, 1, prices[i],
                "{'id': " + (11 + i) * 100 + ", 'question': 'Q" + (11 + i) + "?', 'choices': ['a', 'b', 'c', 'd'], 'answer': 0}"));
    }

    /** A player registered with the stand-in some days ago, whose stored credentials the app logs in with. */
    private static Game.Reply storedUser(StubServer server, int daysAgo) {
        Game.Reply r = AppStart.storedPlayer(server);
        // Back-dates the stored register time by whole days of 86,400,000 ms; the long literal
        // keeps the product from overflowing int, which 25 days (2,160,000,000 ms) already would.
        SdkPrefs.setRegisterTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - daysAgo * 86_400_000L);
        return r;
    }

    private static View play(AppStart s, int id) {
        // The quiz's play views are looked up in the home fragment's view, not in the current
        // fragment.
        return s.activity.homeFragment.getView().findViewById(id);
    }

    private static void answer(AppStart s, String choice) throws InterruptedException {
        // Answers, then taps next; each step waits a second for the server and timers.
        tap(s, choice);
        click(play(s, R.id.button_next));
    }

    @Test
    public void quizTabListsLevelRowsAndACategoryOpensItsPage() throws Exception {
        AppStart s = AppStart.launch(server -> {
            science(server);
            // Sets level 2's status to -1 for the stored player; the row check below then finds no
            // reward tag right after Planets.
            server.game.users.get(storedUser(server, 0).json().get("uid").getAsInt()).levelStatus.put(2, -1);
        });
        try {
            AppStart.closeDialogs();
            List<String> rows = s.visibleTexts();
            // The Warm-up row shows its name followed by its two rewards, x5 and x1.
            assertEquals(List.of("Warm-up", "x5", "x1"), rows.subList(rows.indexOf("Warm-up"), rows.indexOf("Warm-up") + 3));
            // Between Contest and Planets the rows read Contest, Started, Combat, Planets, in that
            // order.
            assertEquals(List.of("Contest", "Started", "Combat", "Planets"), rows.subList(rows.indexOf("Contest"), rows.indexOf("Planets") + 1));
            assertFalse(rows.get(rows.indexOf("Planets") + 1).startsWith("x"));
            RecyclerView list = s.activity.findViewById(R.id.quiz_home_level_list);
            // Scrolls to the Science row; it shows only some of the five levels, while More opens
            // a page with all five.
            list.scrollToPosition(1);
            AppStart.idle(500);
            assertShows(s, "Science", "Atoms", "Cells", "Waves");

            click(s.activity.findViewById(R.id.more_button));
            assertTrue(s.activity.getCurrentFragment() instanceof QuizCategoryFragment);
            assertShows(s, "Science", "Atoms", "Cells", "Stars", "Rocks", "Waves");

            RecyclerView page = s.activity.getCurrentFragment().getView().findViewById(R.id.levelList);
            // The first level's icon is Atoms, level 11, which is free, so tapping it starts the
            // quiz at once.
            click(page.getChildAt(0).findViewById(R.id.icon));
            assertEquals("11", s.sent("quiz/start_quiz").get(0).get("level_id"));
            assertTrue(s.activity.getCurrentFragment() instanceof QuizFragment);
            assertShows(s, "1/1", "Q11?");
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void aLockedLevelIsBoughtWithCoinsAndRefusedWithTooFew() throws Exception {
        AppStart s = AppStart.launch(QuizTabJobsTest::science);
        try {
            AppStart.closeDialogs();
            ((RecyclerView) s.activity.findViewById(R.id.quiz_home_level_list)).scrollToPosition(1);
            AppStart.idle(500);
            // Cells costs 60 coins; unlocking sends level 12 and leaves 40 of the starting 100.
            tap(s, "Cells");
            assertShows(s, "Unlock Cells for 60 coins?");
            tap(s, "Unlock");
            assertEquals("12", s.sent("quiz/purchase_level").get(0).get("level_id"));
            assertShows(s, "Coins 40");
            tap(s, "Cells");
            // Once bought, Cells opens its entry dialog with its rewards instead of the unlock
            // offer.
            assertShows(s, "Reward: 5 coins, 1 gems");
            AppStart.closeDialogs();

            // Stars costs 500, more than the 40 left; the purchase is still sent, the server
            // refuses it, and the coins stay at 40.
            tap(s, "Stars");
            tap(s, "Unlock");
            assertEquals(2, s.sent("quiz/purchase_level").size());
            assertEquals("Purchase failed. Please try again.", ShadowToast.getTextOfLatestToast());
            assertShows(s, "Coins 40");
        } finally {
            s.server.stop();
        }
    }

    /**
     * Tallies a grid's cells by background colour after checking the grid is visible; every cell
     * must have a ColorDrawable background or the cast throws.
     */
    private static Map<Integer, Integer> gridColors(AppStart s, int grid) {
        Map<Integer, Integer> counts = new HashMap<>();
        ViewGroup cells = (ViewGroup) play(s, grid);
        assertEquals(View.VISIBLE, cells.getVisibility());
        for (int i = 0; i < cells.getChildCount(); i++) counts.merge(((ColorDrawable) cells.getChildAt(i).getBackground()).getColor(), 1, Integer::sum);
        return counts;
    }

    @Test
    public void aLevelPlaysEachQuestionKindAndEndsWithItsResult() throws Exception {
        // Four hex colours shared by the three colour questions; answer index 2 picks the green
        // one and index 3 the yellow one.
        String colors = "['#E53935', '#1E88E5', '#43A047', '#FDD835']";
        // Level 20, in category 1, holds five questions: plain text, picture, most-colour (type
        // 1), counting (type 7) and missing-colour (type 4).
        AppStart s = AppStart.launch(server -> server.game.data.getAsJsonArray("levels").add(level(20, "Mixed", 1, 0, 0,
                "{'id': 2001, 'question': 'Capital of France?', 'choices': ['Paris', 'Rome', 'Oslo', 'Bern'], 'answer': 0},"
                + "{'id': 2002, 'question': 'What is shown?', 'picture': 'q_pic', 'choices': ['Sun', 'Moon', 'Star', 'Sea'], 'answer': 1},"
                + "{'id': 2003, 'question_type': 1, 'question': '', 'choices': " + colors + ", 'answer': 2},"
                + "{'id': 2004, 'question_type': 7, 'question': '', 'choices': ['2', '3', '4', '5'], 'answer': 1},"
                + "{'id': 2005, 'question_type': 4, 'question': '', 'choices': " + colors + ", 'answer': 3}")));
        try {
            AppStart.closeDialogs();
            tap(s, "Mixed");
            assertShows(s, "1/5", "Capital of France?", "Paris", "Rome");
            tap(s, "Paris");
            Map<String, String> first = s.sent("quiz/submit_answer").get(0);
            // The three form fields joined into one string give a single readable failure message.
            assertEquals("20 2001 Paris", first.get("level_id") + " " + first.get("question_id") + " " + first.get("choice"));
            assertEquals(View.VISIBLE, play(s, R.id.feedback_icon).getVisibility());
            assertShows(s, "Correct answers: 1");
            click(play(s, R.id.button_next));

            assertEquals(View.VISIBLE, play(s, R.id.question_picture).getVisibility());
            // Sea is wrong (answer index 1 is Moon), yet the choice is still sent to the server.
            answer(s, "Sea");
            assertEquals("Sea", s.sent("quiz/submit_answer").get(1).get("choice"));

            assertShows(s, "Which colour appears the most?", "Red", "Green");
            Map<Integer, Integer> most = gridColors(s, R.id.c16_grid_layout);
            // Green is answer index 2; its cell count must beat each other colour's.
            int green = most.remove(Color.parseColor("#43A047"));
            for (int n : most.values()) assertTrue(green > n);
            answer(s, "Green");

            Map<Integer, Integer> grid9 = gridColors(s, R.id.c9_grid_layout);
            String question = ((TextView) play(s, R.id.scrollable_question)).getText().toString();
            // The counting question names a colour the app picks; the check accepts any listed
            // colour that fills exactly 3 of the 9 cells and whose lower-cased name forms the
            // question text, matching the answer '3'.
            assertTrue(question + grid9, QuizFragment.Companion.getColorHexes().stream().anyMatch(hex -> grid9.getOrDefault(Color.parseColor(hex), 0) == 3
                    && question.equals("How many " + s.activity.homeFragment.getQuickResponseText(hex).toLowerCase() + " squares are there?")));
            answer(s, "3");

            Map<Integer, Integer> missing = gridColors(s, R.id.c16_grid_layout);
            assertShows(s, "Which colour is missing?");
            assertFalse(missing.containsKey(Color.parseColor("#FDD835")));
            for (String hex : new String[] {"#E53935", "#1E88E5", "#43A047"}) assertTrue(missing.containsKey(Color.parseColor(hex)));
            // No answer is given: advancing the looper 11 s lets the question's timer run out, so
            // the fifth submit carries local_timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            AppStart.idle(1500);
            assertEquals("local_timeout", s.sent("quiz/submit_answer").get(4).get("choice"));

            // The result screen shows the level's name with the updated coins and lives.
            assertShows(s, "Day 3", "35", "Coins 115", "Lives 4 / 5", "Mixed");
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void theResultRewardIsDoubledAfterARewardedVideo() throws Exception {
        AppStart s = AppStart.launch(server -> {
            // hostAs and adUnits are set inside the callback, before login; the first level moves
            // to category 0 and gets a three-quiz event.
            AppStart.hostAs("app.quiz.jp");
            AppStart.adUnits();
            server.game.data.getAsJsonObject("group").addProperty("newbie_enter_test_group", 1);
            JsonObject first = server.game.data.getAsJsonArray("levels").get(0).getAsJsonObject();
            first.addProperty("level_category_id", 0);
            first.add("event", json("{'total': 3, 'status': 0, 'is_allow_repeat': false}"));
        });
        try {
            assertShows(s, "Play the newbie quiz and earn rewards!");
            tap(s, "Play");
            AppStart.closeDialogs();
            RecyclerView rows = s.activity.findViewById(R.id.recycler_view);
            click(rows.getChildAt(0).findViewById(R.id.main_container));
            answer(s, "7");
            answer(s, "Green");
            tap(s, "8");
            assertShows(s, "3問正解", "15");

            // Confirming on the result dialog sends a rewarded video log with vid_type 1, after
            // which the home's coins read 130.
            click(AppStart.topDialog().findViewById(R.id.uiConfirmButton));
            AppStart.idle(1500);
            Map<String, String> video = s.sent("rewarded_video/back_rewarded_video_log").get(0);
            assertEquals("1", video.get("vid_type"));
            assertEquals("Coins 130", ((TextView) s.activity.findViewById(R.id.quiz_home_coin_text)).getText().toString());
        } finally {
            s.server.stop();
        }
    }

    private static void fillCashOut(String... values) throws InterruptedException {
        // Fills the top dialog's five fields in the order name, street, phone, zip, mail, then
        // presses its positive button; fewer than five values throws.
        AlertDialog form = (AlertDialog) AppStart.topDialog();
        int[] ids = {R.id.cash_out_full_name, R.id.cash_out_street_address, R.id.cash_out_phone, R.id.cash_out_zip, R.id.cash_out_mail};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        click(form.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void cashOutSendsTheFormAndIsRefusedBelowTheMinimum() throws Exception {
        AppStart s = AppStart.launch();
        try {
            AppStart.closeDialogs();
            // Tapping the $5.00 balance opens the cash-out form for $5.
            tap(s, "$5.00");
            assertShows(s, "Cash out $5");
            fillCashOut("Ann Lee", "1 Main St", "555-0100", "10001", "ann@example.com");
            Map<String, String> form = s.sent("quiz/cash_out").get(0);
            assertEquals("5 Ann Lee 10001", form.get("cash_out_num") + " " + form.get("full_name") + " " + form.get("zip"));
            assertEquals("Your cash-out request has been sent.", ShadowToast.getTextOfLatestToast());
            assertShows(s, "$0.00");

            // At $0.00 only a toast shows and no form opens, so the cash_out count stays at 1.
            tap(s, "$0.00");
            assertEquals("You can cash out from $5.", ShadowToast.getTextOfLatestToast());
            assertFalse(s.visibleTexts().contains("Send"));
            assertEquals(1, s.sent("quiz/cash_out").size());
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void aLaterDayLoginShowsTheStreakBonusAndTheDailyQuizOpensFromItsRewardList() throws Exception {
        AppStart s = AppStart.launch(server -> {
            // Turns on the login bonus config; with the register time two days back, the login
            // shows the streak dialog.
            server.game.data.getAsJsonArray("configs").add(json("{'name': 'enable_continuous_login_bonus', 'value': 1}"));
            // Marks Planets (levels index 1, level id 2) as the daily quiz.
            server.game.data.getAsJsonArray("levels").get(1).getAsJsonObject().addProperty("is_daily_quiz", true);
            server.game.data.add("promotion_codes", new JsonArray());
            storedUser(server, 2);
        });
        try {
            assertShows(s, "Login day 1 in a row!");
            AppStart.closeDialogs();
            // The Planets row shows x35 and x3, the daily quiz rewards, where the next test shows
            // the level's own x5 and x1.
            assertShows(s, "Planets", "x35", "x3");
            tap(s, "Planets");
            assertShows(s, "5", "15", "35", "3");
            click(AppStart.topDialog().findViewById(R.id.uiEnterButton));
            assertEquals("2", s.sent("quiz/start_quiz").get(0).get("level_id"));
            assertShows(s, "1/3", "Which planet is closest to the Sun?");
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void aDailyQuizLevelWithoutDailyQuizDataShowsItsOwnRewards() throws Exception {
        AppStart s = AppStart.launch(server -> {
            server.game.data.getAsJsonArray("levels").get(1).getAsJsonObject().addProperty("is_daily_quiz", true);
            // Without daily_quiz data the same row falls back to the level's own rewards.
            server.game.data.remove("daily_quiz");
        });
        try {
            AppStart.closeDialogs();
            assertShows(s, "Planets", "x5", "x1");
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void theLetterComesFirstAndThePromotionCodeAfterItCreditsOnlyTheRightCode() throws Exception {
        AppStart s = AppStart.launch(server -> {
            // A letter stamped now and set in prefs before launch shows first; the promotion-code
            // dialog comes only after it is closed.
            SdkPrefs.setHelpersLetterTimeStamp(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
            SdkPrefs.setHelpersLetterWord(RuntimeEnvironment.getApplication(), "A letter from the helpers");
        });
        try {
            assertShows(s, "A letter from the helpers");
            tap(s, "OK");
            assertShows(s, "WELCOME5", "5", "0.5", "Submit");

            EditText input = AppStart.topDialog().findViewById(R.id.uiPromoCodeInput);
            // A wrong code is refused in the app itself: a toast shows and no request is sent.
            input.setText("WELCOME6");
            tap(s, "Submit");
            assertEquals("Wrong promotion code.", ShadowToast.getTextOfLatestToast());
            assertTrue(s.sent("free_gift/enter_user_promotion_code").isEmpty());

            input.setText("WELCOME5");
            tap(s, "Submit");
            Map<String, String> code = s.sent("free_gift/enter_user_promotion_code").get(0);
            // The right code is sent with available_code_id 1; the dialog then closes and gems and
            // dollars are credited.
            assertEquals("WELCOME5 1", code.get("promotion_code") + " " + code.get("available_code_id"));
            assertTrue(AppStart.showingDialogs().isEmpty());
            assertShows(s, "Gems 10", "$5.50");
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void aCombatInvitationShowsAtLoginAndNoLivesOfferTheRefillVideo() throws Exception {
        AppStart s = AppStart.launch(server -> {
            AppStart.hostAs("app.free.lucky.quiz.us");
            AppStart.adUnits();
            server.game.data.add("promotion_codes", new JsonArray());
            // One chance in all, so a single warm-up play uses it up.
            server.game.data.getAsJsonObject("start").addProperty("total_chances", 1);
            Game.Reply me = storedUser(server, 0);
            Game.Reply friend = server.game.handle("user/register_v4", new HashMap<>(), null);
            // A second player challenges the stored one before login, so the invitation shows at
            // login.
            server.game.handle("quiz/start_combat", Map.of("friend_id", me.json().get("uid").getAsString()), friend.sid());
        });
        try {
            assertShows(s, "Go to combat");
            assertTrue(s.visibleTexts().toString().contains("Guest2 challenged you to a combat!"));
            tap(s, "Close");

            tap(s, "Warm-up");
            tap(s, "7");
            click(play(s, R.id.button_home));
            assertShows(s, "Lives 0 / 1");
            tap(s, "Warm-up");
            // The second warm-up tap sends no start; the no-lives dialog offers a video instead.
            assertEquals(1, s.sent("quiz/start_quiz").size());
            assertShows(s, "Out of chances", "Watch a video to refill your chances?");
            tap(s, "Watch");
            AppStart.idle(1000);
            // The refill video is logged with vid_type 0, where the doubled reward used 1.
            assertEquals("0", s.sent("rewarded_video/back_rewarded_video_log").get(0).get("vid_type"));
            assertShows(s, "Lives 1 / 1");
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void livesUsedUpInASessionOfferTheRefillUntilTheDaysRefillsAreUsed() throws Exception {
        AppStart s = AppStart.launch(server -> {
            AppStart.hostAs("app.quiz.jp");
            AppStart.adUnits();
            server.game.data.add("promotion_codes", new JsonArray());
            server.game.data.getAsJsonObject("start").addProperty("total_chances", 1);
            // One refill a day: the first time lives run out the video is offered, the second time
            // only a toast shows.
            server.game.data.getAsJsonObject("start").addProperty("daily_refills", 1);
            storedUser(server, 0);
        });
        try {
            AppStart.closeDialogs();
            // The first row of recycler_view opens the warm-up level; the same view is clicked
            // again below.
            View warmUp = ((RecyclerView) s.activity.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.main_container);
            click(warmUp);
            tap(s, "7");
            click(play(s, R.id.button_home));
            assertShows(s, "Lives 0 / 1");
            click(warmUp);
            assertShows(s, "Out of chances");
            tap(s, "Watch");
            AppStart.idle(1000);
            assertEquals("0", s.last("rewarded_video/back_rewarded_video_log").get("vid_type"));
            assertShows(s, "Lives 1 / 1");

            click(warmUp);
            tap(s, "7");
            click(play(s, R.id.button_home));
            click(warmUp);
            // Only two starts in all, the first play and the refilled one; the third click starts
            // nothing.
            assertEquals(2, s.sent("quiz/start_quiz").size());
            assertFalse(s.visibleTexts().contains("Out of chances"));
            assertEquals(s.activity.getString(R.string.no_refill_chances), ShadowToast.getTextOfLatestToast());
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void aCompletedChestIsOfferedAtLoginAndClosingItOffersTheRating() throws Exception {
        AppStart s = AppStart.launch(server -> {
            AppStart.hostAs("app.quiz.jp");
            server.game.data.add("promotion_codes", new JsonArray());
            // With unlock_quiz 0 the chest is offered at login; the value is set to 1 on the
            // server before the chest is opened.
            server.game.data.getAsJsonArray("treasures").get(0).getAsJsonObject().addProperty("unlock_quiz", 0);
            // Server strings replace the rating dialog's title and its high-rating button; the
            // title's appName shows as the app's name.
            server.game.data.add("strings", json("{'s': [{'name': 'game_5_stars_dialog_title', 'value': 'Do you like appName?'},"
                    + "{'name': 'game_5_stars_dialog_positive_button_high', 'value': 'Rate us'}]}").get("s"));
            storedUser(server, 2);
        });
        try {
            assertShows(s, "Your treasure chest is ready. Open it now?");
            s.server.game.data.getAsJsonArray("treasures").get(0).getAsJsonObject().addProperty("unlock_quiz", 1);
            tap(s, "Open");
            // The chest opens over timed steps, so both clocks advance 3 s before the bag tap and
            // 4 s after it.
            pass(3000);
            click(s.activity.findViewById(R.id.uiOpenTreasureFragmentBagContainer1));
            pass(4000);
            assertEquals(1, s.sent("quiz/open_treasure_chest").size());
            tap(s, "Close");

            assertShows(s, "Do you like FenneTia Quiz?");
            // Four stars bring up the high-rating button, which starts a store intent with a
            // market details link.
            click(AppStart.topDialog().findViewById(R.id.uiDialogStar4));
            tap(s, "Rate us");
            Intent store = shadowOf(s.activity).getNextStartedActivity();
            assertTrue(String.valueOf(store), store.getDataString().startsWith("market://details"));
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void readingAMailCreditsItsRewardAndTheNextMailFollows() throws Exception {
        AppStart s = AppStart.launch(server -> server.game.data.getAsJsonArray("mails")
                .add(json("{'id': 2, 'title': 'Bonus', 'content': 'More', 'coin': 0, 'gem': 3, 'dollar': 0.5}")));
        try {
            AppStart.closeDialogs();
            tap(s, "Mail (2)");
            // The first mail comes with the default data; receiving it raises coins to 120 and
            // gems to 6.
            assertShows(s, "Letter", "You have a letter with a reward.");
            tap(s, "Receive");
            assertEquals("1", s.sent("quiz/read_mail").get(0).get("mail_id"));
            assertShows(s, "Coins 120", "Gems 6", "Mail (1)");

            tap(s, "Mail (1)");
            tap(s, "Receive");
            // The second mail then adds 3 gems and 0.5 dollars: gems 9 and $5.50.
            assertEquals("2", s.sent("quiz/read_mail").get(1).get("mail_id"));
            assertShows(s, "Gems 9", "$5.50", "Mail (0)");
        } finally {
            s.server.stop();
        }
    }

    private static int resId(android.graphics.drawable.Drawable d) {
        // Reads the resource a drawable was created from through its Robolectric shadow, so
        // backgrounds and images compare by resource id.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void theSoundGamePlaysItsToneJudgesTheAnswerAndLeavesToTheTab() throws Exception {
        ByteArrayOutputStream tone = new ByteArrayOutputStream();
        // Collects the bytes of every PCM buffer any AudioTrack writes; the listener is registered
        // statically, so finally removes it.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> tone.write(bytes, 0, bytes.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        AppStart s = AppStart.launch();
        try {
            AppStart.closeDialogs();
            tap(s, "Sound quiz");
            assertTrue(s.activity.getCurrentFragment() instanceof SoundQuestionFragment);
            View sound = s.activity.getCurrentFragment().getView();
            List<TextView> choices = new ArrayList<>();
            for (int id : new int[] {R.id.tv_choice_0, R.id.tv_choice_1, R.id.tv_choice_2, R.id.tv_choice_3}) choices.add(sound.findViewById(id));
            // Each choice is one note letter from C to B.
            for (TextView c : choices) assertTrue("CDEFGAB".contains(c.getText()) && c.getText().length() == 1);
            // Back does not leave the sound game.
            s.activity.onBackPressed();
            AppStart.idle(500);
            assertTrue(s.activity.getCurrentFragment() instanceof SoundQuestionFragment);

            click(sound.findViewById(R.id.iv_replay));
            AppStart.idle(1000);
            // 16-bit little-endian samples: one past the 16-bit range would wrap and jump to the other sign.
            byte[] pcm = tone.toByteArray();
            assertTrue(pcm.length > 0);
            for (int i = 2; i + 1 < pcm.length; i += 2) {
                // Rebuilds each sample from its low byte (masked so its sign does not spread) and
                // its high byte, then casts to short; bytes 0xFF then 0x7F give 32767.
                int before = (short) ((pcm[i - 1] << 8) | (pcm[i - 2] & 0xff)), now = (short) ((pcm[i + 1] << 8) | (pcm[i] & 0xff));
                assertTrue(before + " then " + now + " at " + i, Math.abs(now - before) < 16384);
            }

            click(choices.get(0));
            int right = -1;
            // The right choice is the one whose background turns green once any choice is tapped.
            for (int i = 0; i < 4; i++) if (resId(choices.get(i).getBackground()) == R.drawable.green_choice_text_background) right = i;
            assertTrue(right >= 0);
            int face = resId(((ImageView) sound.findViewById(R.id.iv_feedback)).getDrawable());
            // Choice 0 was tapped: a happy face if it was the right one, else a sad face.
            assertEquals(right == 0 ? R.drawable.quiz_panel_ic_happy : R.drawable.quiz_panel_ic_sad, face);

            // Next hides the feedback and resets every choice's background to white.
            click(sound.findViewById(R.id.iv_next));
            assertEquals(View.GONE, sound.findViewById(R.id.iv_feedback).getVisibility());
            for (TextView c : choices) assertEquals(R.drawable.white_choice_text_background, resId(c.getBackground()));
            click(choices.get(1));
            // Exit returns to the quiz tab, whose rows show again.
            click(sound.findViewById(R.id.iv_exit));
            assertTrue(s.activity.getCurrentFragment() instanceof QuizFragment);
            assertShows(s, "Sound quiz", "Warm-up");
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
            s.server.stop();
        }
    }
}
