package com.tencent.timpush.huawei

// Test vendor plug-in: records each call and answers with `result` ("fail" throws).
object TIMPushHuaWeiReflectEntry {
    var result: Any? = null
    var lastArgs: List<Any?>? = null

    @JvmStatic
    fun call(method: String, params: Map<String, Any?>?, target: Any?): Any? {
        lastArgs = listOf(method, params, target)
        check(method != "fail")
        return result
    }
}
