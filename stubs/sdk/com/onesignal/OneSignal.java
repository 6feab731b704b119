// Stand-in for the OneSignal SDK 3.x's OneSignal class (the SDK is not served here): no network. The ids handler
// hears at once, with this device's stand-in player id and no push token; tags and the external user id are logged;
// a notification is cancelled by its id through the NotificationManager of the running application.
package com.onesignal;

import android.app.ActivityThread;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {
    private static final String userId = UUID.randomUUID().toString();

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
