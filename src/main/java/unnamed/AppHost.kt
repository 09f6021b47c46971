package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMarker
import com.tencent.qcloud.rntimpush.TencentCloudPushPackage
import com.weltero.app.MainApplication
import com.weltero.app.WelteroAppUpdatePackage

/** The React Native release channel; its ordinal picks the feature-flag overrides. */
enum class ReleaseChannel { STABLE, CANARY, EXPERIMENTAL }

object ReleaseConfig {
    var releaseLevel: ReleaseChannel = ReleaseChannel.STABLE
}

/** Feature-flag provider of the stable channel. */
class StableFlagOverrides(val variant: Int)

/** Feature-flag provider of the canary (0) and experimental (1) channels. */
class ReleaseFlagOverrides(val variant: Int)

object AppStartup {
    var initialized = false
        private set

    /** Finishes React start-up once the flags are in force. */
    fun initialize() {
        initialized = true
    }
}

object ErrorHandling {
    fun handleIoFailure(e: java.io.IOException) {
        throw RuntimeException(e)
    }

    fun noMatchingBranch() {
        throw NoWhenBranchMatchedException()
    }
}

/** The packages the app's React host loads. */
object PackageRegistry {
    fun packages(): List<ReactModulePackage> =
        listOf(TencentCloudPushPackage(), WelteroAppUpdatePackage())
}

object LifecycleListenerCache {
    var listeners: List<AppLifecycleListener>? = null
}

object ConfigurationCallbacks {
    /** Run on each configuration change. */
    val callbacks: MutableList<() -> Unit> = mutableListOf()
}

/** Computes the factory's value once, on first use. */
class LazyValue<T>(factory: () -> T) {
    val value: T by lazy(factory)
}

/** Builds the app-wide object selected by [index]; 23 is the React host. */
class IndexedFactory(private val index: Int, private val app: Application) : () -> Any? {
    override fun invoke(): Any? =
        when (index) {
            // The React host: the app's native modules over one context, by name.
            23 -> {
                val context = ReactApplicationContext(app)
                PackageRegistry.packages()
                    .flatMap { it.createNativeModules(context) }
                    .associateBy { it.name }
            }
            else -> null
        }
}

/** Hosts the React app: starts the app's React host when created. */
open class ReactHostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MainApplication).lazyHost.value
        // Without a JS engine, the started host is the content that appears.
        ReactMarker.logMarker(SplashScreenRegistry.CONTENT_APPEARED)
    }

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        handleDefaultBackPress()
    }

    open fun handleDefaultBackPress() {
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }
}
