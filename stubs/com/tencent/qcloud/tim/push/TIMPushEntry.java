// Stand-in for the push platform core's TIMPushEntry that vendor plug-ins call.
package com.tencent.qcloud.tim.push;

import android.os.Bundle;

import com.tencent.qcloud.tim.push.interfaces.TIMPushServiceCallback;

import java.util.Map;

public class TIMPushEntry {
    private static final TIMPushEntry INSTANCE = new TIMPushEntry();

    public static TIMPushEntry getInstance() {
        return INSTANCE;
    }

    /** Answers once with type 0, the method name and the data's String values. */
    public Object onCall(String method, Map<String, Object> data, TIMPushServiceCallback callback) {
        if (callback != null) {
            Bundle bundle = new Bundle();
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    if (entry.getValue() instanceof String) {
                        bundle.putString(entry.getKey(), (String) entry.getValue());
                    }
                }
            }
            callback.onServiceCallback(0, method, bundle);
        }
        return true;
    }
}
