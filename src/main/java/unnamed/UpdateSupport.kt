/*
 * Helpers that read a package's long version code and clamp a ratio into 0..1 progress.
 */
package unnamed

import android.content.pm.PackageInfo

object PackageInfoVersions {
    fun longVersionCode(packageInfo: PackageInfo): Long = packageInfo.longVersionCode
}

object RatioMath {
    /** The ratio kept within 0..1. */
    fun toProgress(ratio: Double): Double = ratio.coerceIn(0.0, 1.0)
}
