/*
 * Static helpers that share no state except the stored ad unit list. Errors go both to logcat and
 * to Firebase Crashlytics. The dialog buttons built here use setSafeClickListener, which wraps
 * setClickListener in a DebouncedClickListener. Several getters only read SdkPrefs, the package
 * info or Build fields. The store and feedback helpers start activities with
 * FLAG_ACTIVITY_NEW_TASK, so any Context can call them.
 */
package app.fennetia.sdk;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.fennetia.sdk.click.DebouncedClickListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for views, messages, app and device information, and error reports.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";
    // The version sent to the game server with every request that carries one.
    private static final int VERSION_CODE = 1;

    private static String adUnitIdList;

    // errors
    public static void logException(Exception e) {
        // Logs with the full stack trace and then records the exception in Crashlytics as a
        // non-fatal; nothing is rethrown, so the caller carries on.
        Log.e(TAG, e.getMessage(), e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void reportException(Exception e) {
        // Adds no step of its own; it is the same as logException.
        logException(e);
    }

    // messages
    public static void showMessage(Activity activity, String message) {
        // The only difference from showToast is LENGTH_LONG instead of LENGTH_SHORT.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The image fills the width; the cancel and accept buttons below it both close the dialog.
     * Colours are strings such as "#FF8800".
     */
    public static void showAnnouncementDialog(Activity activity, String image, String acceptText, String acceptTextColor, String acceptBackgroundColor, String cancelTextColor, String cancelBackgroundColor) {
        final Dialog dialog = new Dialog(activity);
        // Removes the title bar, so the image sits at the top of the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(activity);
        // With a MATCH_PARENT width, adjusting the view bounds keeps the image's aspect ratio, so
        // its height follows the loaded bitmap.
        imageView.setAdjustViewBounds(true);
        layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        // Both buttons get width 0 and weight 1, so they split the horizontal row equally, with
        // cancel on the left.
        buttons.addView(createDialogButton(activity, dialog, activity.getString(android.R.string.cancel), cancelTextColor, cancelBackgroundColor),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(createDialogButton(activity, dialog, acceptText, acceptTextColor, acceptBackgroundColor),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(layout);
        // Picasso fills the view asynchronously, so the dialog may show before the image arrives.
        // For a null or empty URL the image view stays empty, takes no height, and only the
        // buttons show.
        if (image != null && !image.isEmpty()) {
            Picasso.get().load(image).into(imageView);
        }
        dialog.show();
    }

    private static TextView createDialogButton(Context context, final Dialog dialog, String text, String textColor, String backgroundColor) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        // For example, 12 dp on a screen of density 2.0 gives 24 px; the float is cut to an int.
        int padding = (int) dpToPx(context, 12);
        button.setPadding(padding, padding, padding, padding);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot read, so
        // a bad colour fails while the dialog is being built, before it is shown.
        button.setTextColor(Color.parseColor(textColor));
        button.setBackgroundColor(Color.parseColor(backgroundColor));
        setSafeClickListener(button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return button;
    }

    // views
    /**
     * Does nothing for a null view.
     */
    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Like setClickListener, but clicks within 600 ms of the previous one are ignored.
     */
    public static void setSafeClickListener(View view, final View.OnClickListener listener) {
        setClickListener(view, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public static float dpToPx(Context context, float dp) {
        // For example, 12 dp at density 3.0 is 36.0 px; callers cast to int themselves.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float screenWidth(Context context) {
        // Returns physical pixels, not dp, and the value follows the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setSize(Context context, View view, int widthDp, int heightDp) {
        // The view must already have layout params from its parent or from inflation; otherwise
        // getLayoutParams returns null and the next line throws.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) dpToPx(context, widthDp);
        params.height = (int) dpToPx(context, heightDp);
        view.setLayoutParams(params);
    }

    /**
     * Hides the status and navigation bars until the user swipes them in.
     */
    public static void setFullscreen(Window window) {
        // The LAYOUT flags lay the content out as if the bars were hidden, so views do not jump
        // when the bars slide in.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void updateStatusBar(Activity activity) {
        setFullscreen(activity.getWindow());
    }

    /**
     * Counts the text up from "from" to "to" in one second, each value put into format, or down
     * from "to" to "from" when countDown is set. Does nothing for a null view.
     */
    public static void animateTextCounter(final TextView textView, final String format, int from, int to, boolean countDown) {
        if (textView == null) {
            return;
        }
        // For example, from 0 and to 50 count 0 up to 50, and with countDown they count 50 down to
        // 0.
        ValueAnimator animator = countDown ? ValueAnimator.ofInt(to, from) : ValueAnimator.ofInt(from, to);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // format must take one integer argument, such as "%d"; the animated value is an
                // Integer, and a pattern that does not fit it throws on the first frame.
                textView.setText(String.format(Locale.getDefault(), format, animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    // dates, given in seconds since the epoch
    public static String formatDate(long time) {
        // Seconds are multiplied into milliseconds for Date, so 60 becomes 60000 ms. A new
        // formatter is made on each call, so no SimpleDateFormat, which is not thread safe, is
        // shared. The device's time zone applies.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(time * 1000L));
    }

    public static String formatDateTime(long time) {
        return new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault()).format(new Date(time * 1000L));
    }

    // screen tracking
    public static void trackScreen(String screenName) {
        // Only writes a debug line to logcat; nothing is sent anywhere.
        Log.d(TAG, "screen " + screenName);
    }

    // app and device
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getApplicationId(Activity activity) {
        return getPackageName(activity);
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getAppName(Context context) {
        // loadLabel returns the app's label from the manifest, resolved for the current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo(Activity activity) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", " + getPackageName(activity) + " " + getVersionCode();
    }

    /**
     * A debuggable build talks to the dev server.
     */
    public static boolean isDevMode(Context context) {
        // Tests only the FLAG_DEBUGGABLE bit of the installed app's flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isTesterDevice(Context context) {
        return SdkPrefs.isMarkAsTester(context);
    }

    // SDK settings
    public static void setAdUnitIdList(String list) {
        adUnitIdList = list;
    }

    // quiz
    /**
     * Cashing out outside the LuckyQuiz US app is open to the quiz packages.
     */
    public static boolean isCashOutAvailable(Context context) {
        return SdkPrefs.isQuizAppPackage(context);
    }

    /**
     * The user id, so each user keeps seeing the same hint.
     */
    public static int getHintIndex(Context context) {
        return SdkPrefs.getUserId(context);
    }

    /**
     * True once the server has given the gem store an equipments URL.
     */
    public static boolean isEquipmentsStore(Activity activity) {
        // A stored value of "_" means there is no URL. Any other value, null included, makes this
        // true.
        return !"_".equals(SdkPrefs.getGemsStoreEquipments(activity));
    }

    // store and feedback
    /**
     * Opens this app's store page and counts the visit.
     */
    public static void openAppStore(Context context) {
        // The count rises before anything starts, so a visit is counted even when no activity can
        // open the page.
        SdkPrefs.incrementGoToStoreCount(context);
        String packageName = getPackageName(context);
        try {
            // The market: scheme needs a store app. Without one, the catch opens the web page
            // instead. If nothing can open that either, the second start throws out of this
            // method.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Opens a mail to write the feedback in, its subject naming the app and its version.
     */
    public static void openFeedback(Context context) {
        // ACTION_SENDTO with a bare mailto: URI offers only mail apps and sets no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName(context) + " " + getVersionCode());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a mail app, the failure is only logged and reported; the user sees nothing.
            logException(e);
        }
    }
}
