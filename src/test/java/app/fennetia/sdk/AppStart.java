/*
 * Robolectric harness that every app test starts from. launch builds the StubServer, creates the
 * manifest providers and wraps the launcher activity's base context. It then drives the activity
 * to resumed and idles until sign-in clears the splash. The static host field is read by that
 * context wrapper, so hostAs changes the package name the activity reports. launch clears host
 * before calling before, so hostAs inside before applies from onCreate, while a call made before
 * launch is lost. Dialog helpers all go through showingDialogs, and request helpers read the
 * server's received list.
 */
package app.fennetia.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fennetia.stubserver.Game;
import app.fennetia.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host, as a user starts it: the stand-in game server runs and the settings point at it, the
 * manifest's content providers are created as Android creates them when the process starts (Robolectric leaves that
 * to its caller), and the launcher activity of the manifest is launched with the launcher intent. launch() returns
 * once the splash is gone (a login or registration succeeded) and the main looper has settled. The helpers that the
 * tests share follow: the host package, taps, dialogs, the screen's views and the requests the stand-in received.
 */
public final class AppStart {
    public final StubServer server;
    public final ActivityController<? extends Activity> controller;
    public final MainPageV4Activity activity;
    private static String host;

    private AppStart(StubServer server, ActivityController<? extends Activity> controller) {
        this.server = server;
        this.controller = controller;
        // The cast throws ClassCastException if the manifest's launcher activity is not
        // MainPageV4Activity.
        this.activity = (MainPageV4Activity) controller.get();
    }

    /** A player the stand-in already knows, signed in on this device with username and password. */
    public static Game.Reply storedPlayer(StubServer server) {
        // Registers by calling the server's game handler directly with an empty form and a null
        // body. The username and password from the reply are then stored in SdkPrefs, so the app
        // finds an existing account.
        Game.Reply r = server.game.handle("user/register_v4", new HashMap<>(), null);
        Context c = RuntimeEnvironment.getApplication();
        SdkPrefs.setUsername(c, r.json().get("username").getAsString());
        SdkPrefs.setPassword(c, r.json().get("password").getAsString());
        return r;
    }

    /** The ad units a host app sets, so the ad stand-in loads its ads. */
    public static void adUnits() {
        Context c = RuntimeEnvironment.getApplication();
        FenneTiaSdk.setMopubInterstitialHighAdUnitId(c, "high");
        FenneTiaSdk.setMopubInterstitialLowAdUnitId(c, "low");
        FenneTiaSdk.setMopubBannerQuizAdUnitId(c, "banner");
        FenneTiaSdk.setMopubRewardedVideoQuizAdUnitId(c, "rewarded");
    }

    public static AppStart launch() throws Exception {
        return launch(server -> {});
    }

    /** As launch(), with the stand-in's data and state first set up by before (what it holds when the app starts). */
    public static AppStart launch(java.util.function.Consumer<StubServer> before) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Each provider declared by the manifest is created by class name and authority, before
        // any activity exists, as the platform does at process start.
        for (ProviderInfo p : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        // Resets a host left by an earlier test, while still letting a hostAs call inside before
        // take effect for this launch.
        host = null;
        StubServer server = StubServer.start();
        before.accept(server);
        // Runs after before, so whatever before changed on the server is in place when the
        // settings that point the app at it are written.
        server.writeSettings(app);
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch);
        // The base context is replaced before setup() runs onCreate, so every getPackageName()
        // through the activity reads the static host from the first lifecycle call. Reflection is
        // needed because mBase is private to ContextWrapper.
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        base.set(controller.get(), new ContextWrapper((Context) base.get(controller.get())) {
            @Override
            public String getPackageName() {
                return host != null ? host : super.getPackageName();
            }
        });
        AppStart start = new AppStart(server, controller.setup());
        View splash = start.activity.findViewById(R.id.login_landscape);
        // Waits at most 30 s of real time, in 50 ms rounds, for the splash to leave VISIBLE; GONE
        // and INVISIBLE both end the wait. Another second follows, so work queued after sign-in
        // can run.
        long end = System.currentTimeMillis() + 30_000;
        while (splash.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            idle(50);
        }
        idle(1000);
        return start;
    }

    /**
     * Lets the given time pass on the main looper, the device's clock moving with the real one: what is due runs, and
     * server answers and images come in meanwhile.
     */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Sleeping lets background threads post to the main looper, and idleFor then advances
            // the paused looper's clock by the same 20 ms. idle(50) takes three rounds, about 60
            // ms on both clocks, and idle(0) still runs one round.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** The activity runs as the host app of this package (null: its own), from its start if set before it. */
    public static void hostAs(String pkg) {
        host = pkg;
    }

    /** Lets 700 ms pass at once on the device's clock: the app's 600 ms guard against a second tap is over. */
    public static void pass() {
        // No real time passes, unlike idle(), so answers still being produced off the main thread
        // are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** A player's tap on v, a moment after the last one; true if v took it. */
    public static boolean click(View v) {
        pass();
        return v.performClick();
    }

    /** The dialogs that are showing, oldest first. */
    public static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Robolectric records every dialog shown since the test began, dismissed ones
            // included, so only those still showing are kept.
            if (d.isShowing()) showing.add(d);
        }
        return showing;
    }

    /** The newest showing dialog. */
    public static Dialog topDialog() {
        List<Dialog> showing = showingDialogs();
        // Throws IndexOutOfBoundsException when no dialog is showing.
        return showing.get(showing.size() - 1);
    }

    public static void closeDialogs() {
        // Iterates over a fresh list from showingDialogs, so dismissing inside the loop does not
        // disturb it.
        for (Dialog d : showingDialogs()) d.dismiss();
    }

    /** The visible view under v (or v) whose text is text, or null. */
    public static View find(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search stops there. Text is
        // trimmed before comparing, so a label of " OK " matches "OK". The search is depth-first,
        // and the first match in child order wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the view showing text (a dialog's first, the newest first), or its nearest ancestor that takes taps. */
    public void tap(String text) {
        View v = null;
        List<Dialog> dialogs = showingDialogs();
        // Searches from the newest dialog to the oldest and then the activity, so a dialog shadows
        // the same text on the screen beneath it.
        for (int i = dialogs.size() - 1; i >= 0 && v == null; i--) v = find(dialogs.get(i).getWindow().getDecorView(), text);
        if (v == null) v = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + visibleTexts(), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        // v is now the nearest ancestor with a click listener, for example a row holding a label,
        // or the topmost view if none has one. No 700 ms pass first here, unlike click().
        v.performClick();
    }

    /** The forms of the requests that server received on path, oldest first. */
    public static List<Map<String, String>> sent(StubServer server, String path) {
        List<Map<String, String>> forms = new ArrayList<>();
        // Read under the list's own lock, the same one BackgroundJobsTest takes, since the server
        // may still be adding requests.
        synchronized (server.received) {
            for (StubServer.Received r : server.received) if (r.path().equals(path)) forms.add(r.form());
        }
        return forms;
    }

    public List<Map<String, String>> sent(String path) {
        return sent(server, path);
    }

    /** The form of the last request received on path, which must have come. */
    public Map<String, String> last(String path) {
        List<Map<String, String>> forms = sent(path);
        // Fails with the message "<path> sent" when no request came on that path.
        assertFalse(path + " sent", forms.isEmpty());
        return forms.get(forms.size() - 1);
    }

    /** The texts that the screen shows, in layout order: the activity's visible views, then each showing dialog's. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (Dialog d : showingDialogs()) {
            collectTexts(d.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View v, List<String> texts) {
        // Uses the same visibility rule as find. Texts that are empty after trimming are skipped,
        // so spacers add nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** Draws the screen (the activity's window, and each showing dialog centred over it on a dimmed background) to a PNG. */
    public void screenshot(File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : showingDialogs()) {
            View dialog = d.getWindow().getDecorView();
            // Each dialog dims everything drawn so far, so with two dialogs the older one ends up
            // dimmed under the newer.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            // Centres the dialog. A 1080 by 1920 screen and a 900 by 600 dialog give an offset of
            // (90, 660), and restore() drops it before the next dialog.
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
