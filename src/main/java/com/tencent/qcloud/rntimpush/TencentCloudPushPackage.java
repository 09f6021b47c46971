/*
 * Registers the push native module with React Native: each call to createNativeModules builds a
 * new TencentCloudPushModule bound to the given context, and no view managers are supplied.
 */
package com.tencent.qcloud.rntimpush;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ReactModulePackage;

public class TencentCloudPushPackage implements ReactModulePackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new TencentCloudPushModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /**
     * Returns null for every name, so any lookup through this method finds nothing.
     */
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        return null;
    }
}
