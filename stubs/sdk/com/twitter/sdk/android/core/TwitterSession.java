// Stand-in for Twitter Kit's TwitterSession (the SDK is not served here): a signed-in user's token,
// which the app's server checks.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken authToken;

    /**
     * Only the token is kept, unlike Twitter Kit's session, which also takes the user id and user
     * name in its constructor and gives them back.
     */
    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
