/*
 * Shows a promotional dialog built from one JSON record. IaaContent reads and checks the display
 * fields, IaaTrackingInfo keeps the names sent with each action log, and show fills the layout and
 * then waits for the image to load before making the dialog visible. Each event (load, show and
 * press) goes through logAction, which builds a flat JSON record and posts it with
 * ActionLogSender. The context given to show must be an Activity, since the click and image
 * callbacks cast it.
 */
package com.synelix.commonlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Displays IAA dialog with image and click action.
 */
class IaaDialogDisplayer extends DialogDisplayer {
    /**
     * Immutable IAA content model containing display info.
     */
    static class IaaContent {
        /**
         * Each field holds the optString value for a key whose name comes from a string resource.
         * A missing key yields an empty string, not null.
         */
        private final String imageUrl;
        private final String title;
        private final String titleColor;
        private final String titleBackground;
        private final String buttonTextColor;
        private final String buttonBackground;
        private final String buttonText;
        private final IaaTrackingInfo actionInfo;
        /**
         * Computed once in the constructor; because every field is final, the result cannot go
         * stale.
         */
        private final boolean complete;

        IaaContent(Activity activity, JSONObject parsed) {
            imageUrl = parsed.optString(activity.getString(StringIds.iaaImageUrl));
            title = parsed.optString(activity.getString(StringIds.iaaTitle));
            titleColor = parsed.optString(activity.getString(StringIds.iaaTitleColor));
            titleBackground = parsed.optString(activity.getString(StringIds.iaaTitleBackground));
            buttonTextColor = parsed.optString(activity.getString(StringIds.iaaButtonTextColor));
            buttonBackground = parsed.optString(activity.getString(StringIds.iaaButtonBackground));
            buttonText = parsed.optString(activity.getString(StringIds.iaaButtonText));
            // The tracking names are read from the same JSON record, so one parsed object feeds
            // both the display and the logging.
            actionInfo = new IaaTrackingInfo(activity, parsed);
            complete = hasAllFields();
        }

        /**
         * A record is complete only when all seven display fields hold non-blank text; for
         * example, a title of three spaces fails the trim check. Tracking fields are not checked,
         * so they may be empty.
         */
        private boolean hasAllFields() {
            return imageUrl != null
                && title != null
                && titleColor != null
                && titleBackground != null
                && buttonTextColor != null
                && buttonBackground != null
                && buttonText != null
                && !imageUrl.trim().isEmpty()
                && !title.trim().isEmpty()
                && !titleColor.trim().isEmpty()
                && !titleBackground.trim().isEmpty()
                && !buttonTextColor.trim().isEmpty()
                && !buttonBackground.trim().isEmpty()
                && !buttonText.trim().isEmpty();
        }

        boolean isValid() { return complete; }

        /**
         * Stores the seven display fields and then the tracking fields through two separate apply
         * calls, each written asynchronously, under keys named by string resources.
         */
        void saveToPrefs(Activity activity, SharedPreferences settings) {
            settings.edit()
                .putString(activity.getString(StringIds.prefIaaImageUrl), imageUrl)
                .putString(activity.getString(StringIds.prefIaaTitle), title)
                .putString(activity.getString(StringIds.prefIaaTitleBackground), titleBackground)
                .putString(activity.getString(StringIds.prefIaaTitleColor), titleColor)
                .putString(activity.getString(StringIds.prefIaaButtonTextColor), buttonTextColor)
                .putString(activity.getString(StringIds.prefIaaButtonBackground), buttonBackground)
                .putString(activity.getString(StringIds.prefIaaButtonText), buttonText)
                .apply();
            actionInfo.saveToPrefs(activity, settings);
        }

    }

    /**
     * Tracking info for IAA actions (names and variant).
     */
    static class IaaTrackingInfo {
        private final String iaaName;
        private final String appFrom;
        private final String appTo;
        private final String variantName;

        IaaTrackingInfo(Activity activity, JSONObject parsed) {
            iaaName = parsed.optString(activity.getString(StringIds.iaaName));
            appFrom = parsed.optString(activity.getString(StringIds.iaaAppFrom));
            appTo = parsed.optString(activity.getString(StringIds.iaaAppTo));
            variantName = parsed.optString(activity.getString(StringIds.iaaVariantName));
        }

        void saveToPrefs(Activity activity, SharedPreferences settings) {
            settings.edit()
                .putString(activity.getString(StringIds.prefIaaName), iaaName)
                .putString(activity.getString(StringIds.prefIaaAppFrom), appFrom)
                .putString(activity.getString(StringIds.prefIaaAppTo), appTo)
                .putString(activity.getString(StringIds.prefIaaVariantName), variantName)
                .apply();
        }

    }

    private final IaaContent iaaInfo;

    IaaDialogDisplayer(IaaContent iaaInfo) {
        this.iaaInfo = iaaInfo;
    }

    /**
     * Returns 90% of the default display width in pixels, rounded down by integer division; for a
     * 1080-pixel-wide screen that is 1080 * 90 / 100 = 972. A result of 0 means no window manager
     * was available and makes show stop.
     */
    private static int computeDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            Log.e("ImageIaa", "context windowManager is null");
            return 0;
        }

        Display display = wm.getDefaultDisplay();
        Point dimension = new Point();
        display.getSize(dimension);

        return dimension.x * 90 / 100;
    }

    /**
     * Click listener for IAA image and title.
     */
    private void bindClickAction(View img, final Context context,
        final CommonUtils.LinkActionHandler handler) {
        // The button text is the value passed to the link handler, and both the title and the
        // image bind through here, so pressing either runs the same action.
        final String value = iaaInfo.buttonText;

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The press is logged before the link action runs, so it is recorded even when
                    // no activity can handle the link.
                    logAction(context, "pressButton", iaaInfo.actionInfo);
                    if (handler != null) {
                        handler.handle((Activity) context, null, value);
                    } else {
                        CommonUtils.LinkActionHandler fallback = new CommonUtils.LinkActionHandler();
                        fallback.handle((Activity) context, null, value);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the dialog closes whether or not the link could be
                // opened.
                dismissDialog();
            }
        });
    }

    /**
     * Always includes uuid, country, the action name and the three tracking names. variantName is
     * added only when it is non-empty, so an empty variant leaves the key out instead of sending
     * an empty string.
     */
    private static JSONObject buildActionLogJson(Context context, String action,
        IaaTrackingInfo info) {
        final String iaaName = info.iaaName;
        final String appFrom = info.appFrom;
        final String appTo = info.appTo;
        final String variantName = info.variantName;
        String uuid = CommonUtils.getUuid(context);

        Map<String, String> data = new HashMap<>();
        data.put("uuid", uuid);
        data.put("country", CommonUtils.getCountry(context));
        data.put("action", action);
        data.put("iaaName", iaaName);
        data.put("appFrom", appFrom);
        data.put("appTo", appTo);
        if (variantName != null && !variantName.isEmpty()) {
            data.put("variantName", variantName);
        }

        // Log data just before sending through network.
        Log.d("ImageIaa", data.toString());

        return new JSONObject(data);
    }

    private static void logAction(
        final Context context, String action, IaaTrackingInfo info) {
        JSONObject data = buildActionLogJson(context, action, info);
        new ActionLogSender().sendActionLog(context, data);
    }

    /**
     * Shows IAA dialog with image and button.
     */
    @Override
    void show(final Context context, final CommonUtils.LinkActionHandler handler) {
        // Called before the field is reassigned, so the earlier dialog is handled before its
        // reference is replaced.
        dismissDialog();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set dialog layout
        dialog.setContentView(DialogLayouts.iaaLayout);
        // Without a window, the layout cannot be styled or sized, so the dialog is dropped
        // unshown.
        if (dialog.getWindow() == null) {
            Log.e("ImageIaa", "alertDialog window is null");
            return;
        }
        // resize with the soft keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // keep the soft keyboard hidden, still resizing with it
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps cannot close it. Only the OK frame, or a press on the title or the
        // image, closes it.
        dialog.setCancelable(false);

        int width = computeDialogWidth(context);
        // A width of 0 means there was no window manager. The dialog stays built but is never
        // shown, and no loadIAA is logged.
        if (width == 0) {
            return;
        }

        LinearLayout dialogLL = (LinearLayout) dialog.findViewById(ViewIds.iaaDialogLayout);
        // Width follows the screen while height comes from a fixed dimension resource, so only the
        // width changes from device to device.
        int height = context.getResources().getDimensionPixelSize(DialogDimens.dialogHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        dialogLL.setLayoutParams(params);

        // Title: clicking it runs the IAA link action
        TextView textView = (TextView) dialog.findViewById(ViewIds.iaaTitle);
        String text = iaaInfo.title;
        String textColor = iaaInfo.titleColor;
        String textBackgroundColor = iaaInfo.titleBackground;
        textView.setText(text);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
        // color fields must be in a form it accepts, such as #RRGGBB; isValid only checks that
        // they are non-blank. The next line also needs the title background to be a
        // GradientDrawable, or the cast throws.
        textView.setTextColor(Color.parseColor(textColor));
        ((GradientDrawable)textView.getBackground()).setColor(Color.parseColor(textBackgroundColor));
        bindClickAction(textView, context, handler);

        // OK Button color
        TextView okView = (TextView) dialog.findViewById(ViewIds.iaaOkText);
        okView.setTextColor(Color.parseColor(iaaInfo.buttonTextColor));
        // As with the title, this frame's background is cast to GradientDrawable and must be one.
        FrameLayout okFrame = (FrameLayout) dialog.findViewById(ViewIds.iaaOkButton);
        String okViewFrameColor = iaaInfo.buttonBackground;
        ((GradientDrawable)okFrame.getBackground()).setColor(Color.parseColor(okViewFrameColor));
        // The OK frame only closes the dialog; it runs no link action and logs nothing.
        okFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        ImageView iaa = (ImageView) dialog.findViewById(ViewIds.iaaImage);
        String loadImgUrl = iaaInfo.imageUrl;
        final int radius = (int) CommonUtils.dpToPx(6, context); //6 is image view radius dp
        bindClickAction(iaa, context, handler);

        // Logged when the image request starts, before it is known whether the dialog will appear,
        // so a failed load leaves a loadIAA without a matching showIAA.
        logAction(context, "loadIAA", iaaInfo.actionInfo);

        // resize(width, 0) makes Picasso scale the image to the dialog width and derive the height
        // from its aspect ratio; for example, a 600x300 image at width 972 becomes 972x486.
        Picasso.get().load(loadImgUrl)
                .transform(new CropTransformation(radius, 0, CropTransformation.CropAlignment.TOP))
                .resize(width, 0).into(iaa, new Callback() {
            @Override
            public void onSuccess() {
                // The load finishes asynchronously, so the activity may be gone by then. The
                // dialog is shown, and showIAA logged, only while it is still valid.
                if (CommonUtils.isActivityValid((Activity) context)) {
                    try {
                        // Exceptions from show, such as a window token that is no longer valid,
                        // are printed here and not thrown.
                        dialog.show();
                        logAction(context, "showIAA", iaaInfo.actionInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onError(Exception e) { }
        });
    }

    String getImageUrl() {
        return iaaInfo.imageUrl;
    }

}
