/*
 * Tests that start the app through AppStart, with the server's data shaped in the before callback.
 * The checks read notifications through Robolectric's NotificationManager shadow and started
 * activities from the application shadow's queue. Dialogs are found by a view id they contain, and
 * requests come from the server's received list. reopen restarts the activity with the credentials
 * stored by the first sign-in, and the test's intent can carry push data. Every test stops the
 * server in finally, and the refill test also restores the JVM time zone.
 */
package app.fennetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.fennetia.stubserver.StubServer;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.gson.JsonParser;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Notifications (life refill, pushes), the commonlib's update and in-app message dialogs, and the reports sent after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * One minute in milliseconds; the alarm and time-zone arithmetic below works in these units.
     */
    private static final long MINUTE = 60_000L;

    /**
     * Unlike AppStart.sent, which returns form fields, this parses each raw body as JSON. A body
     * that is not JSON fails the test with JSONException.
     */
    private static List<JSONObject> sentJson(AppStart s, String path) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        synchronized (s.server.received) {
            for (StubServer.Received r : s.server.received) if (r.path().equals(path)) bodies.add(new JSONObject(r.body()));
        }
        return bodies;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent nextStarted() {
        // Each call removes and returns the oldest activity start not yet taken, or null when none
        // is left. assertEquals(null, nextStarted()) therefore means nothing was started since the
        // last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Dialog showingWith(int viewId) {
        // Returns the oldest showing dialog that contains viewId, or null.
        for (Dialog d : AppStart.showingDialogs()) if (d.findViewById(viewId) != null) return d;
        return null;
    }

    /** The player closes the app and opens it with this intent: the stored credentials sign in to the same stand-in. */
    private static ActivityController<MainPageV4Activity> reopen(AppStart s, Intent intent) throws Exception {
        AppStart.closeDialogs();
        // The first activity is destroyed before the new one is built, so only the reopened
        // activity is alive afterwards.
        s.controller.pause().stop().destroy();
        ActivityController<MainPageV4Activity> c = Robolectric.buildActivity(MainPageV4Activity.class, intent).setup();
        View splash = c.get().findViewById(R.id.login_landscape);
        // Waits like AppStart.launch: up to 600 rounds of at least 50 ms, about 30 s, then one
        // more second to settle.
        for (int i = 0; i < 600 && splash.getVisibility() == View.VISIBLE; i++) AppStart.idle(50);
        AppStart.idle(1000);
        return c;
    }

    /** The life-refill alarms now set, as minutes from now, in trigger order. */
    private static List<Long> alarmMinutes(Context context, long now) {
        List<Long> minutes = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Every scheduled alarm must target AlertReceiver, so any other alarm fails the test.
            assertEquals(AlertReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
            // Rounds to whole minutes: a trigger 3 599 000 ms after now gives 59.98, counted as
            // 60.
            minutes.add(Math.round((a.getTriggerAtMs() - now) / (double) MINUTE));
        }
        // A null comparator sorts in natural order, earliest first.
        minutes.sort(null);
        return minutes;
    }

    /** Sets the refill state and the device's local time (hour:30), schedules the refill alarms and reads them. */
    private static List<Long> scheduleAt(MainPageV4Activity activity, int hour, int used) {
        long now = Calendar.getInstance().getTimeInMillis();
        long day = 24 * 60 * MINUTE;
        // now % day is the UTC time of day, and offset is the shift that turns it into hour:30,
        // kept in [0, day). With a target of 12:30 and 08:00 UTC, the offset is 16 200 000 ms, or
        // +4 h 30.
        long offset = ((hour * 60 + 30) * MINUTE - now % day + day) % day;
        // Offsets above 12 h become negative. With a target of 12:30 and 20:00 UTC, the offset is
        // 16 h 30, which becomes -7 h 30, and 20:00 minus 7:30 gives 12:30.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "local"));
        SdkPrefs.setQuizUsedChances(activity, used);
        activity.scheduleLifeRefill();
        return alarmMinutes(activity, now);
    }

    @Test
    public void lifeRefillAlarmPostsTheQuizNotificationThatOpensTheApp() throws Exception {
        // The server's configs are given the flag before start, so the first scheduling already
        // has it.
        AppStart s = AppStart.launch(server -> server.game.data.add("configs",
                JsonParser.parseString("[{\"name\": \"enable_life_refill_push\", \"value\": 1}]")));
        try {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) s.activity.getSystemService(Context.ALARM_SERVICE));
            // With now at 0 the minutes are absolute, which is enough here, since only
            // non-emptiness is checked.
            assertFalse(alarmMinutes(s.activity, 0).isEmpty());
            // Sending the earliest alarm's PendingIntent delivers its broadcast to AlertReceiver
            // without waiting for the trigger time.
            alarms.getNextScheduledAlarm().operation.send();
            AppStart.idle(300);
            List<Notification> shown = shadowOf(notifications()).getAllNotifications();
            assertEquals(1, shown.size());
            // The expected title and text are the app's own notification strings, compared
            // exactly.
            assertEquals("体力が全回復されました", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("今すぐクイズに挑戦し続ける！", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
            // The notification's content intent must start MainPageV4Activity, which nextStarted
            // then takes off the queue.
            shown.get(0).contentIntent.send();
            AppStart.idle(300);
            assertEquals(MainPageV4Activity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void lifeRefillWaitsForFullLivesInTheDaytimeAndOneHourAtLeast() throws Exception {
        AppStart s = AppStart.launch();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Without the remote config no alarm is set.
            assertTrue(alarmMinutes(s.activity, 0).isEmpty());
            // Five lives and ten minutes per life. The 30- and 80-minute waits below are the used
            // count times ten minutes.
            SdkPrefs.setQuizLimitedChances(s.activity, 5);
            SdkPrefs.setQuizTotalChances(s.activity, 5);
            SdkPrefs.setTimePeriodQuiz(s.activity, 10 * MINUTE);
            // Alarm times are counted in minutes, so dayAndHour is 1500, one day plus one hour.
            long hour = 60, dayAndHour = 25 * 60;
            // Lives full at noon: only the next-day alarm.
            assertEquals(List.of(dayAndHour), scheduleAt(s.activity, 12, 0));
            // Three lives to refill (30 minutes) at noon: at least an hour.
            assertEquals(List.of(hour, dayAndHour), scheduleAt(s.activity, 12, 3));
            // Eight lives (80 minutes): when they are full.
            assertEquals(List.of(80L, 24 * 60 + 80L), scheduleAt(s.activity, 12, 8));
            // At night the wait runs on to 9:00 (3:30 -> +6 h; 22:30 -> +11 h), each alarm set again, none twice.
            assertEquals(List.of(6 * hour, 30 * hour), scheduleAt(s.activity, 3, 0));
            // The second alarm is always the first plus 24 h: 80 and 1520, 360 and 1800, 690 and
            // 2130.
            assertEquals(List.of(11 * hour + 30, 35 * hour + 30), scheduleAt(s.activity, 22, 3));
        } finally {
            // TimeZone.setDefault is JVM-wide, so it is restored before later tests run in the
            // same process.
            TimeZone.setDefault(zone);
            s.server.stop();
        }
    }

    @Test
    public void pushedLetterShowsWhenThePushOpensTheApp() throws Exception {
        AppStart s = AppStart.launch();
        try {
            // Sets up the SDK against the server's server list before the push arrives.
            FenneTiaSdk.initializeWithServerUrl(s.activity, false, false, null, null, null, "", 7, s.server.url() + "server_list.json");
            JSONObject letter = new JSONObject().put("type", "helpers_letter")
                    .put("helpers_letter_url", s.server.url() + "img/letter.png").put("helpers_letter_word", "Keep going, you are close!");
            // receivePush returns the id of the notification it posted, compared with the active
            // notification below.
            int id = OneSignal.receivePush("A letter from your helper", letter);
            StatusBarNotification[] shown = notifications().getActiveNotifications();
            assertEquals(1, shown.length);
            assertEquals(id, shown[0].getId());
            assertEquals("A letter from your helper", shown[0].getNotification().extras.getString(Notification.EXTRA_TITLE));

            // Opening the push removes its notification and starts MainPageV4Activity. reopen then
            // launches with exactly that intent, so whatever the push put in it reaches the new
            // start.
            OneSignal.openNotification(id);
            Intent open = nextStarted();
            assertEquals(MainPageV4Activity.class.getName(), open.getComponent().getClassName());
            assertEquals(0, notifications().getActiveNotifications().length);
            ActivityController<MainPageV4Activity> c = reopen(s, open);
            Dialog letterDialog = showingWith(R.id.dlgMessage);
            assertNotNull(letterDialog);
            assertEquals("Keep going, you are close!", ((TextView) letterDialog.findViewById(R.id.dlgMessage)).getText().toString());
            // The letter image is loaded from the server after the dialog shows, so time must pass
            // before its drawable is set.
            AppStart.idle(500);
            assertNotNull(((ImageView) letterDialog.findViewById(R.id.dlgImage)).getDrawable());
            // reopen already destroyed the first activity, so only the reopened one is destroyed
            // here.
            c.pause().stop().destroy();
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void levelsPushReplacesTheLastOneAndOpensTheAppWithoutStartDialogs() throws Exception {
        AppStart s = AppStart.launch();
        try {
            // Confirms the first start shows dialogs, so the empty check after the levels push
            // means something.
            assertFalse("the first start shows its dialogs", AppStart.showingDialogs().isEmpty());
            JSONObject levels = new JSONObject().put("type", "levels").put("level_id", 2);
            // Before the host initialises the SDK, a push is shown but not kept.
            int early = OneSignal.receivePush("New levels", levels);
            FenneTiaSdk.initializeWithServerUrl(s.activity, false, false, null, null, null, "", 7, s.server.url() + "server_list.json");
            int first = OneSignal.receivePush("New levels", levels);
            int second = OneSignal.receivePush("More levels", levels);
            List<Integer> ids = new ArrayList<>();
            for (StatusBarNotification n : notifications().getActiveNotifications()) ids.add(n.getId());
            ids.sort(null);
            // Only early and second remain. second took the place of first, while early, posted
            // before set-up, was not replaced.
            assertEquals(List.of(early, second), ids);

            OneSignal.openNotification(second);
            ActivityController<MainPageV4Activity> c = reopen(s, nextStarted());
            // The reopened start skips both the splash and the start dialogs.
            assertEquals(View.GONE, c.get().findViewById(R.id.login_landscape).getVisibility());
            assertTrue(AppStart.showingDialogs().isEmpty());
            c.pause().stop().destroy();
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void forcedUpdateDialogOpensTheStoreAndTheDeviceRegisters() throws Exception {
        // Set to 1, the same versionCode the app sends in getconfig, as checked below.
        AppStart s = AppStart.launch(server -> server.game.data.getAsJsonObject("commonlib_config").addProperty("upgradeVersion", 1));
        try {
            JSONObject config = sentJson(s, "prod/client/getconfig").get(0);
            assertEquals(1, config.getInt("versionCode"));
            assertEquals("app.fennetia.sdk", config.getString("appId"));
            List<JSONObject> register = sentJson(s, "prod/client/register");
            assertEquals(1, register.size());
            // register carries the same uuid as getconfig and is sent exactly once.
            assertEquals(config.getString("uuid"), register.get(0).getString("uuid"));

            AlertDialog upgrade = (AlertDialog) showingWith(android.R.id.message);
            assertEquals("This version is no longer supported. Please update the app to continue.",
                    ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
            // With no negative button and no cancelling, back cannot dismiss the dialog; the only
            // way out is the store.
            assertEquals(View.GONE, upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            assertFalse(shadowOf(upgrade).isCancelable());
            upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppStart.idle(200);
            Intent store = nextStarted();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link is built from the appId sent in getconfig.
            assertEquals("market://details?id=app.fennetia.sdk", store.getDataString());
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void optionalUpdateCanBePutOff() throws Exception {
        AppStart s = AppStart.launch(server -> server.game.data.getAsJsonObject("commonlib_config").addProperty("updateVersion", 1));
        try {
            AlertDialog update = (AlertDialog) showingWith(android.R.id.message);
            assertEquals("A new version is available. Would you like to update now?",
                    ((TextView) update.findViewById(android.R.id.message)).getText().toString());
            // The negative button closes the optional update without starting any activity.
            update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppStart.idle(200);
            assertFalse(update.isShowing());
            assertEquals(null, nextStarted());
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void inAppMessageShowsItsImageAndTitleAndItsClickFollowsTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds iaaId in the default preferences before launch, so the first request goes to
        // getiaa/1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("iaaId", 1).commit();
        AppStart s = AppStart.launch();
        try {
            // get(0) fails the test when no request came on that path.
            Map<String, String> query = s.sent("prod/client/getiaa/1").get(0);
            assertEquals("app.fennetia.sdk", query.get("appId"));
            Dialog iaa = showingWith(R.id.iaaTitle);
            TextView title = iaa.findViewById(R.id.iaaTitle);
            assertEquals("Try our other quiz", title.getText().toString());
            assertEquals("OK", ((TextView) iaa.findViewById(R.id.iaaOkText)).getText().toString());
            assertNotNull(((ImageView) iaa.findViewById(R.id.iaaImage)).getDrawable());
            List<JSONObject> log = sentJson(s, "prod/iaastatistics/actionlog");
            // Exactly two entries, loading first and showing second, both tied to the uuid from
            // the query.
            assertEquals(2, log.size());
            assertEquals("loadIAA", log.get(0).getString("action"));
            assertEquals("showIAA", log.get(1).getString("action"));
            assertEquals("other_quiz", log.get(1).getString("iaaName"));
            assertEquals(query.get("uuid"), log.get(1).getString("uuid"));

            // Tapping the title, not the OK button, both dismisses the dialog and opens the link.
            title.performClick();
            assertFalse(iaa.isShowing());
            Intent link = nextStarted();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("market://details?id=app.fennetia.other", link.getDataString());
            // Paths must match exactly, so getiaa/1 is not counted under getiaa. This wait covers
            // the press log and the follow-up request.
            AppStart.idle(1500);
            log = sentJson(s, "prod/iaastatistics/actionlog");
            assertEquals("pressButton", log.get(2).getString("action"));
            // After the link, the app asks which message to show next; its OK only closes it, unlogged.
            assertEquals(1, sentJson(s, "prod/client/getiaa").size());
            Dialog next = showingWith(R.id.iaaTitle);
            int logged = sentJson(s, "prod/iaastatistics/actionlog").size();
            next.findViewById(R.id.iaaOkButton).performClick();
            AppStart.idle(500);
            assertFalse(next.isShowing());
            // The count stays the same, so closing the follow-up dialog logs nothing.
            assertEquals(logged, sentJson(s, "prod/iaastatistics/actionlog").size());
            assertEquals(null, nextStarted());
        } finally {
            s.server.stop();
        }
    }

    @Test
    public void reportsAfterSignInAreSentOnceWithTheirValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A Play Store that answers the install referrer (with one malformed pair).
        String referrer = "utm_source=news&utm_medium=email&utm_campaign=spring&broken";
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        // Installs a store package, so the referrer client finds a service to bind.
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Robolectric returns this binder for any bind to that component. Its c answers every
        // request with the referrer under install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
        // A stored extra that should reach set_extra once, as the key and value pair partner and
        // p7.
        app.getSharedPreferences(SdkPrefs.fenneTiaSdkExtras, Context.MODE_PRIVATE).edit().putString("partner", "p7").commit();
        AppStart s = AppStart.launch();
        try {
            // Gives the delayed reports 11 s of real and device time to be sent.
            AppStart.idle(11000);
            // No Play services on this device: the advertising id is "Null".
            assertEquals(List.of(Map.of("adid", "Null")), s.sent("user/update_adid"));
            // The malformed pair is dropped from the UTM report, and only the three named fields
            // go with user_id. Map equality ignores the order of entries.
            assertEquals(List.of(Map.of("user_id", "1", "utm_medium", "email", "utm_campaign", "spring", "utm_source", "news")),
                    s.sent("user/update_utm_medium"));
            // log/send carries the raw referrer unchanged, including the malformed pair.
            assertEquals(List.of(Map.of("event", "103", "data", referrer, "version", "1")), s.sent("log/send"));
            assertEquals(List.of(Map.of("key", "partner", "value", "p7")), s.sent("user/set_extra"));

            // The next start sends the advertising id again, and nothing else of these: the server has the UTM now.
            s.server.received.clear();
            ActivityController<MainPageV4Activity> c = reopen(s, new Intent(app, MainPageV4Activity.class));
            AppStart.idle(6000);
            // The second start signs in once with the stored credentials.
            assertEquals(1, s.sent("user/login_v4").size());
            assertEquals(1, s.sent("user/update_adid").size());
            assertTrue(s.sent("user/update_utm_medium").isEmpty());
            assertTrue(s.sent("log/send").isEmpty());
            assertTrue(s.sent("user/set_extra").isEmpty());
            c.pause().stop().destroy();
        } finally {
            s.server.stop();
        }
    }
}
