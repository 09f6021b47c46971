// Stand-in for React Native's NativeModule interface (the real one needs the RN JNI bridge).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
