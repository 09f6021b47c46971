package com.tencent.qcloud.tim.push.reflect;

import android.os.Bundle;

import com.tencent.qcloud.tim.push.interfaces.TIMPushServiceCallback;

/**
 * Receive the callback from the reflection call and pass it to the actual target object.
 * <p>
 * After receiving the calling parameters, pass these parameters to {@link TIMPushServiceCallback}.
 *
 */
public final class TIMPushReflectCallbackBridge {

    /**
     * May be null, in which case callbacks are dropped silently.
     */
    private final TIMPushServiceCallback delegate;

    public TIMPushReflectCallbackBridge(TIMPushServiceCallback callback) {
        delegate = callback;
    }

    /**
     * Passes the callback to the delegate if one is set.
     * @param type the result type
     * @param desc the error desc if exists
     * @param data extra data
     */
    public void onServiceCallback(int type, String desc, Bundle data) {
        // With no delegate the call is a no-op. It does not throw or log.
        if (delegate != null) {
            delegate.onServiceCallback(type, desc, data);
        }
    }

}
