/*
 * Failure helpers, text case modes and the view and gesture types used by CalendarAdapter's
 * companion.
 */
package unnamed

import android.graphics.Matrix

class ArgumentChecks(val type: Int) {
    companion object {
        fun fail(msg: String) {
            throw IllegalArgumentException(msg)
        }
    }
}

object StateChecks {
    fun fail(msg: String) {
        throw IllegalStateException(msg)
    }
}

object IllegalStateReporter {
    fun report() {
        throw NoWhenBranchMatchedException()
    }
}

object ExceptionFactory {
    fun unexpectedElement(iterator: Iterator<*>): IllegalArgumentException =
        IllegalArgumentException("Unexpected element: ${iterator.next()}")
}

class ParseFailure(val code: Int) : Exception("Parse failure $code")

enum class CaseMode { LOWER, UPPER, TITLE }

/** Scratch buffers shared by `CalendarAdapter.map`. */
object ViewConstants {
    val scratchCoords = FloatArray(2)
    val scratchMatrix = Matrix()
}

/** A gesture handler node, as the gesture pairing checks see it. */
interface WidgetNode {
    val id: Int
    val state: Int
    val isWaiting: Boolean
    /** Pointer id per slot, -1 where the node holds none. */
    val pointerIds: IntArray
    val dependencies: DependencyGraph?
    fun allowsSimultaneousWith(other: WidgetNode): Boolean
    fun shouldBeCancelledBy(other: WidgetNode): Boolean
    fun isRelatedTo(other: WidgetNode): Boolean
}

/** Node id → `IntArray` of the ids it is related to. */
interface DependencyGraph { val relations: Map<Int, *> }

/** Marks a view group that scrolls its children. */
interface ScrollContainer
