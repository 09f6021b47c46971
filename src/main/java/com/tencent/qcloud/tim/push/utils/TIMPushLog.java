/*
 * Static wrappers that pass a tag and message straight to android.util.Log at error, warning or
 * info level; instantiation is blocked.
 */
package com.tencent.qcloud.tim.push.utils;

import android.util.Log;

/**
 * Push plug-in logging over android.util.Log.
 */
public final class TIMPushLog {

    private TIMPushLog() {}

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
