package com.tencent.qcloud.tim.push.deviceid.impl;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the Android ID, used where no vendor OAID service exists.
 */
public class FallbackImpl implements IOAIDImpl {

    @Override
    public boolean isOaidSupported(Context context) {
        return true;
    }

    @Override
    public String getOaid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
