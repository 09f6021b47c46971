// Stand-in for React Native's WritableMap.
package com.facebook.react.bridge;

/**
 * Far fewer methods than React Native's.
 */
public interface WritableMap {
    void putString(String key, String value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    String getString(String key);
}
