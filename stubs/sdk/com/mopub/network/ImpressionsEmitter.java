// Stand-in for the MoPub SDK's ImpressionsEmitter (the SDK is not served here): hands the impression of each ad
// that the stand-in shows to every registered listener.
package com.mopub.network;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ImpressionsEmitter {
    private static final Set<ImpressionListener> listeners = new CopyOnWriteArraySet<>();

    public static void addListener(ImpressionListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(ImpressionListener listener) {
        listeners.remove(listener);
    }

    public static void send(String adUnitId, ImpressionData impressionData) {
        for (ImpressionListener listener : listeners) {
            listener.onImpression(adUnitId, impressionData);
        }
    }
}
