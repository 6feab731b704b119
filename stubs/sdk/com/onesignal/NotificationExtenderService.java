// Stand-in for the OneSignal SDK 3.x's NotificationExtenderService (the SDK is not served here). The app's subclass,
// the manifest's service for action com.onesignal.NotificationExtender, processes each push that arrives
// (OneSignal.receivePush); displayNotification shows it and gives its Android notification id. A push that
// onNotificationProcessing leaves (returns false) is shown as it is.
package com.onesignal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class NotificationExtenderService extends Service {
    public static class OverrideSettings {
    }

    private OSNotificationPayload payload;
    private OSNotificationDisplayedResult displayed;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    /**
     * The overrideSettings argument is ignored and OverrideSettings is empty here, so no extender
     * or notification id can be set, unlike OneSignal, whose OverrideSettings carries both into
     * the shown notification.
     */
    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        if (displayed == null) {
            displayed = new OSNotificationDisplayedResult();
            displayed.androidNotificationId = OneSignal.display(this, payload);
        }
        return displayed;
    }

    int process(Context context, OSNotificationPayload payload) {
        attachBaseContext(context);
        this.payload = payload;
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload;
        if (!onNotificationProcessing(result)) {
            displayNotification(null);
        }
        return displayed == null ? 0 : displayed.androidNotificationId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
