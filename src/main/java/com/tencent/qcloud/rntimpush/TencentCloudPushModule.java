package com.tencent.qcloud.rntimpush;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The push plug-in's native module, as JS sees it.
 */
public class TencentCloudPushModule extends ReactContextBaseJavaModule {

    public TencentCloudPushModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TencentCloudPush";
    }
}
