/*
 * Camera types of CalendarAdapter's companion: the request pipelines that `createConfig` builds
 * and the feature-group resolution behind `resolveFeatureGroup`.
 */
package unnamed

import android.util.Log
import android.util.Size

interface FrameEffectCallback

interface PipelineErrorHandler

interface FrameResultCallback

interface InitProgressCallback

enum class ProcessingMode { LEGACY, FULL, HIGH_SPEED, HIGH_QUALITY, SIMPLE }

interface RequestPipeline

/**
 * FullPipeline carries a ProcessingMode, while SimplePipeline has the same fields without one;
 * errorCallback is required, but the other three callbacks may be null.
 */
data class FullPipeline(
    val size: Size,
    val facing: Int,
    val tag: String,
    val mode: ProcessingMode,
    val errorCallback: PipelineErrorHandler,
    val effectCallback: FrameEffectCallback?,
    val frameCallback: FrameResultCallback?,
    val initCallback: InitProgressCallback?,
    val outputs: List<Any>
) : RequestPipeline

data class SimplePipeline(
    val size: Size,
    val facing: Int,
    val tag: String,
    val errorCallback: PipelineErrorHandler,
    val effectCallback: FrameEffectCallback?,
    val frameCallback: FrameResultCallback?,
    val initCallback: InitProgressCallback?,
    val outputs: List<Any>
) : RequestPipeline

enum class FeatureStatus { UNDEFINED, DEFINED }

/**
 * Features default to DEFINED with no dependencies; data-class equality compares name, status and
 * dependsOn together, so findMissing treats features differing in any of these as distinct.
 */
data class CameraFeature(
    val name: String,
    val status: FeatureStatus = FeatureStatus.DEFINED,
    val dependsOn: List<CameraFeature> = emptyList()
)

object FeatureStatusProvider {
    fun statusOf(feature: CameraFeature): FeatureStatus = feature.status
}

/** The camera a session is for, and which feature combinations it supports. */
interface LensConfig {
    fun lensFacing(): Int
    fun isSupported(features: List<CameraFeature>): Boolean
}

data class CaptureSessionSettings(val required: List<CameraFeature>, val preferred: List<CameraFeature>) {
    /**
     * Required features come first, and the list is rebuilt on every read.
     */
    val entries: List<CameraFeature> get() = required + preferred
}

data class FeatureSelection(val features: List<CameraFeature>)

sealed interface FeatureResolution

data class ResolvedResult(val group: FeatureSelection) : FeatureResolution

data object UnsupportedResult : FeatureResolution

data class UnsupportedFeatureResult(val feature: CameraFeature) : FeatureResolution

data class MissingFeatureResult(val feature: CameraFeature, val requiredBy: CameraFeature) : FeatureResolution

class FeatureResolver(private val lens: LensConfig) {
    /**
     * Walks `preferred` from `index`, adding each feature that the lens supports together with the
     * required ones and those `chosen` so far.
     */
    fun resolve(
        settings: CaptureSessionSettings, preferred: List<CameraFeature>, index: Int, chosen: List<CameraFeature>
    ): FeatureResolution {
        // Past the last preferred feature, the required set plus the kept ones is checked once
        // more, which matters when none were kept. Example: required [A], preferred [B, C], lens
        // accepts A+B but not A+B+C: B is kept, C dropped, giving ResolvedResult([A, B]); if A
        // alone fails, UnsupportedResult.
        if (index == preferred.size) {
            val group = settings.required + chosen
            return if (lens.isSupported(group)) ResolvedResult(FeatureSelection(group)) else UnsupportedResult
        }
        val withNext = chosen + preferred[index]
        // Greedy: an earlier preferred feature, once kept, can block a later one that would have
        // fit without it.
        val next = if (lens.isSupported(settings.required + withNext)) withNext else chosen
        // index must not exceed preferred.size, or preferred[index] throws; recursion depth grows
        // with the number of remaining features.
        return resolve(settings, preferred, index + 1, next)
    }

    /**
     * Example: X depending on [Y, Z] with entries [Y] gives MissingFeatureResult(Z, X); the first
     * absent dependency is the one reported.
     */
    companion object {
        /** The first dependency of `feature` that `entries` lacks, or null. */
        fun findMissing(feature: CameraFeature, entries: List<CameraFeature>): MissingFeatureResult? =
            feature.dependsOn.firstOrNull { it !in entries }?.let { MissingFeatureResult(it, feature) }
    }
}

object DebugLogger {
    /**
     * Logs at debug level with the tag passed through unchanged.
     */
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
