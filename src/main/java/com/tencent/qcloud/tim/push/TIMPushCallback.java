package com.tencent.qcloud.tim.push;

/**
 * Result callback of an asynchronous push operation.
 */
public interface TIMPushCallback<T> {
    void onSuccess(T data);

    void onError(int code, String desc, Object data);
}
