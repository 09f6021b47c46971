/*
 * Null-tolerant callback dispatch, plus device facts read from android.os.Build: the ROM brand
 * family, matched on manufacturer or brand, and the major Android version.
 */
package com.tencent.qcloud.tim.push.utils;

import android.os.Build;

import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushConstants.DeviceInfo;

/**
 * Callback helpers and device facts from {@link Build}.
 */
public final class TIMPushUtils {

    private TIMPushUtils() {}

    /**
     * A null callback is skipped without error, so callers may pass none.
     */
    public static <T> void callbackOnSuccess(TIMPushCallback<T> callback, T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    public static void callbackOnError(TIMPushCallback callback, int code, String desc, Object data) {
        if (callback != null) {
            callback.onError(code, desc, data);
        }
    }

    /**
     * The vendor ROM family as a {@link DeviceInfo} brand id; BRAND_GOOGLE_ELSE for any other.
     */
    public static int getOsGroup() {
        // Order matters: a device whose manufacturer and brand name two families, say manufacturer
        // huawei and brand honor, is reported as Honor because that check runs first.
        if (isHonorDevice()) return DeviceInfo.BRAND_HONOR;
        if (isHuaweiDevice()) return DeviceInfo.BRAND_HUAWEI;
        if (isXiaomiDevice()) return DeviceInfo.BRAND_XIAOMI;
        if (isOppoDevice()) return DeviceInfo.BRAND_OPPO;
        if (isVivoDevice()) return DeviceInfo.BRAND_VIVO;
        if (isMeizuDevice()) return DeviceInfo.BRAND_MEIZU;
        return DeviceInfo.BRAND_GOOGLE_ELSE;
    }

    /**
     * The Android release up to its first dot, e.g. "15" for "15" and "8" for "8.1.0".
     */
    public static String getOsMajorVersion() {
        // A release without a dot, such as "14 Beta", is returned whole rather than trimmed to its
        // digits.
        String release = Build.VERSION.RELEASE;
        int dot = release.indexOf('.');
        return dot < 0 ? release : release.substring(0, dot);
    }

    public static boolean isHonorDevice() {
        return isBrand("honor");
    }

    public static boolean isHuaweiDevice() {
        return isBrand("huawei");
    }

    public static boolean isXiaomiDevice() {
        return isBrand("xiaomi");
    }

    public static boolean isOppoDevice() {
        return isBrand("oppo");
    }

    public static boolean isVivoDevice() {
        return isBrand("vivo");
    }

    public static boolean isMeizuDevice() {
        return isBrand("meizu");
    }

    /**
     * Case-insensitive against either field, so "HONOR" or "Honor" both match "honor"; a null
     * field simply fails to match.
     */
    private static boolean isBrand(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
