// Stand-in for the OneSignal SDK 3.x's OSNotificationDisplayedResult (the SDK is not served here): the id the
// notification is shown under.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
