// Stand-in for Twitter Kit's TwitterAuthClient (the SDK is not served here): signs the user in at once,
// without the Twitter app or web round trip, and hands the callback a session with a fixed token.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String TOKEN = "stand-in-token";
    public static final String SECRET = "stand-in-secret";

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(TOKEN, SECRET))));
    }

    /**
     * The real client finishes the sign-in here; this one has already answered in authorize.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
