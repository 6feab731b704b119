/*
 * Drives the app's contest and combat screens from launch to result under Robolectric. Each test
 * launches the app through AppStart, sometimes seeding the StubServer's game data and players
 * first. It then taps visible texts, waits for expected text, and checks both the screen and the
 * forms the app sent (s.sent). Extra players are made by calling the server's own handlers
 * directly (player, call), so a second player's session id can act as a friend while the app is
 * signed in as the first. The launched app is kept in one field so that stop() can shut its server
 * after every test.
 */
package app.fennetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.fragment.CombatFragment;
import app.fennetia.stubserver.Game;
import app.fennetia.stubserver.StubServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Contests and combats, played from the app's start against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class ContestCombatJobsTest {
    /**
     * Set by each test when it launches; it stays null if a test fails before launching, which is
     * why stop() checks it.
     */
    private AppStart s;
    /**
     * Player B's session id from invited(), kept so a test can play B's turns through the server
     * while the app is signed in as A.
     */
    private String friendSid;

    @After
    public void stop() {
        // Runs after every test, passed or failed, so no test's server keeps running into the
        // next.
        if (s != null) s.server.stop();
    }

    // --- helpers: the screen and the stand-in ---

    private <T extends View> T top(int id) {
        // Looks in whatever fragment is current at call time, so the same id reaches a different
        // view after navigation; findViewById gives null when that fragment has no such view.
        return s.activity.getCurrentFragment().getView().findViewById(id);
    }

    private String screen() {
        // Joins the visible texts with '|' in the order visibleTexts gives them, so a check such
        // as "Pacific|100%" asserts that two texts sit next to each other, not just that both
        // appear.
        return String.join("|", s.visibleTexts());
    }

    /** Lets time pass until the screen shows text (within 15 s). */
    private void waitFor(String text) throws InterruptedException {
        // Polls at most 300 times, 50 ms apart, which makes the 15 s limit; it stops early once
        // the text shows, and the assert then prints the whole screen on failure.
        for (int i = 0; i < 300 && !screen().contains(text); i++) AppStart.idle(50);
        assertTrue(text + " not in " + screen(), screen().contains(text));
    }

    /** Taps the combat's next button. */
    private void next() {
        AppStart.click(top(R.id.button_next));
    }

    /** A player registered with the stand-in through its own API: uid, user_code, username, password. */
    private static JsonObject player(StubServer server, Map<String, String> sid) {
        // Registers with an empty form and no session; the reply carries the new player's JSON and
        // the session id the server assigned.
        Game.Reply r = server.game.handle("user/register_v4", new HashMap<>(), null);
        // Keys the session by uid, so a later call can act as this player; each new player adds
        // its own entry to the same map.
        sid.put(r.json().get("uid").getAsString(), r.sid());
        return r.json();
    }

    private static JsonObject call(StubServer server, String sid, String path, String... kv) {
        Map<String, String> form = new HashMap<>();
        // Reads kv as name/value pairs, so call(server, sid, "quiz/start_combat", "combat_id",
        // "1") sends the form {combat_id=1}; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
        return server.game.handle(path, form, sid).json();
    }

    /** The app signs in as this player. */
    private static void signInAs(JsonObject player) {
        Context app = RuntimeEnvironment.getApplication();
        // Writes the player's credentials to SdkPrefs, where the app's login reads its username
        // and password.
        SdkPrefs.setUsername(app, player.get("username").getAsString());
        SdkPrefs.setPassword(app, player.get("password").getAsString());
    }

    /** B has challenged A (combat 1, not yet played by either). */
    private JsonObject[] invited() throws Exception {
        // Filled inside the launch callback, so both players are known only once launch returns.
        JsonObject[] ab = new JsonObject[2];
        // The callback runs against the server before the app logs in as A, so B's invitation
        // already exists at A's login.
        s = AppStart.launch(server -> {
            Map<String, String> sid = new HashMap<>();
            ab[0] = player(server, sid);
            ab[1] = player(server, sid);
            // Keeps B's session both in a local for the calls below and in friendSid for later
            // turns.
            String b = friendSid = sid.get(ab[1].get("uid").getAsString());
            // B adds A by A's user_code, then starts a combat with A's uid and no combat_id; the
            // tests later find this combat under id 1.
            call(server, b, "user/add_friend", "friend_user_code", ab[0].get("user_code").getAsString());
            call(server, b, "quiz/start_combat", "friend_id", ab[0].get("uid").getAsString());
            signInAs(ab[0]);
            server.game.data.add("promotion_codes", new JsonArray());
        });
        return ab;
    }

    private void openCombatTab() throws InterruptedException {
        AppStart.closeDialogs();
        // Dialogs are closed before the click so it reaches the tab, and again after the 1 s wait
        // so later taps reach the combat screen.
        s.activity.findViewById(R.id.combat_tab).performClick();
        AppStart.idle(1000);
        AppStart.closeDialogs();
    }

    // --- jobs ---

    @Test
    public void contestTakesItsFeeOnceCountsDownRevealsEachQuestionAndEndsWithTheScore() throws Exception {
        // Plain launch: the default data holds a contest with two questions (ids 1001 and 1002)
        // and a 20-coin fee, as the later asserts show.
        s = AppStart.launch();
        AppStart.closeDialogs();
        s.tap("Contest");
        waitFor("Enter the contest for 20 coins?");
        s.tap("Enter");
        // Matches any countdown under ten seconds, since the exact second shown depends on timing.
        waitFor("First question in 00:0");
        waitFor("Question 1 / 2");
        // A max of 10000 and a lower value 300 ms later show that the question's countdown bar is
        // draining.
        ProgressBar bar = top(R.id.pCount);
        int before = bar.getProgress();
        AppStart.idle(300);
        assertEquals(10000, bar.getMax());
        assertTrue(bar.getProgress() + " after " + before, bar.getProgress() < before);

        // Pacific is scored correct, which the score line after the reveal confirms.
        s.tap("Pacific");
        // The reveal (1 s) comes before the next question (2 s): the statistics of question 1 show its shares.
        waitFor("Your score: 1 correct");
        assertTrue(screen(), screen().contains("Pacific|100%"));
        waitFor("Question 2 / 2");
        // The end dialogs are those of the host app: here the US one, where a leader sees the winner, then the prize.
        AppStart.hostAs("app.free.lucky.quiz.us");
        // Answering '5' ends the contest; the score stays at 1, so this answer is scored wrong.
        s.tap("5");
        waitFor("CONGRATULATIONS!");
        assertTrue(screen(), screen().contains("Your score: 1 correct|You beat 0 players|Top score: 1 correct, reached by 1 player"));
        waitFor("Congratulations! You are a winner of this contest.");
        s.tap("OK");
        waitFor("Top score: 1 correct\nWinners: Guest1\nAverage prize: 100.00");
        AppStart.hostAs(null);
        AppStart.closeDialogs();
        // Statistics are asked once per question, in question order.
        assertEquals("1001", s.sent("quiz/get_contest_statistics").get(0).get("question_id"));
        assertEquals("1002", s.sent("quiz/get_contest_statistics").get(1).get("question_id"));
        assertEquals("Pacific", s.sent("quiz/submit_contest_answer").get(0).get("choice"));

        // Leaving the result shows 80 coins: 100 less the 20-coin fee.
        top(R.id.ibNext).performClick();
        waitFor("Coins 80");
        // Entering again (as a spectator) costs nothing more.
        s.tap("Contest");
        s.tap("Enter");
        AppStart.idle(300);
        // Waits up to 5 s (100 × 50 ms) for the spectator's next button to show before tapping it.
        for (int i = 0; i < 100 && top(R.id.ibNext).getVisibility() != View.VISIBLE; i++) AppStart.idle(50);
        top(R.id.ibNext).performClick();
        AppStart.idle(300);
        assertTrue(screen(), screen().contains("Coins 80"));
        // The server's record for user 1 must agree with the screen, so no second fee was taken.
        assertEquals(80, s.server.game.users.get(1).coin);
    }

    @Test
    public void aContestADayAwayEndsOnTimeAndItsRowThenTakesNoTap() throws Exception {
        // The first contest's start and entry move a day (86400 s) ahead, and its end a minute
        // after that.
        s = AppStart.launch(server -> {
            JsonObject contest = server.game.data.getAsJsonArray("contests").get(0).getAsJsonObject();
            contest.addProperty("start_seconds", 86400);
            contest.addProperty("enter_seconds", 86400);
            contest.addProperty("end_seconds", 86460);
        });
        AppStart.closeDialogs();
        // Advances the main looper's clock 10 s past the end (86470 > 86460), so the app's start
        // and end timers fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(86470));
        AppStart.idle(500);
        AppStart.closeDialogs();
        // Finds the view with the text; the loop below climbs its parents until it reaches the row
        // container cl_main_container.
        View row = AppStart.find(s.activity.getWindow().getDecorView(), "Contest");
        while (row.getId() != R.id.cl_main_container) row = (View) row.getParent();
        // An ended contest's row shows no status.
        assertEquals(View.GONE, row.findViewById(R.id.tv_status).getVisibility());
        // Tapping the ended row must not offer entry any more.
        s.tap("Contest");
        AppStart.idle(500);
        assertFalse(screen(), screen().contains("Enter the contest for 20 coins?"));
    }

    @Test
    public void contestHistoryLoadsEachPageOnceAsThePlayerScrollsAndOpensARowsDetail() throws Exception {
        // Players A and B each play contest 1: both answer 1001 with Pacific, then A answers 1002
        // with 7 and B with 5, so A ends with 2 correct against B's fewer.
        s = AppStart.launch(server -> {
            Map<String, String> sid = new HashMap<>();
            JsonObject a = player(server, sid), b = player(server, sid);
            for (String[] play : new String[][] {{a.get("uid").getAsString(), "7"}, {b.get("uid").getAsString(), "5"}}) {
                call(server, sid.get(play[0]), "quiz/start_contest", "contest_id", "1");
                call(server, sid.get(play[0]), "quiz/submit_contest_answer", "contest_id", "1", "question_id", "1001", "choice", "Pacific");
                call(server, sid.get(play[0]), "quiz/submit_contest_answer", "contest_id", "1", "question_id", "1002", "choice", play[1]);
            }
            JsonArray contests = server.game.data.getAsJsonArray("contests");
            // Adds eleven more contests, ids 201 to 211, with no questions, so the history holds
            // 12 rows: a first page of 10 and 2 more.
            for (int i = 1; i <= 11; i++) {
                contests.add(JsonParser.parseString("{\"id\": " + (200 + i) + ", \"total_prize\": 10.0, \"prize_type\": 0, \"questions\": []}"));
            }
            signInAs(a);
        });
        AppStart.closeDialogs();
        s.tap("Contest history");
        AppStart.idle(1500);
        RecyclerView list = top(R.id.history_list);
        assertEquals(10, list.getAdapter().getItemCount());

        // One drag to the bottom: its scroll events load the next page once.
        float x = list.getWidth() / 2f, y = list.getHeight() - 5;
        // The drag starts 5 px above the list's bottom and moves up 100 px every 10 ms for ten
        // steps, 1000 px in all, before lifting.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 100 * i, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 1000, 0));
        AppStart.idle(2000);
        // 12 rows are the first 10 plus the 2 left; the sent starts 0 and 10 show the second page
        // was asked once, not once per scroll event.
        assertEquals(12, list.getAdapter().getItemCount());
        List<String> starts = new ArrayList<>();
        for (Map<String, String> f : s.sent("quiz/get_contest_history")) starts.add(f.get("start"));
        assertEquals(List.of("0", "10"), starts);

        // Scrolls back to the top so row 0 is laid out; findViewHolderForAdapterPosition gives
        // null for a row that is not.
        list.scrollToPosition(0);
        AppStart.idle(300);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.idle(500);
        // A's detail shows both players, a prize of 100.0 per winner, and A's 2 correct beating
        // the one other player.
        assertTrue(screen(), screen().contains("2 participants"));
        assertTrue(screen(), screen().contains("Prize per winner: $100.0"));
        assertTrue(screen(), screen().contains("You answered 2 correctly|You beat 1 players"));
    }

    @Test
    public void combatTabAddsAFriendByTheirIdAndRefusesAnUnknownId() throws Exception {
        s = AppStart.launch();
        openCombatTab();
        // Opening the tab asks for the friends list exactly once.
        assertEquals(1, s.sent("user/get_friends_list").size());
        assertTrue(screen(), !screen().contains("Mika"));
        EditText code = top(R.id.friend_code_input);
        // An unknown code is still sent as entered, but only a toast follows and no friend row
        // appears.
        code.setText("NOPE1");
        s.tap("Add");
        AppStart.idle(1000);
        assertEquals("NOPE1", s.sent("user/add_friend").get(0).get("friend_user_code"));
        assertEquals("Could not add this friend. Please check the ID.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(), !screen().contains("Mika"));

        // A code the server knows: the new friend's row then shows zero wins and losses and a
        // Challenge button.
        code.setText("BOT9001");
        s.tap("Add");
        waitFor("Friend added!");
        AppStart.closeDialogs();
        assertTrue(screen(), screen().contains("Mika|Wins 0 / Losses 0|Challenge"));
    }

    @Test
    public void combatOfEachQuestionKindEndsInItsResultAndTheRematchStartsASecondCombat() throws Exception {
        // Replaces the combat questions with four kinds: plain text (type 0), text with a picture,
        // a colour grid (type 1) whose answer is the second colour, and a type 7 counting question
        // whose answer is 3.
        s = AppStart.launch(server -> server.game.data.getAsJsonObject("combat").add("questions", JsonParser.parseString("["
                + "{\"id\": 9100, \"level_type\": 1, \"question_type\": 0, \"question\": \"How many days are there in a week?\","
                + " \"choices\": [\"5\", \"6\", \"7\", \"8\"], \"answer\": 2},"
                + "{\"id\": 9101, \"level_type\": 1, \"question_type\": 0, \"question_pic\": \"flag\", \"question\": \"Whose flag?\","
                + " \"choices\": [\"France\", \"Italy\", \"Japan\", \"Chile\"], \"answer\": 0},"
                + "{\"id\": 9102, \"level_type\": 1, \"question_type\": 1, \"question\": \"\","
                + " \"choices\": [\"#1E88E5\", \"#E53935\", \"#43A047\", \"#FDD835\"], \"answer\": 1},"
                + "{\"id\": 9103, \"level_type\": 1, \"question_type\": 7, \"question\": \"\", \"choices\": [\"2\", \"3\", \"4\", \"5\"], \"answer\": 1}]")));
        // Makes user 9001 a friend of user 1 directly on the server, before the tab loads the
        // friends list.
        s.server.game.users.get(1).friends.add(9001);
        openCombatTab();
        // The header's challenge picks a friend without a combat going.
        top(R.id.action_layout).performClick();
        waitFor("Challenge Mika to a combat?");
        s.tap("Challenge");
        waitFor("How many days are there in a week?");
        s.tap("7");
        waitFor("Correct answers: 1");
        next();
        waitFor("France");
        assertEquals(View.VISIBLE, top(R.id.question_picture).getVisibility());
        s.tap("France");
        waitFor("Correct answers: 2");
        next();
        waitFor("Which colour appears the most?");
        waitFor("Red");
        // The right colour fills more of the 16 cells than any other.
        Map<Integer, Integer> cells = new HashMap<>();
        ViewGroup grid = top(R.id.c16_grid_layout);
        // Each cell's background is a ColorDrawable; merge tallies the 16 cells per ARGB colour.
        for (int i = 0; i < 16; i++) cells.merge(((ColorDrawable) grid.getChildAt(i).getBackground()).getColor(), 1, Integer::sum);
        // 0xFFE53935 is #E53935 with full alpha, the answer; remove takes its count out so the
        // loop compares it only against the other colours.
        int red = cells.remove(0xFFE53935);
        for (int n : cells.values()) assertTrue(cells + " red " + red, red > n);
        s.tap("Red");
        waitFor("Correct answers: 3");
        next();
        waitFor("squares are there?");
        s.tap("3");
        waitFor("You won!");
        assertTrue(screen(), screen().contains("Combat finished|Correct answers: 4"));
        List<String> choices = new ArrayList<>();
        for (Map<String, String> f : s.sent("quiz/submit_combat_answer")) choices.add(f.get("choice"));
        // The colour answer is sent as its hex string rather than the label shown on the button.
        assertEquals(List.of("7", "France", "#E53935", "3"), choices);

        AppStart.closeDialogs();
        top(R.id.button_home).performClick();
        // After the win the friend's row shows the record, an Ended state and a Rematch button.
        waitFor("Wins 1 / Losses 0|Ended|Rematch");
        s.tap("Rematch");
        s.tap("Challenge");
        waitFor("1/4");
        int started = 0;
        // A combat_id of 0 starts a new combat; the first challenge and the rematch make two such
        // starts.
        for (Map<String, String> f : s.sent("quiz/start_combat")) if (f.get("combat_id").equals("0")) started++;
        assertEquals(2, started);
    }

    @Test
    public void invitationFromTheLoginIsShownAcceptedAndPlayedUntilTheFriendIsAwaitedAndTheIdIsShared() throws Exception {
        JsonObject[] ab = invited();
        String friend = ab[1].get("nickname").getAsString();
        // The invitation made in invited() shows after login, and the home's combat badge stays
        // visible until the combat screen opens.
        waitFor(friend + " challenged you to a combat!");
        assertEquals(View.VISIBLE, s.activity.homeFragment.getView().findViewById(R.id.quiz_home_combat_badge).getVisibility());
        s.tap("Go to combat");
        waitFor(friend + "|Wins 0 / Losses 0|Time left");
        assertTrue(s.activity.getCurrentFragment() instanceof CombatFragment);
        assertEquals(View.GONE, s.activity.homeFragment.getView().findViewById(R.id.quiz_home_combat_badge).getVisibility());

        s.tap("Share my ID");
        // Share my ID starts a chooser; the intent wrapped in its EXTRA_INTENT carries A's
        // user_code as text.
        Intent chooser = shadowOf(s.activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ab[0].get("user_code").getAsString(), shared.getStringExtra(Intent.EXTRA_TEXT));

        s.tap("Play");
        // Each of the three questions is answered, its per-question result awaited, and next
        // tapped; after the third the app waits for B.
        for (String answer : new String[] {"7", "Mars", "45"}) {
            waitFor(answer);
            s.tap(answer);
            waitFor("Combat ");
            next();
        }
        waitFor("Waiting for " + friend + " to finish.");
        // Playing the invitation starts combat 1 by its id instead of opening a new one with 0.
        assertEquals("1", s.sent("quiz/start_combat").get(0).get("combat_id"));

        // The friend plays their turn; the combat list's result is then the final one.
        for (String[] qa : new String[][] {{"101", "5"}, {"201", "Venus"}, {"302", "40"}}) {
            call(s.server, friendSid, "quiz/start_combat", "combat_id", "1");
            call(s.server, friendSid, "quiz/submit_combat_answer", "combat_id", "1", "question_id", qa[0], "choice", qa[1]);
        }
        AppStart.closeDialogs();
        top(R.id.button_home).performClick();
        waitFor("Result");
        s.tap("Result");
        waitFor("You won!");
        // A has 2 of 3, so one of A's three answers was scored wrong.
        assertTrue(screen(), screen().contains("You: 2 correct"));
        assertTrue(screen(), screen().contains(friend + ": 0 correct"));
        assertEquals("1", s.sent("quiz/get_combat_result").get(0).get("combat_id"));
    }

    @Test
    public void combatStartRefusalsShowTheirMessageOrRematchAndLeaveTheCombat() throws Exception {
        JsonObject[] ab = invited();
        // The server's record of A, edited in place so each refusal below can be set and then
        // reset between taps.
        Game.User me = s.server.game.users.get(ab[0].get("uid").getAsInt());
        me.friends.add(9001);
        openCombatTab();
        JsonObject combat = s.server.game.data.getAsJsonObject("combat");

        // The friend has played the day's combats.
        combat.addProperty("daily_limit", 0);
        // The first Challenge tap opens the confirmation for the friend's row, the second confirms
        // it.
        s.tap("Challenge");
        s.tap("Challenge");
        waitFor("Mika has reached today's combat limit.");
        s.tap("OK");
        AppStart.idle(300);
        assertTrue(s.activity.getCurrentFragment() instanceof CombatFragment);
        // Removing the limit restores the server's default for the next case.
        combat.remove("daily_limit");

        // No lives left on the server: the combat is left.
        me.usedChances = me.totalChances;
        AppStart.pass();
        s.tap("Challenge");
        s.tap("Challenge");
        AppStart.idle(1500);
        assertTrue(s.activity.getCurrentFragment() instanceof CombatFragment);
        me.usedChances = 0;

        // The invitation's time is up: the combat is left and its friend is offered a new one.
        combat.addProperty("deadline_seconds", 0);
        AppStart.pass();
        s.tap("Play");
        waitFor("Challenge " + ab[1].get("nickname").getAsString() + " to a combat?");
        assertTrue(s.activity.getCurrentFragment() instanceof CombatFragment);
        s.tap("Challenge");
        waitFor("1/3");
        // Four starts in order: the refused challenge and the no-lives challenge as new combats
        // (0), Play on invitation 1, then the fresh challenge to B (0).
        List<Map<String, String>> starts = s.sent("quiz/start_combat");
        assertEquals(List.of("0", "0", "1", "0"), List.of(starts.get(0).get("combat_id"), starts.get(1).get("combat_id"),
                starts.get(2).get("combat_id"), starts.get(3).get("combat_id")));
        assertEquals(ab[1].get("uid").getAsString(), starts.get(3).get("friend_id"));
    }
}
