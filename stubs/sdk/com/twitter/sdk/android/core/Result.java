// Stand-in for Twitter Kit's Result (the SDK is not served here): the value a Callback succeeds with.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    /**
     * Twitter Kit's Result also takes and keeps the HTTP response.
     */
    public Result(T data) {
        this.data = data;
    }
}
