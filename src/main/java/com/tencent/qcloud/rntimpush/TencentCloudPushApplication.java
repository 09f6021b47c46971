package com.tencent.qcloud.rntimpush;

import android.app.Application;

/**
 * The push plug-in's base Application.
 */
public class TencentCloudPushApplication extends Application {
}
