// Stand-in for the MoPub SDK's MoPubReward (the SDK is not served here): the reward that a completed
// rewarded ad hands to its listener.
package com.mopub.common;

public class MoPubReward {
    /**
     * No getters for these, unlike the SDK.
     */
    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }
}
