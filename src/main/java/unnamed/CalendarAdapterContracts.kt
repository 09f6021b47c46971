/*
 * The interfaces that CalendarAdapter implements, and the small types its service, metrics and
 * adapter methods take or return.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.graphics.Rect
import android.os.Bundle
import expo.modules.calendar.dialogs.CreateEventIntentResult
import java.io.Serializable
import java.util.Collections
import java.util.logging.Logger

interface CollectionConverter { fun adapt(value: Any?): Any? }

interface CloseHandler { fun close(resource: Any?) }

interface MetricsProvider { fun getDensity(activity: Activity, metrics: ActivityMetrics): WindowMetricsResult }

interface PointMapper { fun invoke(point: PointBuffer, mode: Int): PointF }

interface InstanceFactory { fun create(services: ServiceLookup): Any? }

interface ReturnTypeProvider {
    fun getReturnType(): ReturnType
    fun getDefault(): Boolean?
}

interface BundleContinuation { fun interpret(value: Any?): BundleResult }

interface IntentContract {
    fun fromSerializable(context: IntentContext, input: Serializable): Intent
    fun toResult(input: Serializable?, resultCode: Int, data: Intent?): CreateEventIntentResult
}

/** The context an intent is built for. */
typealias IntentContext = Context

/** Caller-supplied source of an activity's display density. */
fun interface ActivityMetrics { fun density(activity: Activity): Float }

data class WindowBounds(val bounds: Rect)

data class WindowMetricsResult(val bounds: WindowBounds, val density: Float)

class PointBuffer(val x: Float, val y: Float)

/** Looks services up by class. */
interface ServiceLookup {
    fun find(type: Class<*>): Any?
    fun get(type: Class<*>): Any?
}

interface ServiceKey

class ProviderRegistration(val provider: Any?)

class ContextServiceFactory(val context: Context)

enum class ReturnType { COLLECTION }

/** A completed result holding a bundle, or null. */
class BundleResult(val bundle: Bundle?)

object TaskResults {
    fun wrap(bundle: Bundle?): BundleResult = BundleResult(bundle)
}

object CollectionConversions {
    fun toImmutable(c: Collection<*>): List<*> = Collections.unmodifiableList(ArrayList(c))
}

object LatestSdk {
    val logger: Logger = Logger.getLogger(LatestSdk::class.java.name)
}

/** One component shared by the whole app, over the application context. */
class SharedComponent(val context: Context) {
    companion object {
        @Volatile
        var instance: SharedComponent? = null
    }
}

object ContextUtils {
    fun unwrap(context: Context): Context = context.applicationContext
}

interface CalendarSource

interface AdapterSource

interface Requestor : AdapterSource

class RequestorAdapter(val requestor: Requestor)
