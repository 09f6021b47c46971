// Stand-in for React Native's ViewManager (type only).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
