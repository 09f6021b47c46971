package com.tencent.qcloud.tim.push.reflect;

import android.os.Bundle;

import com.tencent.qcloud.tim.push.TIMPushEntry;
import com.tencent.qcloud.tim.push.interfaces.TIMPushServiceCallback;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Implement matters of the communication from the TIMPush platform to the downstream.
 * <p>
 *     This class is called reflectively in the vendor plugin to obtain the execution of {@link TIMPushEntry#onCall(String, Map, TIMPushServiceCallback)}.
 * </p>
 *
 */
public final class TIMPushReflectEntry {

    private static final String TAG = "TIMPushReflectEntry";

    private static final String CALLBACK_METHOD_NAME = "onServiceCallback";

    private TIMPushReflectEntry() {}

    /**
     * Call the common TIMPush method
     *
     * @param method TIMPush protocol calling method
     * @param data The parameters that pass to vendors.
     * @param callback The callback of the communication interface protocol when calling to vendors, may be null.
     *                 You should give the callback target that meets the requirements of the TIMPush protocol specification.
     *                 So, it would match to {@link TIMPushServiceCallback#onServiceCallback(int, String, Bundle)}.
     * @return The result of a calling.
     */
    public static Object call(String method, Map<String, Object> data, Object callback) {
        TIMPushEntry entry = TIMPushEntry.getInstance();
        // Without an entry instance nothing is called and false is returned.
        if (entry == null) {
            TIMPushLog.e(TAG, "TIMPushEntry is null, method = " + method);
            return false;
        }
        // The wrapper lets a vendor pass any object with a matching onServiceCallback method,
        // without extending TIMPushServiceCallback. A null callback stays null.
        return entry.onCall(method, data, callback == null ? null : new ReflectServiceCallback(callback));
    }

    /**
     * Forwards each callback by reflection to a target that only has to match the method shape
     * (int, String, Bundle).
     */
    public static final class ReflectServiceCallback extends TIMPushServiceCallback {

        public final Object target;

        public ReflectServiceCallback(Object target) {
            this.target = target;
        }

        @Override
        public void onServiceCallback(int type, String desc, Bundle data) {
            try {
                // Looked up on every callback. getMethod finds public methods only, including
                // inherited ones. A null target fails here and is logged by the RuntimeException
                // branch.
                Method method = target.getClass().getMethod(CALLBACK_METHOD_NAME, int.class, String.class, Bundle.class);
                invokeCallbackMethod(method, type, desc, data);
            } catch (InvocationTargetException exception) {
                reportTargetFailure(exception.getCause());
            } catch (NoSuchMethodException | IllegalAccessException | SecurityException exception) {
                TIMPushLog.e(TAG, "callback contract invalid, error = " + exception.getClass().getSimpleName());
            } catch (LinkageError exception) {
                TIMPushLog.e(TAG, "callback linkage failed, error = " + exception.getClass().getSimpleName());
            } catch (RuntimeException exception) {
                TIMPushLog.e(TAG, "callback invoke failed, error = " + exception.getClass().getSimpleName());
            }
        }

        public final void invokeCallbackMethod(Method method, int type, String desc, Bundle data)
                throws IllegalAccessException, InvocationTargetException {
            try {
                // A public method on a non-public class can still throw IllegalAccessException, so
                // the call is retried after setAccessible.
                method.invoke(target, type, desc, data);
            } catch (IllegalAccessException exception) {
                try {
                    method.setAccessible(true);
                    method.invoke(target, type, desc, data);
                } catch (SecurityException securityException) {
                    // If access cannot be granted, the refusal is attached to the original
                    // exception, which is rethrown.
                    exception.addSuppressed(securityException);
                    throw exception;
                }
            }
        }

        public final void reportTargetFailure(Throwable error) {
            // Same rule as the plugin caller: Errors other than LinkageError propagate, and
            // anything else is logged.
            if (error instanceof Error && !(error instanceof LinkageError)) {
                throw (Error) error;
            }
            String errorName = error == null ? "unknown" : error.getClass().getSimpleName();
            TIMPushLog.e(TAG, "callback target failed, error = " + errorName);
        }
    }

}
