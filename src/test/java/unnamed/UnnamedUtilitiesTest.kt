/*
 * Robolectric tests that build a few helpers directly and check what they return: decoding data
 * URIs and reading files through one fetch producer, equality between a GenericArrayType
 * implementation and the JDK's, a two-string key, a subscription that looks up values and emits
 * signal events, a listener that prunes a map, SDK-based strategy choice and clip flag checks. The
 * strategy test overwrites Build.VERSION.SDK_INT by reflection and restores it in a finally block,
 * so tests that run later see the runner's real level.
 */
package unnamed

import android.app.Activity
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.widget.FrameLayout
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class UnnamedUtilitiesTest {
    /**
     * Builds a producer with both leading arguments null and fetches the URI; the producer names
     * asserted below show that kind 0 decodes data URIs and kind 1 reads local files.
     */
    private fun fetch(kind: Int, uri: String) =
        DataOrFileFetchProducer(null, null, kind).produceResult(FetchRequest(Uri.parse(uri)))

    @Test
    fun dataUriIsDecoded() {
        val b64 = fetch(0, "data:text/plain;base64,aGVsbG8=")
        assertEquals("hello", String(b64.bytes))
        // The length is that of the decoded result, five bytes, not of the encoded text.
        assertEquals(5, b64.length)
        // Not base64 when ';base64' is not the last header segment: percent-decoded instead.
        assertEquals("a b", String(fetch(0, "data:text/plain;charset=utf-8,a%20b").bytes))
        // A URI without the data scheme makes the kind-0 producer throw.
        assertThrows(IllegalArgumentException::class.java) { fetch(0, "http://x,y") }
        assertEquals("DataFetchProducer", DataOrFileFetchProducer(null, null, 0).producerName)
    }

    @Test
    fun localFileIsRead() {
        // deleteOnExit keeps the temp file until the JVM ends, so it still exists while the
        // producer reads it.
        val file = File.createTempFile("fetch", ".txt").apply { writeText("file body"); deleteOnExit() }
        val producer = DataOrFileFetchProducer(null, null, 1)
        val result = producer.produceResult(FetchRequest(Uri.fromFile(file)))
        assertEquals("file body", String(result.bytes))
        // "file body" is nine ASCII characters, so length matches the file's size in bytes.
        assertEquals(9, result.length)
        assertEquals("LocalFileFetchProducer", producer.producerName)
    }

    @Test
    fun genericArrayTypesCompareByComponent() {
        // Arrays.asList(T...) has the JDK's GenericArrayType T[].
        val jdk = java.util.Arrays::class.java.getMethod("asList", Array<Any>::class.java)
            .genericParameterTypes[0] as java.lang.reflect.GenericArrayType
        // Wraps the JDK's own component T, so both objects describe T[].
        val own = GenericArrayTypeImpl(jdk.genericComponentType)
        // Both directions are checked because the JDK type's equals must also accept this
        // implementation.
        assertTrue(own == jdk && jdk == own)
        // Equal objects of different classes must share a hash code, or hash sets holding both
        // kinds would treat them as different.
        assertEquals(jdk.hashCode(), own.hashCode())
        assertEquals("T[]", own.toString())
        // An array class component is canonicalized to a generic array type.
        val nested = GenericArrayTypeImpl(Array<String>::class.java)
        // The String[] component becomes a wrapped String, so nested equals the doubly wrapped
        // form, and one wrapping (String[]) is not equal to it.
        assertEquals(GenericArrayTypeImpl(GenericArrayTypeImpl(String::class.java)), nested)
        assertNotEquals(GenericArrayTypeImpl(String::class.java), nested)
        assertEquals("java.lang.String[][]", nested.toString())
    }

    @Test
    fun stringPairKey() {
        val pair = StringPair("a", "b")
        assertEquals("a:b", pair.describe())
        assertEquals(StringPair("a", "b"), pair)
        assertNotEquals(StringPair("a", "c"), pair)
        // The expected value is 31 × 97 + 98 = 3105, where 97 and 98 are the String hashes of "a"
        // and "b".
        assertEquals(3105, pair.hashCode())
        // Two null first parts still compare equal.
        assertEquals(StringPair(null, "b"), StringPair(null, "b"))
    }

    @Test
    fun timerSubscriptionEmitsAndLooksUp() {
        val sub = TimerSubscription(mapOf("k" to 7))
        @Suppress("UNCHECKED_CAST")
        assertEquals(7, (sub.onCompleteFunction as (Any?) -> Any?)("k"))
        val events = ArrayList<SignalEvent>()
        sub.signal.observe { events.add(it) }
        sub.onStart()
        sub.onStop()
        sub.onDispose()
        // Three entries remain after toSet even though every event has type 3 and a null value, so
        // the three events are not equal to one another.
        assertEquals(3, events.toSet().size)
        events.forEach { assertEquals(3, it.type); assertNull(it.value) }
    }

    @Test
    fun transitionRemoverDropsValuesAndDetaches() {
        val group = FrameLayout(RuntimeEnvironment.getApplication())
        val values = TransitionValues()
        val other = TransitionValues()
        // Two values are stored so that removing one entry can be told apart from clearing the
        // whole list.
        val map = ViewGroupMap().apply { put(group, arrayListOf(values, other)) }
        val remover = TransitionRemover(TransitionHolder(group), map)
        values.listeners.add(remover)
        // Ending the transition for values removes only that entry from the group's list and takes
        // the remover out of values' listeners.
        remover.onTransitionEnd(values)
        assertEquals(listOf(other), map[group])
        assertTrue(values.listeners.isEmpty())
    }

    @Test
    fun strategyFollowsSdkAndGivesWindowBounds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dm = activity.resources.displayMetrics
        val expected = Rect(0, 0, dm.widthPixels, dm.heightPixels)
        val saved = Build.VERSION.SDK_INT
        try {
            // The first pair uses the runner's own level, which must also select the SDK 30
            // strategy; 27 falls back to the default.
            for ((sdk, strategy) in listOf(
                saved to Sdk30Strategy.INSTANCE, 30 to Sdk30Strategy.INSTANCE, 29 to Sdk29Strategy.INSTANCE,
                28 to Sdk28Strategy.INSTANCE, 27 to DefaultSdkStrategy.INSTANCE
            )) {
                // SDK_INT is static final, so it is set by reflection; selectForSdk picks up each
                // new value on its next call.
                ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
                val selected = SdkVersionDispatcher.selectForSdk()
                assertSame(strategy, selected)
                // Every strategy must give the same bounds, the full display size from the origin.
                assertEquals(expected, selected.boundsOf(activity))
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", saved)
        }
    }

    @Test
    fun clipFlagsAndResultCallback() {
        // 6 is binary 110, which contains 2 (010) but not 3 (011), whose lowest bit is unset in 6.
        assertTrue(ClipFlags.hasFlags(6, 2))
        assertFalse(ClipFlags.hasFlags(6, 3))
        // A zero mask passes because it requires no bits.
        assertTrue(ClipFlags.hasFlags(5, 0))
        assertEquals(1, ClipFlags.EMPTY_CLIP.itemCount)
        // EMPTY_CLIP holds exactly one item, and that item has a non-null intent.
        assertNotNull(ClipFlags.EMPTY_CLIP.getItemAt(0).intent)
        var got: Result? = null
        // The lambda form shows ResultCallback has a single abstract method, and onResult passes
        // the same Result instance through.
        val callback = ResultCallback { got = it }
        val result = Result()
        callback.onResult(result)
        assertSame(result, got)
    }
}
