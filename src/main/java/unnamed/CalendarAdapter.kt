/*
 * Bundles many small, mostly independent interface implementations and helpers in one class. The
 * instance methods convert collections, close resources, mirror points, build services by `type`,
 * screen bundles, and build and rebuild calendar records. The calendar entry points move provider
 * work onto `Dispatchers.IO` and pass the results through `cs`. The companion adds pure helpers: a
 * binary search over newline-separated rules, date parsing, view hit-testing, gesture-node pairing
 * checks, text case changes, camera pipeline selection and feature-group resolution. No state is
 * shared between methods except the companion singletons and the scratch buffers used by `map`.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.util.Size
import android.view.View
import android.view.ViewGroup

import expo.modules.calendar.dialogs.CreateEventIntentResult
import expo.modules.calendar.dialogs.CreatedEventOptions
import expo.modules.calendar.next.records.CalendarAccessLevel
import expo.modules.calendar.next.records.CalendarInputRecord

import java.io.Closeable
import java.io.IOException
import java.io.Serializable
import java.nio.charset.StandardCharsets
import java.text.BreakIterator
import java.util.Locale
import java.util.Objects
import java.util.logging.Level

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * `type` is fixed at construction and only changes behaviour in `create`. The secondary
 * constructors and companion singletons each pin one value.
 */
class CalendarAdapter(val type : Int) : CollectionConverter, CloseHandler, MetricsProvider, PointMapper, InstanceFactory,
    ReturnTypeProvider, BundleContinuation, IntentContract {
    override fun adapt(value: Any?): Any? {
        // Null passes through as null. Any non-null value that is not a `Collection` fails the
        // cast with `ClassCastException`.
        return value?.let { CollectionConversions.toImmutable(it as Collection<*>) }
    }

    override fun close(resource: Any?) {
        val c = resource as Closeable?
        try {
            // A null argument is a no-op.
            c?.close()
        } catch (e: IOException) {
            // Only `IOException` is swallowed and logged at WARNING. Other exceptions from `close`
            // still propagate to the caller.
            LatestSdk.logger.log(
                Level.WARNING,
                "IOException thrown while closing Closeable.",
                e
            )
        }
    }

    override fun getDensity(
        activity: Activity,
        metrics: ActivityMetrics
    ): WindowMetricsResult {
        // The bounds come from whichever strategy `selectForSdk` picks for the running platform.
        // The density comes from the caller-supplied `metrics`.
        val bounds = SdkVersionDispatcher.selectForSdk().boundsOf(activity)
        val density = metrics.density(activity)

        return WindowMetricsResult(WindowBounds(bounds), density)
    }

    override fun invoke(point: PointBuffer, mode: Int): PointF {
        val y = point.y
        // Mirrors x about 1, so x = 0.25 becomes 0.75. The mirrored value is used only when `mode ==
        // 1`; every other `mode` keeps the point unchanged.
        val flippedX = 1 - point.x

        return if (mode == 1) PointF(flippedX, y)
        else PointF(point.x, y)
    }

    override fun create(services: ServiceLookup): Any? {
        // Only `type` 23 builds a `ProviderRegistration`. Every other value, including the
        // companion singletons 2–8, falls through to the `Context`-based factory.
        return when(this.type) {
            23 -> {
                ProviderRegistration(services.find(ServiceKey::class.java))
            }
            else -> {
                // `get` must yield a `Context`; any other value fails the cast.
                ContextServiceFactory(services.get(Context::class.java) as Context)
            }
        }
    }

    override fun getReturnType(): ReturnType {
        return ReturnType.COLLECTION
    }

    override fun getDefault(): Boolean? {
        return null
    }

    override fun interpret(value: Any?): BundleResult {
        val data = value as Bundle?

        if (data != null && data.containsKey("google.messenger")) {
            return TaskResults.wrap(null)
        }

        return TaskResults.wrap(data)
    }

    override fun fromSerializable(
        context: IntentContext,
        input: Serializable
    ): Intent {
        // The input must be a `CreatedEventOptions`, or the cast throws.
        val options = input as CreatedEventOptions
        val intent = Intent(Intent.ACTION_INSERT).apply {
            data = CalendarContract.Events.CONTENT_URI

            val title = options.title
            // Each option is added as an extra only when it is non-null, so the calendar UI keeps
            // its own default for any field left unset.
            if (title != null) putExtra(CalendarContract.Events.TITLE, title)
            val allDay = options.allDay
            if (allDay != null) putExtra(CalendarContract.Events.ALL_DAY,allDay)
            val notes = options.notes
            if (notes != null) putExtra(CalendarContract.Events.DESCRIPTION, notes)
            val location = options.location
            if (location != null) putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            val startDate = options.startDate
            if (startDate != null) {
                // Dates are strings parsed through `parseDateMillis` into epoch milliseconds, so a
                // malformed date goes to `ArgumentChecks.fail`.
                putExtra(
                    CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    startDate.parseDateMillis()
                )
            }
            val endTimeDate = options.endDate
            if (endTimeDate != null )
                putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeDate.parseDateMillis())
            val timeZone = options.timeZone
            if (timeZone != null)
                putExtra(CalendarContract.Events.EVENT_TIMEZONE, timeZone)
            val availability = options.availability
            if (availability != null) {
                putExtra(CalendarContract.Events.AVAILABILITY, availability.contentProviderValue)
            }

            val recurrenceRule = options.recurrenceRule
            if (recurrenceRule != null) {
                // The recurrence object is serialized with `toRuleString` into the text form
                // stored in the RRULE column.
                putExtra(CalendarContract.Events.RRULE, recurrenceRule.toRuleString())
            }

            val startNewActivityTask = options.startNewActivityTask
            // Needed when the intent is started from a non-Activity context, which requires a new
            // task.
            if (startNewActivityTask)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    override fun toResult(
        input: Serializable?,
        resultCode: Int,
        data: Intent?
    ): CreateEventIntentResult {
        return CreateEventIntentResult()
    }

    suspend fun saveCalendar(input : CalendarInputRecord, calendarResolver : CalendarResolver, scope : CoroutineScopeHolder, cs : RecordConverter) : Any? {
            val source = input.source

            val calendar = CalendarRecord(

                sourceName = source?.name,
                sourceType = source?.let { if (it.isLocalAccount == true) "LOCAL" else it.type },
                attendeeTypes = input.allowedAttendeeTypes?.mapNotNull { inputValue ->
                    AttendeeTypeMapping.entries.find { it.name== inputValue.name }
                } ?: emptyList(),
                availabilities = input.allowedAvailabilities?.mapNotNull { inputValue ->
                    AvailabilityMapping.entries.find { it.name.lowercase(Locale.ROOT) == inputValue }
                } ?: emptyList(),
                reminders = input.allowedReminders?.mapNotNull { inputValue ->
                    AlarmMethodMapping.entries.find { it.name == inputValue.name }
                } ?: emptyList(),
                accessMode = input.accessLevel?.let {
                    when (it) {
                        CalendarAccessLevel.OWNER -> CalendarAccessMode.OWNER
                        CalendarAccessLevel.FREEBUSY -> CalendarAccessMode.FREEBUSY
                        CalendarAccessLevel.CONTRIBUTOR -> CalendarAccessMode.CONTRIBUTOR
                        CalendarAccessLevel.RESPOND -> CalendarAccessMode.RESPOND
                        CalendarAccessLevel.READ -> CalendarAccessMode.READ
                        CalendarAccessLevel.OVERRIDE -> CalendarAccessMode.OVERRIDE
                        CalendarAccessLevel.ROOT -> CalendarAccessMode.ROOT
                        CalendarAccessLevel.EDITOR -> CalendarAccessMode.EDITOR
                        CalendarAccessLevel.NONE -> CalendarAccessMode.NONE
                        else -> {
                            // Because `let` is inline, this `return` leaves `saveCalendar` itself.
                            // An unhandled access level therefore produces a null result and
                            // inserts nothing.
                            IllegalStateReporter.report()
                            return null
                        }
                    }
                },
                color = input.color,
                title = input.title,
                timeZone = input.timeZone,
                primary = input.isPrimary ?: false,
                name = input.name,
                ownerAccount = input.ownerAccount,
                synced = input.isSynced ?: true,
                visible = input.isVisible ?: true
            )

            // The insert runs on the IO dispatcher so provider work stays off the caller's thread.
            val id = withContext(Dispatchers.IO) {
                scope.insertCalendar(calendar)
            }

            // The saved values are copied field by field into a `CalendarEventRecord` together
            // with the id returned by the insert, and that record is what `cs` converts.
            return cs.convert(CalendarEventRecord(
                id = id.id,
                sourceName = calendar.sourceName,
                sourceType = calendar.sourceType,
                attendeeTypes = calendar.attendeeTypes,
                availabilities = calendar.availabilities,
                reminders = calendar.reminders,
                accessMode = calendar.accessMode,
                color = calendar.color,
                title = calendar.title,
                timeZone = calendar.timeZone,
                primary = calendar.primary,
                name = calendar.name,
                ownerAccount = calendar.ownerAccount,
                synced = calendar.synced,
                visible = calendar.visible
            ))
    }

    suspend fun getEventsForReminder(input : String, scope : CoroutineScopeHolder, cs : RecordConverter) : List<Any?> {
        if (input == "reminder") {
            throw ParseFailure(0)
        }

        // `loadCalendars` takes no argument, so apart from the guard above the result does not
        // depend on `input`.
        val calendars = withContext(Dispatchers.IO) {
            scope.loadCalendars()
        }

        return calendars.map { cs.convert(it) }
    }

    suspend fun getEvent(input : String, scope : CoroutineScopeHolder, cs : RecordConverter) : Any? {
        // `toLong` throws `NumberFormatException` for any non-numeric id.
        val calendarId = input.toLong()
        val calendar = withContext(Dispatchers.IO) {
            scope.findCalendar(calendarId)
        }

        // A lookup that finds nothing returns null instead of calling `cs`.
        calendar?.let {
            return cs.convert(it)
        }
        return null
    }

    fun getInstance(context: Context): SharedComponent {
        val instance = SharedComponent.instance
        // Uses double-checked locking: the unlocked read serves the common case, and the second
        // read inside `synchronized` stops two racing callers from both creating an instance.
        if (instance == null) {
            synchronized(SharedComponent) {
                var created = SharedComponent.instance
                if (created == null) {
                    // `requireNonNull` throws if unwrapping the context yields null, so no
                    // instance is stored in that case.
                    created = SharedComponent(Objects.requireNonNull(ContextUtils.unwrap(context)))
                    SharedComponent.instance = created
                }
                return created
            }
        }
        return instance
    }

    /**
     * Callers passing a `CalendarSource` always get `type` 9.
     */
    constructor(source : CalendarSource) : this(9)

    constructor(elements: Set<*>) : this(0) {
        val iterator = elements.iterator()
        // Any element in the set makes construction throw, so this constructor only completes for
        // an empty set.
        if (iterator.hasNext()) {
            throw ExceptionFactory.unexpectedElement(iterator)
        }
    }

    companion object {
        /**
         * Shared, eagerly created singletons, one per `type` value listed.
         */
        val TYPE_TWO = ArgumentChecks(2)
        val TYPE_THREE = ArgumentChecks(3)

        val INSTANCE_TWO = CalendarAdapter(2)
        val INSTANCE_THREE = CalendarAdapter(3)
        val INSTANCE_FOUR = CalendarAdapter(4)
        val INSTANCE_FIVE = CalendarAdapter(5)
        val INSTANCE_SIX = CalendarAdapter(6)
        val INSTANCE_SEVEN = CalendarAdapter(7)
        val INSTANCE_EIGHT = CalendarAdapter(8)

        // Binary search over the newline-separated [rules] for the [labels] from index
        // [firstLabel] on; returns the matching rule or null.
        fun findDomainSuffix(
            rules: ByteArray, labels: Array<ByteArray>,
            firstLabel: Int
        ): String? {
            // `low` and `high` are byte offsets into `rules`, not rule indexes. Each probe snaps
            // back to the start of the rule that contains `mid`.
            var low = 0
            var high = rules.size
            while (low < high) {
                var mid = (low + high) / 2
                // Walks back to the previous newline. It can stop at -1, which makes the first
                // rule start at offset 0 because that rule has no leading newline.
                while (mid > -1 && rules[mid] != '\n'.code.toByte()) {
                    mid--
                }
                val ruleStart = mid + 1
                var index = 1
                // Starting at 1 assumes every rule is at least one byte long and is followed by a
                // newline.
                while (rules[ruleStart + index] != '\n'.code.toByte()) {
                    index++
                }
                val ruleEnd = ruleStart + index
                val length = ruleEnd - ruleStart
                var labelIndex = firstLabel
                var expectDot = false
                var labelByteIndex = 0
                var ruleByteIndex = 0
                var byteDifference: Int
                while (true) {
                    val labelByte: Int
                    // The labels from `firstLabel` onward are compared as if joined with dots.
                    // For labels ["foo","com"] the compared text is "foo.com".
                    if (expectDot) {
                        labelByte = '.'.code
                        expectDot = false
                    } else {
                        labelByte = labels[labelIndex][labelByteIndex].toInt() and 0xff
                    }
                    // Both bytes are masked with 0xff so that the comparison is unsigned byte
                    // order.
                    byteDifference = labelByte - (rules[ruleStart + ruleByteIndex].toInt() and 0xff)
                    if (byteDifference != 0) {
                        break
                    }
                    ruleByteIndex++
                    labelByteIndex++
                    if (ruleByteIndex == length) {
                        break
                    }
                    if (labels[labelIndex].size != labelByteIndex) {
                        continue
                    }
                    if (labelIndex == labels.size - 1) {
                        break
                    }
                    labelIndex++
                    labelByteIndex = -1
                    expectDot = true
                }
                // A positive difference means the labels sort after this rule, so the search moves
                // right past `ruleEnd`. A negative difference falls through to `high = mid` and
                // moves left.
                if (byteDifference >= 0) {
                    if (byteDifference > 0) {
                        low = ruleEnd + 1
                        continue
                    }
                    val remaining = length - ruleByteIndex
                    var labelBytesLeft = labels[labelIndex].size - labelByteIndex
                    var i = labelIndex + 1
                    while (i < labels.size) {
                        labelBytesLeft += labels[i].size
                        i++
                    }
                    // After an equal prefix, the leftover lengths decide the result. Equal lengths
                    // mean an exact match; leftover label bytes sort after the rule (move right);
                    // leftover rule bytes sort before (move left). For rules "a\nb\n" and labels
                    // ["b"], the probe lands on "b", both remainders are 0, and "b" is returned.
                    if (labelBytesLeft >= remaining) {
                        if (labelBytesLeft <= remaining) {
                            return String(rules, ruleStart, length, StandardCharsets.UTF_8)
                        }
                        low = ruleEnd + 1
                        continue
                    }
                }
                high = mid
            }
            return null
        }

        fun String.parseDateMillis(): Long {
            // If the formatter yields null, the failure is reported. 0L is returned only if `fail`
            // comes back instead of throwing.
            val date = DateFormatHolder.formatter.parse(this)?.time
            if (date != null) {
                return date
            }
            ArgumentChecks.fail("Invalid date format")
            return 0L
        }

        fun containsPoint(parent: View, x: Float, y: Float): Boolean {
            // Both edges are inclusive, so a point exactly at `width` or `height` still counts as
            // inside.
            return (0f <= x && x <= parent.width) && (0f <= y && y <= parent.height)
        }

        fun isSupportedFacing(facing: Int): Boolean {
            // Only these three values are accepted; every other value returns false.
            return facing == 3 || facing == 1 || facing == 5
        }

        fun canCoexist(node1: WidgetNode, node2: WidgetNode): Boolean {
            val pointerIds = node1.pointerIds
            // Only the first index where both nodes hold a pointer id other than -1 decides the
            // result. This index assumes `node2.pointerIds` is at least as long as `node1`'s, and
            // no shared pointer gives false.
            for (i in pointerIds.indices) {
                if (pointerIds[i] != -1 && node2.pointerIds[i] != -1) {
                    // A shared pointer yields false when the nodes are the same object or either
                    // side allows simultaneous handling.
                    if (node1 !== node2 && !node1.allowsSimultaneousWith(node2) && !node2.allowsSimultaneousWith(node1)) {
                        // When `node1` is waiting or in state 4, the answer is delegated to
                        // `shouldBeCancelledBy`; otherwise it is true.
                        if (node1 !== node2 && (node1.isWaiting || node1.state == 4)) {
                            return node1.shouldBeCancelledBy(node2)
                        }
                        return true
                    }
                    return false
                }
            }
            return false
        }

        fun isRelated(node1: WidgetNode, node2: WidgetNode): Boolean {
            if (node1 === node2) {
                return false
            }
            val graph: DependencyGraph? = node1.dependencies
            // Because `&&` binds tighter than `||`, `node2.isRelatedTo(node1)` is still checked
            // when `node1` has no dependency graph or no entry for its id.
            if (graph != null && (graph.relations.get(node1.id) as IntArray?)?.contains(node2.id) == true || node2.isRelatedTo(node1)) {
                return true
            }
            return false
        }

        fun hitsViewContent(parent: View, localCoords: FloatArray): Boolean {
            val isViewGroup = parent is ViewGroup
            val hasBackground = parent.background != null
            val inScrollContainer = parent.parent is ScrollContainer
            val containsPoint = containsPoint(parent, localCoords[0], localCoords[1])
            // Non-group views count whenever the point lies inside them. A `ViewGroup` counts only
            // if it draws a background or sits directly inside a `ScrollContainer`.
            return (!isViewGroup || hasBackground || inScrollContainer) && containsPoint
        }

        fun changeCase(text: String, caseMode: CaseMode?): String {
            if (caseMode == null) {
                return text
            }
            when (caseMode) {
                // LOWER and UPPER follow the default locale, whereas TITLE uses locale-independent
                // `uppercaseChar`.
                CaseMode.LOWER -> return text.lowercase(Locale.getDefault())
                CaseMode.UPPER -> return text.uppercase(Locale.getDefault())
                CaseMode.TITLE -> {
                    // Every segment between word boundaries, including spaces and punctuation, has
                    // only its first character uppercased and the rest left as is. "hello wORLD"
                    // becomes "Hello WORLD", and an empty string yields "".
                    val iterator = BreakIterator.getWordInstance().apply {
                        this.setText(text)
                    }
                    val capitalized = StringBuilder(text.length)
                    var indexBefore = iterator.first()
                    var indexAfter = iterator.next()
                    while (indexAfter != BreakIterator.DONE) {
                        val word = text.substring(indexBefore, indexAfter)
                        val title =
                            if (word.isNotEmpty()) word[0]
                                .uppercaseChar() + word.substring(1) else word

                        capitalized.append(title)
                        indexBefore = indexAfter
                        indexAfter = iterator.next()
                    }

                    return capitalized.toString()
                }
            }
            return text
        }

        fun createConfig(
            cameraFacingDirection: Int,
            effectCallback: FrameEffectCallback? = null,
            errorCallback: PipelineErrorHandler,
            frameCallback: FrameResultCallback? = null,
            initCallback: InitProgressCallback? = null,
            size: Size,
            tag: String,
            pipelineType: ProcessingMode = ProcessingMode.SIMPLE,
        ): RequestPipeline? {
            return when (pipelineType) {
                // LEGACY and FULL always get a `FullPipeline`. HIGH_SPEED and HIGH_QUALITY get one
                // only on `VANILLA_ICE_CREAM` or newer, and otherwise return null after
                // `StateChecks.fail`.
                ProcessingMode.LEGACY, ProcessingMode.FULL, ProcessingMode.HIGH_SPEED, ProcessingMode.HIGH_QUALITY -> {
                    if (pipelineType == ProcessingMode.LEGACY || pipelineType == ProcessingMode.FULL || Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        FullPipeline(
                            size,
                            cameraFacingDirection,
                            tag,
                            pipelineType,
                            errorCallback,
                            effectCallback,
                            frameCallback,
                            initCallback,
                            emptyList()
                        )
                    } else {
                        StateChecks.fail("Check failed.")
                        null
                    }
                }

                // The simple pipeline does not receive `pipelineType`. Both pipelines start with
                // an empty list as their final argument.
                ProcessingMode.SIMPLE -> SimplePipeline(
                    size,
                    cameraFacingDirection,
                    tag,
                    errorCallback,
                    effectCallback,
                    frameCallback,
                    initCallback,
                    emptyList()
                )

                else -> {
                    StateChecks.fail("Check failed.")
                    null
                }
            }
        }

        fun resolveFeatureGroup(
            lensFacing: LensConfig,
            sessionConfig: CaptureSessionSettings
        ): FeatureSelection? {
            val resolver = FeatureResolver(lensFacing)

            val preferredFeatures = sessionConfig.preferred
            DebugLogger.log(
                "ResolvedFeatureGroup",
                "resolveFeatureGroup: sessionConfig = $sessionConfig, lensFacing = ${lensFacing.lensFacing()}"
            )
            // With no required and no preferred features there is nothing to resolve, so null
            // means no feature group rather than an error.
            if (sessionConfig.required.isEmpty() && preferredFeatures.isEmpty()) {
                return null
            }

            val entries = sessionConfig.entries
            if (sessionConfig.required.isEmpty() && preferredFeatures.isEmpty()) {
                ArgumentChecks.fail("Must have at least one required or preferred feature")
                return null
            }
            val resolveResult = run {
                // Any entry whose status is UNDEFINED short-circuits the `run` block. The `when`
                // below turns that into an `IllegalArgumentException`.
                for (feature in entries) {
                    if (FeatureStatusProvider.statusOf(feature) == FeatureStatus.UNDEFINED) {
                        return@run UnsupportedFeatureResult(feature)
                    }
                }

                // A required feature with a missing dependency among `entries` also stops
                // resolution. That result is handed to the same `when`.
                for (feature in sessionConfig.required) {
                    val missingDep = FeatureResolver.findMissing(feature, entries)

                    if (missingDep != null) return@run missingDep
                }

                // Preferred features with a missing dependency are dropped and logged instead of
                // failing the whole request.
                val filteredPreferredFeatures =
                    preferredFeatures.filterNot { feature ->
                        FeatureResolver.findMissing(feature, entries)?.also {m ->
                            DebugLogger.log(
                                "DefaultFeatureGroupResolver",
                                "resolveFeatureGroup: filtered out preferred feature due to $m"
                            )
                        } != null
                    }

                DebugLogger.log(
                    "DefaultFeatureGroupResolver",
                    "resolveFeatureGroup: filteredPreferredFeatures = $filteredPreferredFeatures"
                )

                // Only features that passed the checks above reach the resolver. It starts from
                // position 0 with an empty list.
                resolver.resolve(sessionConfig, filteredPreferredFeatures, 0, emptyList())
            }

            return when (resolveResult) {
                is ResolvedResult -> {
                    // A successful result returns the resolved group. An unsupported group returns
                    // null after `ArgumentChecks.fail`, while unknown or missing features throw.
                    val g = resolveResult.group
                    DebugLogger.log("ResolvedFeatureGroup", "resolvedFeatureGroup = $g")
                    g
                }

                is UnsupportedResult -> {
                    ArgumentChecks.fail("Feature group is not supported")
                    null
                }

                is UnsupportedFeatureResult -> {
                    throw IllegalArgumentException("${resolveResult.feature} is not supported")
                }

                is MissingFeatureResult -> {
                    throw IllegalArgumentException("${resolveResult.feature} must be added for ${resolveResult.requiredBy}")
                }

                else -> {
                    IllegalStateReporter.report()
                    null
                }
            }
        }

        /**
         * Wraps a [Requestor] in a [RequestorAdapter].
         */
        fun wrapRequestor(requestor: AdapterSource): RequestorAdapter {
            // The cast throws `ClassCastException` for any `AdapterSource` that is not a
            // `Requestor`.
            return RequestorAdapter(requestor as Requestor)
        }

        fun map(
            pageX: Float,
            pageY: Float,
            parent: ViewGroup,
            target: View,
            outLocalCoords: PointF
        ) {
            // Converts page coordinates into `target`'s frame by adding the parent's scroll and
            // subtracting the child's offset. For pageX 100, scrollX 20 and left 50, localX is 70.
            var localX = pageX + parent.scrollX - target.left
            var localY = pageY + parent.scrollY - target.top

            val matrix = target.matrix
            // Only a non-identity matrix (translation, scale or rotation) needs the inverse
            // mapping. Identity skips the matrix work.
            if (!matrix.isIdentity) {
                val point = ViewConstants.scratchCoords
                point[0] = localX
                point[1] = localY

                // Both the point array and the matrix are shared scratch buffers in
                // `ViewConstants` and are overwritten on every call. Their contents are only
                // meaningful right after this step.
                matrix.invert(ViewConstants.scratchMatrix)
                ViewConstants.scratchMatrix.mapPoints(point)

                localX = point[0]
                localY = point[1]
            }

            outLocalCoords.set(localX, localY)
        }
    }
}
