// Stand-in for the MoPub SDK's MoPubErrorCode (the SDK is not served here): the failures that the stand-in ads report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    VIDEO_NOT_AVAILABLE
}
