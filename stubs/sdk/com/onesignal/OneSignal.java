// Stand-in for the OneSignal SDK 3.x's OneSignal class (the SDK is not served here): no network. The ids handler
// hears at once, with this device's stand-in player id and no push token; tags and the external user id are logged;
// a notification is cancelled by its id through the NotificationManager of the running application. A push arrives
// through receivePush (what the push service hands the SDK): the app's NotificationExtenderService processes it;
// openNotification is the user's tap on a shown one, which the handler set through startInit hears of.
package com.onesignal;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OneSignal {
    private static final String userId = UUID.randomUUID().toString();
    private static final String CHANNEL = "fcm_fallback_notification_channel";
    private static final Map<Integer, OSNotificationPayload> shown = new HashMap<>();
    private static int lastAndroidNotificationId = 0;
    private static NotificationOpenedHandler openedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        /**
         * The handler is stored in a static field as soon as it is set, so it hears taps even if
         * init is never called, unlike OneSignal, where the builder's settings take effect through
         * init.
         */
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /**
         * Does nothing in this stub, unlike OneSignal, where init starts the SDK and registers the
         * device.
         */
        public void init() {
        }
    }

    /**
     * The context goes unused here, and each call gives a new Builder that holds no state of its
     * own.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** A push with this title and data arrives; returns the id it is shown under, 0 if it is not shown. */
    public static int receivePush(String title, JSONObject additionalData) throws ReflectiveOperationException {
        Context context = ActivityThread.currentApplication();
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = title;
        payload.additionalData = additionalData;
        Intent extender = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(extender, 0);
        if (services.isEmpty()) {
            return display(context, payload);
        }
        Class<?> service = Class.forName(services.get(0).serviceInfo.name);
        return ((NotificationExtenderService) service.getDeclaredConstructor().newInstance()).process(context, payload);
    }

    static int display(Context context, OSNotificationPayload payload) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        int id = ++lastAndroidNotificationId;
        notificationManager.notify(id, new Notification.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(payload.title).setAutoCancel(true).build());
        shown.put(id, payload);
        return id;
    }

    /** The user taps the notification shown under this id: it goes, and the opened handler hears of it. */
    public static void openNotification(int androidNotificationId) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = shown.get(androidNotificationId);
        cancelNotification(androidNotificationId);
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
        }
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static void idsAvailable(IdsAvailableHandler idsAvailableHandler) {
        idsAvailableHandler.idsAvailable(userId, null);
    }

    public static void setExternalUserId(String externalId) {
        Log.d("OneSignal", "setExternalUserId " + externalId);
    }

    public static void sendTags(JSONObject keyValues) {
        Log.d("OneSignal", "sendTags " + keyValues);
    }

    public static void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) ActivityThread.currentApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
