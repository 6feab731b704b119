/*
 * Has no fields; parsing a reply into it discards the whole body.
 */
package app.fennetia.sdk.result;

public final class RewardedVideoBackInterstitialLogResult {
}
