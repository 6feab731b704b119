package app.fennetia.sdk.event;

/**
 * EventBus event: an interstitial's loading progress changed.
 */
public class InterstitialLoadingEvent {
}
