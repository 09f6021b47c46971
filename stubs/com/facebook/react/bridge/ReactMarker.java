// Stand-in for React Native's ReactMarker: keeps listeners and tells them each marker.
package com.facebook.react.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReactMarker {
    public interface MarkerListener {
        void logMarker(String name);
    }

    private static final List<MarkerListener> listeners = new CopyOnWriteArrayList<>();

    private ReactMarker() {
    }

    public static void addListener(MarkerListener listener) {
        listeners.add(listener);
    }

    /**
     * Only notifies listeners, unlike React Native, which also logs natively.
     */
    public static void logMarker(String name) {
        for (MarkerListener listener : listeners) {
            listener.logMarker(name);
        }
    }
}
