package com.tencent.qcloud.tim.push.interfaces;

import android.os.Bundle;

/**
 * Callback that receives results from the push service.
 */
 abstract public class TIMPushServiceCallback {
    /**
     * Called with the result of a push service operation.
     * @param type the result type
     * @param desc the result description
     * @param data extra data
     */
    public void onServiceCallback(int type, String desc, Bundle data) {}
}
