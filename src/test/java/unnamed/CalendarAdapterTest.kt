/*
 * Unit tests for CalendarAdapter, which gathers many unrelated helpers: calendar intents and
 * records, service factories and singletons, domain suffix lookup, text case, view hit testing and
 * coordinate mapping, gesture relations, and camera pipeline and feature choice. The fakes here
 * implement the interfaces the adapter calls (CoroutineScopeHolder, WidgetNode, LensConfig and
 * others) and answer fixed values. That way the tests check only the adapter's own mapping and
 * choice logic. Tests that force SDK_INT set it back to 35 in finally blocks.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import expo.modules.calendar.dialogs.Availability
import expo.modules.calendar.dialogs.CreatedEventOptions
import expo.modules.calendar.dialogs.RecurrenceRule
import expo.modules.calendar.next.records.AlarmMethod
import expo.modules.calendar.next.records.AttendeeType
import expo.modules.calendar.next.records.CalendarAccessLevel
import expo.modules.calendar.next.records.CalendarInputRecord
import expo.modules.calendar.next.records.Source
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import unnamed.CalendarAdapter.Companion.parseDateMillis
import java.io.Closeable
import java.io.IOException
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalendarAdapterTest {
    private val adapter = CalendarAdapter(0)
    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Fake calendar store: insertCalendar always answers ID 42 and records the record and the
     * thread it ran on; lookups search the rows given at construction.
     */
    private class Calendars(val rows: List<CalendarEventRecord> = emptyList()) : CoroutineScopeHolder {
        var inserted: CalendarRecord? = null
        var thread: String? = null
        override fun insertCalendar(record: CalendarRecord) =
            SavedCalendar(42).also { inserted = record; thread = Thread.currentThread().name }
        override fun loadCalendars() = rows
        override fun findCalendar(id: Long) = rows.find { it.id == id }
    }

    /**
     * A row with only the ID set; the other fields are empty, null or fixed flags.
     */
    private fun row(id: Long) = CalendarEventRecord(id, null, null, emptyList(), emptyList(), emptyList(),
        null, null, null, null, false, null, null, true, true)

    @Test
    fun fromSerializableBuildsInsertIntentFromTheSetFields() {
        // Start 10:00Z is 1705312800000 ms; end 11:30+01:00 is 10:30Z, 1800000 ms later, giving
        // 1705314600000.
        val options = CreatedEventOptions(title = "Standup", allDay = false, startDate = "2024-01-15T10:00:00.000Z",
            endDate = "2024-01-15T11:30:00.000+01:00", availability = Availability.FREE,
            recurrenceRule = RecurrenceRule("weekly", interval = 2), startNewActivityTask = true)
        val intent = adapter.fromSerializable(ctx, options)
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals(Events.CONTENT_URI, intent.data)
        assertEquals("Standup", intent.getStringExtra(Events.TITLE))
        assertFalse(intent.getBooleanExtra(Events.ALL_DAY, true))
        assertEquals(1705312800000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(1705314600000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        // FREE is written as 1 in the Events.AVAILABILITY extra.
        assertEquals(1, intent.getIntExtra(Events.AVAILABILITY, -1))
        // weekly with interval 2 becomes the RRULE FREQ=WEEKLY;INTERVAL=2.
        assertEquals("FREQ=WEEKLY;INTERVAL=2", intent.getStringExtra(Events.RRULE))
        assertNotEquals(0, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        // Fields left unset are not written as extras at all.
        assertFalse(intent.hasExtra(Events.DESCRIPTION) || intent.hasExtra(Events.EVENT_TIMEZONE))
        val bare = adapter.fromSerializable(ctx, CreatedEventOptions())
        // Default options give an intent with no extras and no flags.
        assertTrue(bare.extras == null && bare.flags == 0)
        assertNotNull(adapter.toResult(options, Activity.RESULT_OK, null))
    }

    @Test
    fun saveCalendarMapsTheInputInsertsOnIoAndConvertsTheSavedRecord() = runBlocking<Unit> {
        val calendars = Calendars()
        // The source is a local account, and the availabilities include other, which has no
        // mapping.
        val input = CalendarInputRecord(source = Source("Mine", "com.example", isLocalAccount = true),
            allowedAttendeeTypes = listOf(AttendeeType.REQUIRED), allowedAvailabilities = listOf("busy", "other"),
            allowedReminders = listOf(AlarmMethod.EMAIL), accessLevel = CalendarAccessLevel.EDITOR,
            color = 5, title = "Work", name = "work")
        val saved = adapter.saveCalendar(input, object : CalendarResolver {}, calendars) { it }
        // Expected: ID 42 from the insert, source type LOCAL for a local account, and only BUSY
        // kept from busy and other.
        assertEquals(CalendarEventRecord(42, "Mine", "LOCAL", listOf(AttendeeTypeMapping.REQUIRED),
            listOf(AvailabilityMapping.BUSY), listOf(AlarmMethodMapping.EMAIL), CalendarAccessMode.EDITOR, 5, "Work",
            null, false, "work", null, true, true), saved)
        assertEquals((saved as CalendarEventRecord).title, calendars.inserted?.title)
        // The insert ran on a coroutine dispatcher thread, not on the runBlocking caller.
        assertTrue(calendars.thread!!.startsWith("DefaultDispatcher"))
        // A non-local source keeps its own type, com.google, and the primary, synced and visible
        // flags given here pass through.
        val other = adapter.saveCalendar(CalendarInputRecord(source = Source("G", "com.google"), isPrimary = true,
            isSynced = false, isVisible = false), object : CalendarResolver {}, calendars) { it } as CalendarEventRecord
        assertEquals(listOf("com.google", true, false, false), listOf(other.sourceType, other.primary, other.synced, other.visible))
    }

    @Test
    fun eventLookupsConvertWhatTheProviderFinds() = runBlocking<Unit> {
        val calendars = Calendars(listOf(row(7), row(9)))
        assertEquals(listOf(7L, 9L), adapter.getEventsForReminder("all", calendars) { it.id })
        // all returns every row; reminder is refused with ParseFailure.
        assertThrows(ParseFailure::class.java) { runBlocking { adapter.getEventsForReminder("reminder", calendars) { it } } }
        assertEquals(7L, adapter.getEvent("7", calendars) { it.id })
        // A numeric ID with no matching row gives null; a non-numeric one throws
        // NumberFormatException from parsing.
        assertNull(adapter.getEvent("8", calendars) { it })
        assertThrows(NumberFormatException::class.java) { runBlocking { adapter.getEvent("abc", calendars) { it } } }
    }

    @Test
    fun getDensityTakesTheStrategyBoundsAndTheCallersDensity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Bounds come from the window's current metrics, and the density comes from the supplied
        // function.
        val result = adapter.getDensity(activity) { 2.5f }
        assertEquals(activity.windowManager.currentWindowMetrics.bounds, result.bounds.bounds)
        assertEquals(2.5f, result.density)
    }

    @Test
    fun servicesAndAdapters() {
        val lookup = object : ServiceLookup {
            override fun find(type: Class<*>) = "key:" + type.simpleName
            override fun get(type: Class<*>) = ctx
        }
        // The adapter built with 23 registers the key found for ServiceKey; INSTANCE_TWO wraps the
        // context returned by get.
        assertEquals("key:ServiceKey", (CalendarAdapter(23).create(lookup) as ProviderRegistration).provider)
        assertSame(ctx, (CalendarAdapter.INSTANCE_TWO.create(lookup) as ContextServiceFactory).context)

        // SharedComponent is a static singleton, cleared first so that this test creates it.
        SharedComponent.instance = null
        val shared = adapter.getInstance(ContextWrapper(ctx))
        // The wrapper is not kept: the shared instance holds the application context, and a
        // differently built adapter returns the same instance.
        assertSame(ctx, shared.context)
        assertSame(shared, CalendarAdapter(1).getInstance(ctx))
        assertEquals(ReturnType.COLLECTION, adapter.getReturnType())
        assertNull(adapter.getDefault())

        val bundle = Bundle().apply { putString("k", "v") }
        assertSame(bundle, adapter.interpret(bundle).bundle)
        // A bundle containing google.messenger is rejected, giving a null bundle; other bundles
        // pass through unchanged.
        assertNull(adapter.interpret(Bundle().apply { putString("google.messenger", "x") }).bundle)

        val source = mutableListOf(1, 2)
        // adapt returns a read-only snapshot: later changes to the source don't show, and adding
        // throws.
        val copy = adapter.adapt(source) as MutableList<Any?>
        source.add(3)
        assertEquals(listOf(1, 2), copy)
        assertThrows(UnsupportedOperationException::class.java) { copy.add(4) }

        val logged = mutableListOf<LogRecord>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record) }
            override fun flush() {}
            override fun close() {}
        }
        // A local handler captures the adapter's log, and parent handlers are off so the warning
        // is not printed; both are restored in finally.
        LatestSdk.logger.addHandler(handler)
        LatestSdk.logger.useParentHandlers = false
        try {
            // close swallows the IOException and logs it once at WARNING with the exception
            // attached.
            adapter.close(Closeable { throw IOException("disk") })
        } finally {
            LatestSdk.logger.removeHandler(handler)
            LatestSdk.logger.useParentHandlers = true
        }
        assertEquals(Level.WARNING, logged.single().level)
        assertEquals("disk", logged.single().thrown.message)

        // Mode 1 mirrors x, 1 - 0.25 = 0.75, with y unchanged; mode 2 returns the point as it is.
        assertEquals(PointF(0.75f, 0.5f), adapter.invoke(PointBuffer(0.25f, 0.5f), 1))
        assertEquals(PointF(0.25f, 0.5f), adapter.invoke(PointBuffer(0.25f, 0.5f), 2))

        // An empty set gives type 0; an unknown element fails with a message naming it.
        assertEquals(0, CalendarAdapter(emptySet<Any>()).type)
        val e = assertThrows(IllegalArgumentException::class.java) { CalendarAdapter(setOf("x")) }
        assertTrue(e.message!!.contains("x"))

        val requestor = object : Requestor {}
        assertSame(requestor, CalendarAdapter.wrapRequestor(requestor).requestor)
    }

    @Test
    fun textAndDates() {
        val rules = "com\nfoo.com\nnet\n".toByteArray()
        fun labels(vararg l: String) = l.map { it.toByteArray() }.toTypedArray()
        // Labels from the given index onward are joined and looked up: from 1, foo.com is in the
        // rules; from 2, com is.
        assertEquals("foo.com", CalendarAdapter.findDomainSuffix(rules, labels("www", "foo", "com"), 1))
        assertEquals("com", CalendarAdapter.findDomainSuffix(rules, labels("www", "foo", "com"), 2))
        // From 0, bar.com is not in the rules and the result is null, even though the shorter com
        // is.
        assertNull(CalendarAdapter.findDomainSuffix(rules, labels("bar", "com"), 0))

        // Day/month/year input is refused with this exact message.
        val e = assertThrows(IllegalArgumentException::class.java) { "15/01/2024".parseDateMillis() }
        assertEquals("Invalid date format", e.message)

        assertEquals("hello", CalendarAdapter.changeCase("HeLLo", CaseMode.LOWER))
        assertEquals("HELLO", CalendarAdapter.changeCase("HeLLo", CaseMode.UPPER))
        // TITLE raises the first letter of each word and leaves the rest as written, so wORLD
        // stays WORLD.
        assertEquals("Hello WORLD, Ok", CalendarAdapter.changeCase("hello wORLD, ok", CaseMode.TITLE))
    }

    /**
     * Fake gesture node whose relations are fixed by constructor flags; it is never cancelled by
     * another node.
     */
    private class Node(override val id: Int, override val pointerIds: IntArray, val simultaneous: Boolean = false,
                       override val isWaiting: Boolean = false, override val dependencies: DependencyGraph? = null,
                       val related: Boolean = false) : WidgetNode {
        override val state = 0
        override fun allowsSimultaneousWith(other: WidgetNode) = simultaneous
        override fun shouldBeCancelledBy(other: WidgetNode) = false
        override fun isRelatedTo(other: WidgetNode) = related
    }

    /**
     * FrameLayout marked as ScrollContainer, for hit testing content inside a scrolling parent.
     */
    private class ScrollBox(context: Context) : FrameLayout(context), ScrollContainer

    @Test
    fun gesturesAndViews() {
        val view = View(ctx).apply { layout(0, 0, 100, 50) }
        // Edges count as inside: (100, 50) is the bottom-right corner of a 100 by 50 view.
        assertTrue(CalendarAdapter.containsPoint(view, 100f, 50f))
        assertFalse(CalendarAdapter.containsPoint(view, 101f, 10f) || CalendarAdapter.containsPoint(view, 10f, -1f))

        val group = FrameLayout(ctx).apply { layout(0, 0, 100, 50) }
        assertTrue(CalendarAdapter.hitsViewContent(view, floatArrayOf(5f, 5f)))
        assertFalse(CalendarAdapter.hitsViewContent(view, floatArrayOf(500f, 5f)))
        // A view group with no background is not a hit on its own; a background, or a
        // ScrollContainer parent, makes it one.
        assertFalse(CalendarAdapter.hitsViewContent(group, floatArrayOf(5f, 5f)))
        group.background = ColorDrawable(0)
        assertTrue(CalendarAdapter.hitsViewContent(group, floatArrayOf(5f, 5f)))
        val inner = FrameLayout(ctx).apply { layout(0, 0, 100, 50) }
        ScrollBox(ctx).addView(inner)
        assertTrue(CalendarAdapter.hitsViewContent(inner, floatArrayOf(5f, 5f)))

        val parent = FrameLayout(ctx)
        val child = View(ctx)
        parent.addView(child)
        parent.scrollTo(20, 0)
        child.layout(50, 10, 150, 110)
        val out = PointF()
        // With the parent scrolled by 20 and the child at (50, 10): x = 100 + 20 - 50 = 70 and y =
        // 30 - 10 = 20.
        CalendarAdapter.map(100f, 30f, parent, child, out)
        assertEquals(PointF(70f, 20f), out)
        child.pivotX = 0f
        child.pivotY = 0f
        child.scaleX = 2f
        // With scaleX 2 about pivot 0, the child's inverse transform halves x: 70 / 2 = 35.
        CalendarAdapter.map(100f, 30f, parent, child, out)
        assertEquals(PointF(35f, 20f), out)

        // Of these pairs only a with the plain node 3 gives true; node 3 with simultaneous set,
        // and a waiting first node, give false.
        val a = Node(1, intArrayOf(5, -1))
        assertFalse(CalendarAdapter.canCoexist(a, Node(2, intArrayOf(-1, 6))))
        assertTrue(CalendarAdapter.canCoexist(a, Node(3, intArrayOf(7, -1))))
        assertFalse(CalendarAdapter.canCoexist(a, Node(3, intArrayOf(7, -1), simultaneous = true)))
        assertFalse(CalendarAdapter.canCoexist(Node(1, intArrayOf(5), isWaiting = true), Node(3, intArrayOf(7))))

        val graph = object : DependencyGraph { override val relations = mapOf(1 to intArrayOf(2)) }
        val b = Node(2, intArrayOf())
        // A dependency graph entry from 1 to 2, or the node's own isRelatedTo, makes two nodes
        // related; b has neither, even paired with itself.
        assertTrue(CalendarAdapter.isRelated(Node(1, intArrayOf(), dependencies = graph), b))
        assertTrue(CalendarAdapter.isRelated(a, Node(4, intArrayOf(), related = true)))
        assertFalse(CalendarAdapter.isRelated(a, b) || CalendarAdapter.isRelated(b, b))
    }

    @Test
    fun cameraFacingAndPipelines() {
        // Facing values 1, 3 and 5 are supported; 2 is not.
        assertTrue(listOf(1, 3, 5).all { CalendarAdapter.isSupportedFacing(it) })
        assertFalse(CalendarAdapter.isSupportedFacing(2))

        val onError = object : PipelineErrorHandler {}
        fun config(mode: ProcessingMode) = CalendarAdapter.createConfig(1, null, onError, null, null, Size(640, 480), "t", mode)
        // FULL and HIGH_SPEED both give a FullPipeline. SIMPLE gives a SimplePipeline carrying the
        // size, the first argument, the tag and the error handler, with nulls and an empty list
        // for the rest.
        assertEquals(ProcessingMode.FULL, (config(ProcessingMode.FULL) as FullPipeline).mode)
        assertTrue(config(ProcessingMode.HIGH_SPEED) is FullPipeline)
        assertEquals(SimplePipeline(Size(640, 480), 1, "t", onError, null, null, null, emptyList()), config(ProcessingMode.SIMPLE))
        // At SDK 34, LEGACY still gets a full pipeline while HIGH_QUALITY throws
        // IllegalStateException.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 34)
        try {
            assertTrue(config(ProcessingMode.LEGACY) is FullPipeline)
            assertThrows(IllegalStateException::class.java) { config(ProcessingMode.HIGH_QUALITY) }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun resolveFeatureGroup() {
        val hdr = CameraFeature("HDR")
        val fps = CameraFeature("FPS60")
        val uhd = CameraFeature("UHD")
        // This lens accepts any feature list except one that holds both HDR and FPS60.
        val lens = object : LensConfig {
            override fun lensFacing() = 1
            override fun isSupported(features: List<CameraFeature>) = !(hdr in features && fps in features)
        }
        fun resolve(required: List<CameraFeature>, preferred: List<CameraFeature> = emptyList()) =
            CalendarAdapter.resolveFeatureGroup(lens, CaptureSessionSettings(required, preferred))
        fun failure(required: List<CameraFeature>) = assertThrows(IllegalArgumentException::class.java) { resolve(required) }.message

        // No required features means no selection at all, not an empty one.
        assertNull(resolve(emptyList()))
        assertEquals("${CameraFeature("X", FeatureStatus.UNDEFINED)} is not supported",
            failure(listOf(CameraFeature("X", FeatureStatus.UNDEFINED))))
        val stab = CameraFeature("STAB", dependsOn = listOf(uhd))
        // A required feature whose dependency is not also required fails, and the message names
        // both.
        assertEquals("$uhd must be added for $stab", failure(listOf(stab)))
        assertEquals("Feature group is not supported", failure(listOf(hdr, fps)))

        val needsMissing = CameraFeature("NIGHT", dependsOn = listOf(CameraFeature("LOWLIGHT")))
        // Preferred features are tried in order: FPS60 is dropped because HDR plus FPS60 is
        // unsupported, and NIGHT because LOWLIGHT is absent. UHD is added, giving [HDR, UHD].
        assertEquals(FeatureSelection(listOf(hdr, uhd)), resolve(listOf(hdr), listOf(fps, needsMissing, uhd)))
    }
}
