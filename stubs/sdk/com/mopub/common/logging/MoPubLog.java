// Stand-in for the MoPub SDK's MoPubLog (the SDK is not served here): only the log level that the app sets.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {
        INFO
    }
}
