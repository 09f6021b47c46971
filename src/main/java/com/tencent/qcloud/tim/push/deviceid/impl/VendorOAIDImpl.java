/*
 * Reads an OAID by calling methods of a vendor entry class by name through ReflectPluginCaller,
 * passing a map that holds the context. isOaidSupported and getOaid build the same parameter map;
 * parseOaidResult turns the returned map into a raw OAID, an empty string when limited, or an
 * exception.
 */
package com.tencent.qcloud.tim.push.deviceid.impl;

import android.content.Context;

import com.tencent.qcloud.tim.push.TIMPushConstants;
import com.tencent.qcloud.tim.push.reflect.ReflectPluginCaller;

import java.util.HashMap;
import java.util.Map;

abstract class VendorOAIDImpl implements IOAIDImpl {
    public final String serviceClassName;

    public VendorOAIDImpl(String serviceClassName) {
        this.serviceClassName = serviceClassName;
    }

    @Override
    public String getOaid(Context context) throws Exception {
        Object result = ReflectPluginCaller.invokeVendor(
                serviceClassName, TIMPushConstants.DeviceID.METHOD_GET_OAID, buildParams(context), null);
        return parseOaidResult(serviceClassName, result);
    }

    @Override
    public boolean isOaidSupported(Context context) {
        Object result = ReflectPluginCaller.invokeVendor(
                serviceClassName, TIMPushConstants.DeviceID.METHOD_IS_OAID_SUPPORTED, buildParams(context), null);
        // Only an actual Boolean TRUE counts; null or any other value means unsupported.
        return Boolean.TRUE.equals(result);
    }

    public final Map<String, Object> buildParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put(TIMPushConstants.DeviceID.PARAM_CONTEXT, context);
        return params;
    }

    /**
     * A map whose limited entry is TRUE returns empty before the oaid entry is looked at; a
     * non-blank oaid string is returned as is, untrimmed; a blank or non-string oaid, or a non-map
     * result, throws with the entry class name in the message.
     */
    public static String parseOaidResult(String serviceClassName, Object value) throws Exception {
        if (!(value instanceof Map)) {
            String type = value == null ? "null" : value.getClass().getName();
            throw new Exception(serviceClassName + " oaid empty: result type " + type);
        }

        Map result = (Map) value;
        if (Boolean.TRUE.equals(result.get(TIMPushConstants.DeviceID.RESULT_LIMITED))) {
            return "";
        }

        Object oaid = result.get(TIMPushConstants.DeviceID.RESULT_OAID);
        if (oaid instanceof String && !((String) oaid).trim().isEmpty()) {
            return (String) oaid;
        }

        throw new Exception(serviceClassName + " oaid empty: " + result.get(TIMPushConstants.DeviceID.RESULT_ERROR));
    }
}
