/*
 * Format checks for raw vendor OAIDs, raw Android IDs and stored SHA-256 hashes, used by DeviceID
 * before hashing or reusing a value. The raw-ID checks trim first, match a regular expression, and
 * also require a minimum spread of distinct hex digits.
 */
package com.tencent.qcloud.tim.push.deviceid;

import java.util.regex.Pattern;

/**
 * OAID 校验工具。
 */
final class OAIDValidator {

    public static final int MIN_BIT_VARIETY = 4;

    /** 被排除的固定 Android ID 值。 */
    public static final String EMULATOR_ANDROID_ID = "9774d56d682e549c";

    public static final Pattern UUID_PATTERN =
        Pattern.compile("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}");
    public static final Pattern OAID_PATTERN = Pattern.compile("[0-9a-fA-F]{16,64}");
    public static final Pattern ANDROID_ID_PATTERN = Pattern.compile("[0-9a-fA-F]{8,16}");
    public static final Pattern SHA256_HEX_PATTERN = Pattern.compile("[0-9A-F]{64}");

    private OAIDValidator() {
    }

    /**
     * 至少包含 4 种不同的十六进制数字，用于过滤过于简单的常量值。
     */
    public static boolean hasEnoughHexVariety(String oaid) {
        // Bit n is set once digit n appears; e.g. "aaaa1111" sets bits 10 and 1, a count of 2, so
        // it fails. Non-hex characters such as '-' give -1 and are skipped.
        int seenDigits = 0;
        for (int i = 0; i < oaid.length(); i++) {
            int digit = Character.digit(oaid.charAt(i), 16);
            if (digit >= 0) {
                seenDigits |= 1 << digit;
            }
        }
        return Integer.bitCount(seenDigits) >= MIN_BIT_VARIETY;
    }

    /**
     * Also returns true for an empty or blank string, since the loop then finds nothing to reject.
     */
    public static boolean isAllZero(String oaid) {
        String value = oaid.trim();
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (character != '0' && character != '-') {
                return false;
            }
        }
        return true;
    }

    /**
     * 校验已存设备号是否为 64 位大写十六进制 SHA-256。
     */
    public static boolean isSha256Hex(final String deviceId) {
        return SHA256_HEX_PATTERN.matcher(deviceId).matches();
    }

    public static boolean isValidOaid(final String oaid) {
        String value = oaid.trim();
        // Accepts the dashed UUID form or 16 to 64 plain hex characters, in either letter case.
        return (UUID_PATTERN.matcher(value).matches() || OAID_PATTERN.matcher(value).matches())
            && hasEnoughHexVariety(value);
    }

    /**
     * 校验 Android ID：8~16 位十六进制，排除固定值，且数字足够多样。
     */
    public static boolean isValidAndroidId(final String androidId) {
        String value = androidId.trim();
        return ANDROID_ID_PATTERN.matcher(value).matches()
            && !EMULATOR_ANDROID_ID.equalsIgnoreCase(value)
            && hasEnoughHexVariety(value);
    }
}
