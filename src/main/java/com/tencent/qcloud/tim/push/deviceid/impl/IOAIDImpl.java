package com.tencent.qcloud.tim.push.deviceid.impl;

import android.content.Context;

/**
 * getOaid is only called after isOaidSupported returned true for that context.
 */
public interface IOAIDImpl {
    boolean isOaidSupported(Context context);

    /**
     * @return OAID，受限时为空 String
     * @throws Exception OAID 读取失败
     */
    String getOaid(Context context) throws Exception;
}
