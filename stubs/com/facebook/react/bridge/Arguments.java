// Stand-in for React Native's Arguments: makes map-backed WritableMaps.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        // Entries sit in a plain Java map here, whereas React Native's createMap returns a
        // native-backed WritableNativeMap.
        return new WritableMap() {
            private final Map<String, Object> values = new LinkedHashMap<>();

            @Override
            public void putString(String key, String value) {
                values.put(key, value);
            }

            @Override
            public void putDouble(String key, double value) {
                values.put(key, value);
            }

            @Override
            public void putInt(String key, int value) {
                values.put(key, value);
            }

            @Override
            public String getString(String key) {
                return (String) values.get(key);
            }

            @Override
            public String toString() {
                return values.toString();
            }
        };
    }
}
