/*
 * Plays the spin wheel, the treasure bags, the cash-out history and the ads from a full app start
 * against StubServer, checking both the on-screen texts and the requests the server logged. Each
 * test calls launch, which stores the ad unit ids when ads are wanted, starts the app with a data
 * tweak for the server, closes the start-up dialogs and idles; the @After method takes the
 * activity and server down. The helpers tap by visible text or by view id and then wait a fixed
 * time, because server replies and animations only finish as time passes. DeviceViewAnimator
 * replaces Robolectric's ViewAnimator shadow for the whole class.
 */
package app.fennetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.fennetia.sdk.fragment.OpenTreasureFragment;
import app.fennetia.sdk.fragment.QuizFragment;
import app.fennetia.sdk.fragment.SpinWheelFragment;
import app.fennetia.stubserver.Game;
import app.fennetia.stubserver.StubServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The spin wheel, the treasure bags, the cash-out history and the ads (MoPub stand-in), played from the app's start
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpinTreasureAdsJobsTest.DeviceViewAnimator.class)
public class SpinTreasureAdsJobsTest {
    /** A device's ViewAnimator, whose switches play their in-animations (Robolectric's own shadow skips them). */
    @Implements(android.widget.ViewAnimator.class)
    public static class DeviceViewAnimator extends ShadowViewGroup {}

    /**
     * The current start; it stays null until launch, so stop() has nothing to tear down when a
     * test fails earlier.
     */
    private AppStart s;

    /** Starts the app with the host's ad unit ids when ads is set, the stand-in first set up by data. */
    private void launch(boolean ads, Consumer<StubServer> data) throws Exception {
        // Without the ad unit ids no ads load, which the test of the wheel without a ready video
        // relies on.
        if (ads) AppStart.adUnits();
        s = AppStart.launch(data);
        AppStart.closeDialogs();
        // Lets the home screen settle after the dialogs close, so the first tap hits it.
        AppStart.idle(2500);
    }

    @After
    public void stop() {
        if (s == null) return;
        // The activity is taken down before the server stops.
        s.controller.pause().stop().destroy();
        s.server.stop();
    }

    /** Taps the visible view showing text (in the newest dialog first), then lets time pass. */
    private void tap(String text, long ms) throws Exception {
        s.tap(text);
        AppStart.idle(ms);
    }

    private void tapView(int id, long ms) throws Exception {
        View v = s.activity.findViewById(id);
        // A tap on a hidden view fails here instead of clicking something the player could not
        // reach.
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        AppStart.idle(ms);
    }

    private boolean shows(String text) {
        return s.visibleTexts().contains(text);
    }

    private Game.User player() {
        // The first user that is not a bot, or null when every user is a bot.
        for (Game.User u : s.server.game.users.values()) if (!u.bot) return u;
        return null;
    }

    /** Answers the first level (Warm-up) right, then closes the result dialogs: the stand-in then offers its wheel. */
    private void passFirstLevel() throws Exception {
        tap("Warm-up", 1000);
        for (String answer : new String[] {"7", "Green", "8"}) {
            tap(answer, 1000);
            // Next follows every answer but the last one, whose answer ends the level.
            if (!answer.equals("8")) tapView(R.id.button_next, 800);
        }
        for (Dialog d : AppStart.showingDialogs()) {
            View ok = d.findViewById(R.id.uiConfirmButton);
            // Presses the confirm button in every open dialog that has one, clearing the level's
            // result dialogs.
            if (ok != null) ok.performClick();
        }
        AppStart.idle(2000);
    }

    @Test
    public void wheelAfterALevelSpinsOnARewardedVideoAndCreditsItsGems() throws Exception {
        launch(true, server -> {});
        passFirstLevel();
        assertTrue(s.activity.getCurrentFragment() instanceof SpinWheelFragment);
        // The wheel shows its multipliers.
        assertTrue(s.visibleTexts().toString(), s.visibleTexts().containsAll(List.of("x2", "x3", "x5")));
        int gems = player().gem;

        // OK plays a rewarded video and then spins; 9 s covers the video and the wheel animation.
        tapView(R.id.image_ok, 9000);
        assertEquals("4", s.last("rewarded_video/back_rewarded_video_log").get("vid_type"));
        assertTrue(s.visibleTexts().toString(), shows("You won 2 gems!") && shows("Back to quiz with 2 gems") && shows("Spin again"));

        tap("Back to quiz with 2 gems", 1000);
        assertTrue(s.activity.getCurrentFragment() instanceof QuizFragment);
        // The 2 gems are credited on the server, and the home screen shows the new total.
        assertEquals(gems + 2, player().gem);
        assertTrue(s.visibleTexts().toString(), shows("Gems " + (gems + 2)));
    }

    @Test
    public void spinAgainOnlyWhileAllowed() throws Exception {
        // Two spins at most (remote default); the second one's gems add to the first.
        launch(true, server -> {});
        passFirstLevel();
        tapView(R.id.image_ok, 9000);
        tap("Spin again", 9000);
        // Two video logs, one per spin.
        assertEquals(2, s.sent("rewarded_video/back_rewarded_video_log").size());
        // The second spin's 3 gems add to the first spin's 2, for 5.
        assertTrue(s.visibleTexts().toString(), shows("Back to quiz with 5 gems"));
        assertFalse(shows("Spin again"));
    }

    @Test
    public void bigPrizeEndsTheWheelAndTellsTheQuizTab() throws Exception {
        // Replaces the wheel; its first entry [3, 2] is the one that appears as "3 bonus questions
        // at x2" with no gems.
        launch(true, server -> server.game.data.add("wheel", JsonParser.parseString("[[3, 2], [0, 3], [0, 5], [0, 2]]")));
        passFirstLevel();
        tapView(R.id.image_ok, 9000);
        assertTrue(s.visibleTexts().toString(), shows("Big prize! 3 bonus questions at x2!"));
        assertFalse(shows("Spin again"));
        tap("Back to quiz with 0 gems", 1000);
        assertTrue(s.activity.getCurrentFragment() instanceof QuizFragment);
        // The dialog on the quiz tab carries the bonus question count, 3.
        assertEquals("3", ((TextView) AppStart.topDialog().findViewById(R.id.uiRewardText)).getText().toString());
    }

    @Test
    public void wheelWithoutAReadyVideoDoesNotSpin() throws Exception {
        launch(false, server -> {});
        passFirstLevel();
        tapView(R.id.image_ok, 1500);
        // Without a ready video, the wheel shows a toast, logs no video and stays on screen.
        assertEquals("No video is ready yet. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(s.sent("rewarded_video/back_rewarded_video_log").isEmpty());
        assertTrue(s.activity.getCurrentFragment() instanceof SpinWheelFragment);
    }

    @Test
    public void treasureBagsFlipCreditTheChosenOneAndTellOfTheFirstDollarOnce() throws Exception {
        // Sets treasure 1's unlock_quiz to 0, so its chest opens right away; the loop runs twice
        // to check that the first-dollar message appears only once.
        launch(false, server -> server.game.data.getAsJsonArray("treasures").get(1).getAsJsonObject().addProperty("unlock_quiz", 0));
        for (int round = 0; round < 2; round++) {
            // The chest that the Quiz tab opens in the quiz apps.
            s.activity.pushFragment(OpenTreasureFragment.newInstance(1));
            // 5.5 s for the bags to appear.
            AppStart.idle(5500);
            assertTrue(s.visibleTexts().toString(), shows("Pick one of the three bags"));
            tapView(R.id.uiOpenTreasureFragmentBagContainer2, 4000);
            assertEquals("1", s.last("quiz/open_treasure_chest").get("chest_type"));
            // The second bag container sends index 1, so bag indexes start at 0.
            assertEquals("1", s.last("quiz/open_treasure_chest").get("treasure_bag_index"));
            assertEquals(List.of("Here is your treasure!", "Missed", "0", "40", "0", "0.0", "Yours", "0", "0", "0", "0.5",
                    "Missed", "2", "0", "0", "0.0", "Close"), s.visibleTexts().subList(1, 18));
            tap("Close", 1000);
            assertTrue(s.activity.getCurrentFragment() instanceof QuizFragment);
            // Each round adds the 0.5 shown in the Yours row: $5.00 → $5.50 → $6.00.
            assertTrue(s.visibleTexts().toString(), shows(round == 0 ? "$5.50" : "$6.00"));
            assertEquals(round == 0, shows("You won dollars! Collect $5 to cash out."));
            AppStart.closeDialogs();
        }
    }

    @Test
    public void failedTreasureOpenLetsThePlayerPickAgainOrLeave() throws Exception {
        launch(false, server -> {});
        // Chest 0 with the default data fails to open.
        s.activity.pushFragment(OpenTreasureFragment.newInstance(0));
        AppStart.idle(5500);
        tapView(R.id.uiOpenTreasureFragmentBagContainer1, 1500);
        assertEquals("Could not open the treasure.", ShadowToast.getTextOfLatestToast());
        tapView(R.id.uiOpenTreasureFragmentBagContainer3, 1500);
        // A failed open lets the player pick another bag: the second request carries index 2, and
        // there is still no Close button.
        assertEquals(2, s.sent("quiz/open_treasure_chest").size());
        assertEquals("2", s.last("quiz/open_treasure_chest").get("treasure_bag_index"));
        assertFalse(shows("Close"));
        s.activity.onBackPressed();
        AppStart.idle(500);
        assertTrue(s.activity.getCurrentFragment() instanceof QuizFragment);
        // Leaving with back credits nothing: the dollars stay at $5.00.
        assertTrue(s.visibleTexts().toString(), shows("$5.00"));
    }

    @Test
    public void cashOutHistoryListsTheCashOutsAndEditsAnAddress() throws Exception {
        launch(false, server -> {});
        tap("Cash-out history", 1500);
        // Before any cash-out, the history loads but has no address to edit.
        assertTrue(!s.sent("quiz/get_cash_out_history").isEmpty() && !shows("Edit address"));
        s.activity.onBackPressed();
        AppStart.idle(500);

        // Tapping the dollar amount opens the cash-out form; submitting it creates the cash-out
        // that the history then lists.
        s.activity.findViewById(R.id.quiz_home_dollar_text).performClick();
        AlertDialog form = (AlertDialog) AppStart.topDialog();
        ((EditText) form.findViewById(R.id.cash_out_full_name)).setText("Ann Lee");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(1500);
        tap("Cash-out history", 1500);
        assertTrue(s.visibleTexts().toString(), shows("$5") && shows("Processing") && shows("Ann Lee"));

        tap("Edit address", 500);
        AlertDialog edit = (AlertDialog) AppStart.topDialog();
        // The edit form is prefilled with the saved name.
        assertEquals("Ann Lee", ((EditText) edit.findViewById(R.id.cash_out_full_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.cash_out_street_address)).setText("1 Main St");
        tap("Save", 1500);
        Map<String, String> update = s.last("quiz/update_cash_out_shipping_address");
        // The update names the cash-out by its server id, and the server stores the new street
        // address.
        assertEquals(String.valueOf(player().cashOuts.get(0).get("id").getAsInt()), update.get("cash_out_history_id"));
        assertEquals("Ann Lee", update.get("full_name"));
        assertEquals("1 Main St", player().cashOuts.get(0).get("street_address").getAsString());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerOnTopInterstitialBetweenQuestionsAndTheirLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A player past the newbie quiz, three answers given: the fourth is followed by an interstitial (every 3 from 1).
        SdkPrefs.setQuizHasFinishNewbieQuiz(app, true);
        SdkPrefs.setQuizNumberOfProblem(app, 3);
        SdkPrefs.setAppInstanceId(app, "instance-1");
        SdkPrefs.setAccumulatePrice(app, 0.005f);
        // Config use_top_banner = 2 puts the banner in the top layout and leaves the bottom layout
        // empty.
        launch(true, server -> server.game.data.add("configs", JsonParser.parseString("[{\"name\": \"use_top_banner\", \"value\": 2}]")));
        ViewGroup top = s.activity.findViewById(R.id.banner_top_layout);
        assertEquals(1, top.getChildCount());
        assertEquals(0, ((ViewGroup) s.activity.findViewById(R.id.banner_bottom_layout)).getChildCount());
        assertEquals("4.0", s.last("rewarded_video/back_banner_log").get("price"));

        // shown once the player moves to another screen and back
        tap("Cash-out history", 500);
        s.activity.onBackPressed();
        // The top banner is still visible after leaving the home screen and coming back.
        assertEquals(View.VISIBLE, top.getVisibility());
        tap("Warm-up", 1000);
        tap("7", 1000);
        tapView(R.id.button_next, 1500);
        Map<String, String> log = s.last("rewarded_video/back_interstitial_log");
        // The interstitial log records the ad unit, no click, its price (also the running sum, as
        // it is the first), one impression and the network name.
        assertEquals(List.of("high", "0", "4.0", "4.0", "1", "stand-in"), List.of(log.get("adunitid"), log.get("click"),
                log.get("price"), log.get("price_sum"), log.get("impression"), log.get("network_name")));
        // After the interstitial, the quiz moves on to question 2 of 3.
        assertTrue(s.visibleTexts().toString(), shows("2/3") && shows("Which colour do you get by mixing blue and yellow?"));

        // banner 0.004 + interstitial 0.004 on top of 0.005 carried over
        StubServer.Received collect = null;
        // Keeps the last collect request the server received.
        for (StubServer.Received r : s.server.received) if (r.path().equals("mp/collect")) collect = r;
        assertNotNull(collect);
        JsonArray events = JsonParser.parseString(collect.body()).getAsJsonObject().getAsJsonArray("events");
        // The instance id comes from the value stored in SdkPrefs before the start.
        assertEquals("instance-1", JsonParser.parseString(collect.body()).getAsJsonObject().get("app_instance_id").getAsString());
        assertEquals(0.013, events.get(0).getAsJsonObject().getAsJsonObject("params").get("value").getAsDouble(), 1e-6);
    }
}
