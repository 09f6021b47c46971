/*
 * Tests the reflection layer between the push SDK and vendor plug-ins, using
 * TIMPushHuaWeiReflectEntry as the plug-in; it records its last arguments and returns whatever
 * result holds. Also covers the reverse direction, where TIMPushReflectEntry delivers calls to a
 * callback object, and the defaults of OfflinePushExtInfo.
 */
package com.tencent.qcloud.tim.push

import android.os.Bundle
import com.tencent.qcloud.tim.push.deviceid.impl.HuaweiImpl
import com.tencent.qcloud.tim.push.interfaces.TIMPushServiceCallback
import com.tencent.qcloud.tim.push.notification.OfflinePushExtInfo
import com.tencent.qcloud.tim.push.reflect.ReflectPluginCaller.invokeVendor
import com.tencent.qcloud.tim.push.reflect.TIMPushReflectCallbackBridge
import com.tencent.qcloud.tim.push.reflect.TIMPushReflectEntry
import com.tencent.timpush.huawei.TIMPushHuaWeiReflectEntry as Vendor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushPluginTest {
    private val vendor = Vendor::class.java.name

    @Test fun invokeVendorCallsStaticCallElseFalse() {
        val params = mapOf<String, Any>("k" to 1); val target = Any()
        Vendor.result = "r"
        assertEquals("r", invokeVendor(vendor, "m", params, target))
        assertEquals(listOf("m", params, target), Vendor.lastArgs)
        // false comes back for a missing class, for a class without a static call method, and for
        // a call that throws.
        assertEquals(false, invokeVendor("com.example.NoSuchPlugin", "m", null, null))
        assertEquals(false, invokeVendor("java.lang.String", "m", null, null))
        assertEquals(false, invokeVendor(vendor, "fail", null, null))
    }

    @Test fun vendorOaidParsedFromPluginResult() {
        val ctx = RuntimeEnvironment.getApplication(); val impl = HuaweiImpl()
        Vendor.result = true
        assertTrue(impl.isOaidSupported(ctx))
        // The context is passed to the plug-in inside the params map, which is the second recorded
        // argument.
        assertSame(ctx, (Vendor.lastArgs!![1] as Map<*, *>)["context"])
        Vendor.result = mapOf("oaid" to " ab12 ")
        // The oaid is returned as given, without trimming.
        assertEquals(" ab12 ", impl.getOaid(ctx))
        Vendor.result = mapOf("limited" to true, "oaid" to "ab12")
        // limited set to true gives an empty ID even when an oaid is present.
        assertEquals("", impl.getOaid(ctx))
        Vendor.result = mapOf("oaid" to " ", "error" to "E42")
        // A blank oaid with an error entry throws, and the message ends with that error.
        assertTrue(runCatching { impl.getOaid(ctx) }.exceptionOrNull()!!.message!!.endsWith("E42"))
        Vendor.result = "x"
        // A result that is neither true nor a map means not supported, and getOaid fails on it.
        assertFalse(impl.isOaidSupported(ctx))
        assertTrue(runCatching { impl.getOaid(ctx) }.isFailure)
    }

    @Test fun reflectEntryReachesPlatformAndCallbackObject() {
        val got = mutableListOf<Any?>()
        val bridge = TIMPushReflectCallbackBridge(object : TIMPushServiceCallback() {
            override fun onServiceCallback(type: Int, desc: String?, data: Bundle) {
                got.addAll(listOf(type, desc, data.getString("k"), data.containsKey("n")))
            }
        })
        // The bridge gets type 0, the method name as desc and the params as a Bundle; the Int
        // entry n is not in the Bundle, so containsKey gives false.
        assertEquals(true, TIMPushReflectEntry.call("m1", mapOf("k" to "v", "n" to 1), bridge))
        assertEquals(true, TIMPushReflectEntry.call("m2", mapOf("k" to "w"), Hidden(got)))
        // A target without onServiceCallback, and a null target, are still answered true but reach
        // no callback, so got holds only the m1 and m2 entries.
        assertEquals(true, TIMPushReflectEntry.call("m3", null, Any()))
        assertEquals(true, TIMPushReflectEntry.call("m4", null, null))
        assertEquals(listOf(0, "m1", "v", false, 0, "m2", "w"), got)
    }

    /**
     * Has no callback supertype, yet the m2 call still reaches its onServiceCallback.
     */
    private class Hidden(val got: MutableList<Any?>) {
        fun onServiceCallback(type: Int, desc: String?, data: Bundle) {
            got.addAll(listOf(type, desc, data.getString("k")))
        }
    }

    @Test fun extInfoDecodesUtf8AndDefaultsBusinessInfo() {
        val info = OfflinePushExtInfo()
        // Setting null and then reading gives a default business info whose chat type is
        // TYPE_CHAT.
        info.setBusinessInfo(null)
        val business = info.getBusinessInfo()
        assertEquals(OfflinePushExtInfo.TYPE_CHAT, business.chatType)
        business.customData = "héllo 你好".toByteArray()
        assertEquals("héllo 你好", business.customDataString)
        assertTrue(business.toString().endsWith("customData=héllo 你好}"))
    }
}
