// Stand-in for Twitter Kit's TwitterException (the SDK is not served here): why a sign-in failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
