// Stand-in for the OneSignal SDK 3.x's OSNotificationOpenResult (the SDK is not served here): the fields the app reads.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
