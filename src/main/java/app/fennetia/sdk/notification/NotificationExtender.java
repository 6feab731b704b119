/*
 * Posts each push through OneSignal's own display call and passes the Android notification id it
 * got to FenneTiaSdk.
 */
package app.fennetia.sdk.notification;

import app.fennetia.sdk.FenneTiaSdk;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

/**
 * OneSignal hands each push that arrives to this service (the manifest's service for action
 * com.onesignal.NotificationExtender). It shows the push, then FenneTiaSdk keeps what the push
 * carries and the id it is shown under; the returned true tells OneSignal not to show it again.
 */
public class NotificationExtender extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult result) {
        // Arguments are evaluated first, so the push is already posted when
        // handleNotificationReceived runs, and that call's result is what OneSignal gets back.
        return FenneTiaSdk.handleNotificationReceived(this, result, displayNotification(new OverrideSettings()).androidNotificationId);
    }
}
