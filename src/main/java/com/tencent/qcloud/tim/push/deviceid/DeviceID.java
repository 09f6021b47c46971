/*
 * Produces a per-app, per-user device identifier and stores only its SHA-256 hash. The raw value
 * comes from a vendor OAID through the implementations chosen by createImpls, or from the Android
 * ID when no vendor matches. loadState must run before anything touches prefs or installTime; it
 * loads the stored hash, the disabled flag and the install time once per process. Prefetch, async
 * fetch and persisting the disabled flag all go to one single-thread executor, so those tasks run
 * one at a time in submission order. A stored hash is reused only while its recorded install time
 * matches the current one, and callers get an empty string while the ID is disabled or unknown.
 */
package com.tencent.qcloud.tim.push.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.tencent.imsdk.common.IMContext;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushConstants;
import com.tencent.qcloud.tim.push.deviceid.impl.FallbackImpl;
import com.tencent.qcloud.tim.push.deviceid.impl.HonorImpl;
import com.tencent.qcloud.tim.push.deviceid.impl.HuaweiImpl;
import com.tencent.qcloud.tim.push.deviceid.impl.IOAIDImpl;
import com.tencent.qcloud.tim.push.deviceid.impl.MeizuImpl;
import com.tencent.qcloud.tim.push.deviceid.impl.OppoImpl;
import com.tencent.qcloud.tim.push.deviceid.impl.VivoImpl;
import com.tencent.qcloud.tim.push.deviceid.impl.XiaomiImpl;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备标识的获取、哈希与本地缓存。
 */
public final class DeviceID {

    public static final String TAG = "DeviceID";

    /**
     * Private preferences file holding the hash, the install time it was computed under, and the
     * disabled flag.
     */
    public static final String PREFS_NAME = "tim_push_device_id_prefs";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_INSTALL_TIME = "install_time";
    public static final String KEY_DISABLED = "disabled";
    public static final String VERSION_PREFIX = "timpush.v1";
    /**
     * Integer division of the process uid by this value gives the Android user number, e.g. uid
     * 10123 gives 0 and uid 1010123 gives 10, so each user profile of the same app hashes
     * differently.
     */
    public static final int UID_DIVISOR = 100000;
    /**
     * Uppercase digits make hashDeviceId output match SHA256_HEX_PATTERN, which loadState requires
     * of a stored ID.
     */
    public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Built once at class load; null when the device matches none of the listed vendors, which
     * switches refreshDeviceId and getOAIDCached to the Android ID path.
     */
    public static final IOAIDImpl[] impls = createImpls();
    /**
     * One worker thread, so queued tasks never overlap and run in the order submitted.
     */
    public static final ExecutorService executor =
        Executors.newSingleThreadExecutor(DeviceID::newDeviceIdThread);
    /**
     * Set by the first prefetch call with a context; applyDisabled also reads it to decide whether
     * re-enabling triggers a refresh.
     */
    public static final AtomicBoolean prefetchStarted = new AtomicBoolean(false);

    /**
     * Volatile and written last in loadState, so a thread that reads true also sees the
     * non-volatile prefs and installTime written before it.
     */
    public static volatile boolean initialized;
    public static volatile boolean disabled;
    /**
     * Holds the hash, never the raw OAID; empty means unknown or cleared.
     */
    public static volatile String cachedDeviceId = "";
    public static SharedPreferences prefs;
    public static long installTime;

    private DeviceID() {
    }

    /**
     * 读取设备号，并在 IMContext 主线程回调结果。
     */
    public static void fetchDeviceId(final Context context, final TIMPushCallback callback) {
        // Both values keep these defaults if anything below throws, so the callback then reports
        // an error rather than an old ID.
        String result = "";
        boolean taskDisabled = false;
        try {
            loadState(context);
            // The vendor service is read only when nothing valid was loaded or computed; an
            // existing hash is returned without a new read.
            if (!disabled && cachedDeviceId.isEmpty()) {
                refreshDeviceId(context);
            }
            taskDisabled = disabled;
            result = taskDisabled ? "" : cachedDeviceId;
        } catch (Throwable t) {
            TIMPushLog.e(TAG, "getOAID failed: " + t);
        }
        // The callback is posted to the main thread even when the lookup failed, with the values
        // captured above.
        IMContext.getInstance().runOnMainThread(new CallbackNotifyRunnable(taskDisabled, result, callback));
    }

    /**
     * 提交后台任务，任务异常由 runSafely 捕获并记录。
     */
    public static void submitTask(Runnable task) {
        // Wrapping in runSafely logs a failure here instead of letting it propagate out of the
        // worker thread.
        executor.execute(() -> runSafely(task));
    }

    /**
     * 计算设备号的 SHA-256（大写十六进制）。
     *
     * <p>输入使用 "|" 分隔以下字段：
     * <ul>
     *   <li>timpush.v1：设备号版本</li>
     *   <li>TIMPushUtils.getOsGroup() 和 TIMPushUtils.getOsMajorVersion()，以 "_" 连接</li>
     *   <li>packageName</li>
     *   <li>uid / 100000：Android 多用户隔离</li>
     *   <li>原始设备号（去除首尾空白并转为大写）</li>
     * </ul>
     */
    public static String hashDeviceId(final Context context, final String rawOaid)
        throws NoSuchAlgorithmException {

        int userBucket = android.os.Process.myUid() / UID_DIVISOR;
        // The raw ID is trimmed and uppercased before hashing, so case or surrounding whitespace
        // differences give the same hash.
        String input = VERSION_PREFIX + "|"
            + TIMPushUtils.getOsGroup() + "_" + TIMPushUtils.getOsMajorVersion() + "|"
            + context.getPackageName() + "|"
            + userBucket + "|" + rawOaid.trim().toUpperCase(Locale.ROOT);
        // SHA-256 always yields 32 bytes, so the output is exactly 64 characters.
        byte[] digest = MessageDigest.getInstance("SHA-256")
            .digest(input.getBytes(StandardCharsets.UTF_8));
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // Masking turns a negative byte into 0..255; e.g. byte -1 becomes 255, whose high and
            // low nibbles both map to 'F'.
            int v = digest[i] & 0xFF;
            out[i * 2] = HEX_CHARS[v >>> 4];
            out[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(out);
    }

    /**
     * 获取 Android ID 哈希标识，厂商 OAID 不可用时作为备用设备标识。
     *
     * @return SHA-256（64 hex），失败返回空字符串
     */
    public static String getAndroidIdDeviceId(final Context context) {
        String rawDeviceId;
        try {
            // The raw Android ID is checked before hashing: 8 to 16 hex chars, not the excluded
            // fixed value, enough distinct digits.
            FallbackImpl fallback = new FallbackImpl();
            rawDeviceId = fallback.getOaid(context);
            // Any exception, including a null raw value failing inside the validator, is caught
            // below and also yields an empty result.
            if (!OAIDValidator.isValidAndroidId(rawDeviceId)) {
                TIMPushLog.w(TAG, "invalid android id, length = " + rawDeviceId.length());
                return "";
            }
            return hashDeviceId(context, rawDeviceId);
        } catch (Throwable t) {
            TIMPushLog.w(TAG, "read android id failed: " + t.getClass().getSimpleName());
            return "";
        }
    }

    /**
     * 使用第一个支持的厂商实现读取原始 OAID；都不支持时返回 null。
     *
     * @throws Exception 读取异常
     */
    public static String readOaid(final Context context) throws Exception {
        // Order matters: on Honor devices the Honor entry is tried before Huawei, and only the
        // first implementation reporting support is read, even if that read then throws.
        for (IOAIDImpl impl : impls) {
            if (impl.isOaidSupported(context)) {
                return impl.getOaid(context);
            }
        }
        // Null means no vendor service reported support; refreshDeviceId then leaves the current
        // cache as is.
        return null;
    }

    /**
     * 读取 OAID 并更新缓存；没有厂商实现时使用 Android ID 哈希。
     */
    public static void refreshDeviceId(Context context) {
        // No vendor matched: the Android ID hash is computed once and kept only in memory, since
        // this branch never writes prefs.
        if (impls == null) {
            // 缓存的 android id 已经哈希
            if (cachedDeviceId.isEmpty()) {
                cachedDeviceId = getAndroidIdDeviceId(context);
            }
            return;
        }
        // Requires loadState to have run, because the branches below use prefs and installTime.
        try {
            String rawOaid = readOaid(context);
            if (rawOaid == null) {
                TIMPushLog.w(TAG, "refresh skipped: oaid service unavailable");
                return;
            }

            // VendorOAIDImpl returns an empty string when limited, and isAllZero treats empty as
            // well as zero-and-dash strings as all-zero, so both cases clear the memory and stored
            // hash.
            if (OAIDValidator.isAllZero(rawOaid)) {
                // Oaid 可能被禁用
                TIMPushLog.i(TAG, "oaid limited by user or system, clear cache");
                cachedDeviceId = "";
                prefs.edit().remove(KEY_DEVICE_ID).remove(KEY_INSTALL_TIME).apply();
                return;
            }

            // Failed validation keeps whatever hash is already cached rather than clearing it.
            if (!OAIDValidator.isValidOaid(rawOaid)) {
                TIMPushLog.w(TAG, "refresh skipped: invalid oaid, length = " + rawOaid.length());
                return;
            }

            // Without a known install time the hash could not pass loadState on the next start, so
            // it is neither computed nor stored.
            if (installTime <= 0L) {
                TIMPushLog.w(TAG, "refresh skipped: install time unavailable");
                return;
            }

            String deviceId = hashDeviceId(context, rawOaid);
            cachedDeviceId = deviceId;
            // The install time is stored beside the hash so loadState can drop the hash after a
            // reinstall changes firstInstallTime.
            prefs.edit()
                .putString(KEY_DEVICE_ID, deviceId)
                .putLong(KEY_INSTALL_TIME, installTime)
                .apply();
            TIMPushLog.i(TAG, "device id refreshed");
        } catch (Throwable t) {
            // A vendor read exception or any other failure only logs and leaves the cache
            // unchanged.
            TIMPushLog.w(TAG, "refresh skipped: "
                + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * 返回 Application Context。
     */
    public static Context getAppContext(Context context) {
        Context appContext = context.getApplicationContext();
        // getApplicationContext 可能返回 null，此时回退原始 context。
        if (appContext == null) {
            appContext = context;
        }
        return appContext;
    }

    /**
     * 同步返回缓存的设备号（空 String 表示未就绪/被禁用）。
     *
     * <p>没有厂商实现且缓存为空时，同步计算 Android ID 哈希。
     */
    public static String getOAIDCached(final Context context) {
        // A null context returns empty without loading or changing any state.
        if (context == null) {
            return "";
        }
        try {
            Context appContext = getAppContext(context);
            // On first use this reads preferences and package info on the caller's thread.
            loadState(appContext);
            // Only the no-vendor path computes synchronously; with a vendor implementation this
            // returns only what storage or an earlier refresh left in the cache.
            if (!disabled && impls == null && cachedDeviceId.isEmpty()) {
                cachedDeviceId = getAndroidIdDeviceId(appContext);
            }
        } catch (Throwable t) {
            TIMPushLog.e(TAG, "getOAIDCached failed: " + t);
            return "";
        }
        return disabled ? "" : cachedDeviceId;
    }

    /**
     * 触发首次异步预取。幂等。
     */
    public static void prefetch(final Context context) {
        // compareAndSet lets only the first call with a non-null context queue the task; later
        // calls do nothing, even if that refresh produced no ID.
        if (context != null && prefetchStarted.compareAndSet(false, true)) {
            Context appContext = getAppContext(context);
            submitTask(() -> initAndRefresh(appContext));
        }
    }

    /**
     * 从后台任务初始化并刷新设备号。
     */
    public static void initAndRefresh(final Context context) {
        loadState(context);
        // A disabled flag loaded from storage stops the prefetch before any vendor read.
        if (disabled) {
            return;
        }
        refreshDeviceId(context);
    }

    /**
     * 后台任务使用的守护线程。
     */
    public static Thread newDeviceIdThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "timpush-device-id");
        // Daemon, so this thread alone does not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    }

    /**
     * 读取应用首次安装时间，失败返回 0。
     */
    public static long getFirstInstallTime(final Context context) {
        try {
            PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.firstInstallTime;
        } catch (Throwable t) {
            // 返回 0 时不会复用已存的设备号。
            TIMPushLog.e(TAG, "get first install time failed: " + t);
            return 0L;
        }
    }

    /**
     * 在主线程把结果交给回调。
     */
    private static final class CallbackNotifyRunnable implements Runnable {
        private final boolean isDisabled;
        private final String deviceId;
        private final TIMPushCallback callback;

        public CallbackNotifyRunnable(boolean isDisabled, String deviceId, TIMPushCallback callback) {
            this.isDisabled = isDisabled;
            this.deviceId = deviceId;
            this.callback = callback;
        }

        @Override
        public void run() {
            notifyResult(isDisabled, deviceId, callback);
        }
    }

    /**
     * 未禁用且设备号为空时回调错误 800015，否则回调设备号（禁用时为空字符串）。
     */
    public static void notifyResult(final boolean isDisabled, final String deviceId,
                                    final TIMPushCallback callback) {
        // Disabled reports success with an empty string, so callers can tell a disabled ID apart
        // from an unavailable one, which reports an error.
        if (isDisabled || !deviceId.isEmpty()) {
            TIMPushUtils.callbackOnSuccess(callback, deviceId);
        } else {
            TIMPushUtils.callbackOnError(callback, TIMPushConstants.ERR_CALL_EXPERIMENTAL_API_FAILED,
                "device id unavailable", null);
        }
    }

    /**
     * 更新内存中的禁用标识，并在后台持久化。
     */
    public static void setDisabled(Context context, boolean disabled) {
        Context appContext = getAppContext(context);
        loadState(appContext);
        // The in-memory flag changes at once, so reads made after this call return empty even
        // before the queued write runs.
        DeviceID.disabled = disabled;
        // Persisting through the single-thread executor orders it with any pending prefetch or
        // fetch task.
        submitTask(() -> applyDisabled(disabled, appContext));
    }

    /**
     * 持久化禁用标识；禁用时清空已缓存的设备号，重新启用时按需刷新。
     */
    public static void applyDisabled(boolean disabled, Context context) {
        // Runs on the executor after setDisabled has called loadState, so prefs is set.
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_DISABLED, disabled);
        if (disabled) {
            cachedDeviceId = "";
            editor.remove(KEY_DEVICE_ID).remove(KEY_INSTALL_TIME);
        }
        editor.apply();
        // Without an earlier prefetch the ID is read lazily by the next fetchDeviceId, which
        // refreshes whenever the cache is empty.
        if (!disabled && prefetchStarted.get()) {
            // 已开始预取的进程重新启用后直接刷新。
            refreshDeviceId(context);
        }
    }

    /**
     * 加载持久化状态，丢弃格式无效或不属于当前安装的已存设备号。
     */
    public static void loadState(final Context context) {
        // 双重检查：已初始化时无需加锁。
        if (initialized) {
            return;
        }

        // The class lock makes concurrent first calls load state once; the others wait, then see
        // initialized and return.
        synchronized (DeviceID.class) {
            if (initialized) {
                return;
            }
            SharedPreferences sharedPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long firstInstallTime = getFirstInstallTime(context);
            String storedDeviceId = sharedPreferences.getString(KEY_DEVICE_ID, "");

            if (!storedDeviceId.isEmpty()) {
                // A stored ID survives only if it is 64 uppercase hex chars saved under the
                // current, known install time; after a reinstall the times differ and it is
                // dropped.
                boolean validCachedDevice = OAIDValidator.isSha256Hex(storedDeviceId)
                    && firstInstallTime > 0L
                    && firstInstallTime == sharedPreferences.getLong(KEY_INSTALL_TIME, 0L);
                if (!validCachedDevice) {
                    TIMPushLog.i(TAG, "stored device id is invalid or does not belong "
                        + "to this installation, discard");
                    // Removal is persisted so the stale entry is not checked again on the next
                    // process start.
                    sharedPreferences.edit().remove(KEY_DEVICE_ID).remove(KEY_INSTALL_TIME).apply();
                    storedDeviceId = "";
                }
            }

            prefs = sharedPreferences;
            installTime = firstInstallTime;
            // Unlike the ID, the disabled flag is kept regardless of install time.
            disabled = sharedPreferences.getBoolean(KEY_DISABLED, false);
            cachedDeviceId = storedDeviceId;
            initialized = true;
        }
    }

    public static IOAIDImpl[] createImpls() {
        // Honor is checked before Huawei, and Honor devices get both implementations in that
        // order.
        if (TIMPushUtils.isHonorDevice()) {
            return new IOAIDImpl[]{new HonorImpl(), new HuaweiImpl()};
        } else if (TIMPushUtils.isHuaweiDevice()) {
            return new IOAIDImpl[]{new HuaweiImpl()};
        } else if (TIMPushUtils.isXiaomiDevice()) {
            return new IOAIDImpl[]{new XiaomiImpl()};
        } else if (TIMPushUtils.isOppoDevice()) {
            return new IOAIDImpl[]{new OppoImpl()};
        } else if (TIMPushUtils.isVivoDevice()) {
            return new IOAIDImpl[]{new VivoImpl()};
        } else if (TIMPushUtils.isMeizuDevice()) {
            return new IOAIDImpl[]{new MeizuImpl()};
        }
        // Null rather than an empty array signals no vendor; callers compare impls with null.
        return null;
    }

    /**
     * 在后台线程异步获取设备号。
     */
    public static void getDeviceIdAsync(final Context context, final TIMPushCallback<String> callback) {
        // The context is resolved on the caller's thread; the lookup runs later on the executor,
        // then the result goes to the main thread.
        Context appContext = getAppContext(context);
        submitTask(() -> fetchDeviceId(appContext, callback));
    }

    /**
     * Catches every Throwable and only logs it under this tag, so the worker thread goes on to the
     * next queued task.
     */
    public static void runSafely(final Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            TIMPushLog.e(TAG, "device id task failed: " + t);
        }
    }

}
