/*
 * Calls a plugin class by name through one fixed static entry point, call(String, Map, Object),
 * passing it the requested method name, the parameters and a callback target. invokeVendor returns
 * whatever that call returns. It turns bad arguments, missing classes, contract mismatches and
 * runtime failures into a logged false. handleVendorFailure decides which exceptions thrown inside
 * the plugin are logged and which propagate.
 */
package com.tencent.qcloud.tim.push.reflect;

import com.tencent.qcloud.tim.push.utils.TIMPushLog;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * 通过反射调用厂商插件类的静态 call 方法。
 */
public final class ReflectPluginCaller {

    public static final String TAG = "ReflectPluginCaller";

    public static final String CALL_METHOD_NAME = "call";

    private ReflectPluginCaller() { }

    /**
     * 调用厂商插件
     * @param className 厂商插件的类名
     * @param method 调用的方法名
     * @param params 数据
     * @param target 回调对象
     * @return 调用结果，失败时为 Boolean.FALSE
     */
    public static Object invokeVendor(String className, String method, Map<String, Object> params, Object target) {
        if (className == null || className.length() == 0 || method == null || method.length() == 0) {
            TIMPushLog.e(TAG, "callVendor invalid param, className = " + className + ", method = " + method);
            return false;
        }
        try {
            // Loading without initializing means static initializers run only when the static call
            // is invoked. An ExceptionInInitializerError raised there is a LinkageError and lands
            // in that catch.
            Class<?> type = Class.forName(className, false, ReflectPluginCaller.class.getClassLoader());
            // Passing null as the receiver requires call to be static; an instance method raises
            // NullPointerException, which is caught as a RuntimeException below.
            return type.getMethod(CALL_METHOD_NAME, String.class, Map.class, Object.class)
                    .invoke(null, method, params, target);
        } catch (InvocationTargetException exception) {
            return handleVendorFailure(className, method, exception.getCause());
        } catch (ClassNotFoundException exception) {
            TIMPushLog.e(TAG, "vendor plugin not installed, className = " + className + ", method = " + method);
        } catch (NoSuchMethodException | IllegalAccessException | SecurityException exception) {
            TIMPushLog.e(TAG, "vendor plugin contract invalid, className = " + className + ", method = " + method
                    + ", error = " + exception.getClass().getSimpleName());
        } catch (LinkageError exception) {
            TIMPushLog.e(TAG, "vendor plugin linkage failed, className = " + className + ", method = " + method
                    + ", error = " + exception.getClass().getSimpleName());
        } catch (RuntimeException exception) {
            TIMPushLog.e(TAG, "vendor plugin invoke failed, className = " + className + ", method = " + method
                    + ", error = " + exception.getClass().getSimpleName());
        }
        return false;
    }

    public static Object handleVendorFailure(String className, String method, Throwable cause) {
        // Errors other than LinkageError, such as OutOfMemoryError, are rethrown. Exceptions from
        // the plugin and linkage errors are logged and yield false.
        if (cause instanceof Error && !(cause instanceof LinkageError)) {
            throw (Error) cause;
        }
        String error = cause == null ? "unknown" : cause.getClass().getSimpleName();
        TIMPushLog.e(TAG, "vendor plugin target failed, className = " + className
                + ", method = " + method + ", error = " + error);
        return false;
    }

}
