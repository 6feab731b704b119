package app.fennetia.sdk.event;

/**
 * EventBus event: a native ad shown as an interstitial.
 */
public class NativeInterstitialShownEvent {
}
