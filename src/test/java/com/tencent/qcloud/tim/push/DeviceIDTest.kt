/*
 * Robolectric tests for DeviceID: the ID handed out is a 64-character uppercase hex hash of
 * ANDROID_ID, a stored ID survives only with the matching install time and exact format, and
 * disabling wipes both cache and preferences. Each test drives DeviceID's shared static state
 * directly, so reset() must put it back before every case. drain() then lets background work
 * finish and main-thread callbacks arrive before anything is asserted.
 */
package com.tencent.qcloud.tim.push

import android.os.Looper
import android.provider.Settings
import com.tencent.qcloud.tim.push.deviceid.DeviceID
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceIDTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val prefs get() = ctx.getSharedPreferences(DeviceID.PREFS_NAME, 0)
    private val id = "a1b2c3d4e5f60718"
    private val results = mutableListOf<Any?>()
    private val cb = object : TIMPushCallback<String> {
        // Both callback methods fail the test if called off the main thread, and they record the
        // data or error code in the order received.
        override fun onSuccess(data: String) { check(Looper.getMainLooper().isCurrentThread); results += data }
        override fun onError(code: Int, desc: String?, data: Any?) { check(Looper.getMainLooper().isCurrentThread); results += code }
    }

    @Before fun reset() {
        // DeviceID keeps its state in static fields, so without this one test's cached ID or
        // started prefetch would leak into the next.
        DeviceID.initialized = false; DeviceID.disabled = false; DeviceID.cachedDeviceId = ""
        DeviceID.prefetchStarted.set(false)
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, id)
    }

    /**
     * Waits for an empty task on DeviceID.executor, then runs whatever the main looper has queued,
     * so results posted back from background work are in results.
     */
    private fun drain() { DeviceID.executor.submit {}.get(); shadowOf(Looper.getMainLooper()).idle() }
    private fun hash() = DeviceID.hashDeviceId(ctx, id)

    @Test fun asyncGivesHashedAndroidIdOnMainThreadElseError() {
        // With this ANDROID_ID value the first call reports error 800015; after reset() the usual
        // ID yields the hash, giving the expected list [800015, hash].
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        DeviceID.getDeviceIdAsync(ctx, cb); drain()
        reset()
        DeviceID.getDeviceIdAsync(ctx, cb); drain()
        assertEquals(listOf(800015, hash()), results)
        assertTrue(hash().matches(Regex("[0-9A-F]{64}")))
        assertEquals(hash(), DeviceID.getOAIDCached(ctx))
    }

    @Test fun storedIdKeptOnlyWhenShaHexOfThisInstallation() {
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).firstInstallTime = 1000L
        val stored = "AB".repeat(32)
        // Three cases against firstInstallTime 1000: the exact uppercase value with time 1000 is
        // kept. The same value with time 999, or the lowercase form, is discarded, the hash is
        // returned instead and the stored key is removed.
        for ((value, time) in listOf(stored to 1000L, stored to 999L, stored.lowercase() to 1000L)) {
            reset()
            prefs.edit().putString(DeviceID.KEY_DEVICE_ID, value).putLong(DeviceID.KEY_INSTALL_TIME, time).commit()
            val kept = value == stored && time == 1000L
            assertEquals(if (kept) stored else hash(), DeviceID.getOAIDCached(ctx))
            assertEquals(kept, prefs.contains(DeviceID.KEY_DEVICE_ID))
        }
    }

    @Test fun disableClearsIdReenableRefreshesPrefetchOnce() {
        DeviceID.prefetch(ctx); drain()
        assertEquals(hash(), DeviceID.cachedDeviceId)
        prefs.edit().putString(DeviceID.KEY_DEVICE_ID, "AB".repeat(32)).commit()
        DeviceID.setDisabled(ctx, true); drain()
        assertEquals("", DeviceID.getOAIDCached(ctx))
        assertFalse(prefs.contains(DeviceID.KEY_DEVICE_ID))
        DeviceID.getDeviceIdAsync(ctx, cb); drain()
        // While disabled, the async call still succeeds, but with an empty ID.
        assertEquals(listOf(""), results)
        DeviceID.setDisabled(ctx, false); drain()
        assertEquals(hash(), DeviceID.cachedDeviceId)
        DeviceID.cachedDeviceId = ""
        // prefetchStarted is still set from the first prefetch, so this second call does nothing
        // and the cleared cache stays empty.
        DeviceID.prefetch(ctx); drain()
        assertEquals("", DeviceID.cachedDeviceId)
    }
}
