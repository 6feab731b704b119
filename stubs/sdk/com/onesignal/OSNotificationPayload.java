// Stand-in for the OneSignal SDK 3.x's OSNotificationPayload (the SDK is not served here): the fields the app reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public JSONObject additionalData;
}
