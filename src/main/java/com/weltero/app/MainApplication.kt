/*
 * Prepares the native runtime at launch and forwards configuration changes. onCreate sets the
 * release level, initializes SoLoader and applies the feature-flag overrides chosen by that level.
 * It then runs AppStartup and fills a shared listener cache from every registered package.
 * onConfigurationChanged uses that same cache, or builds it if it runs first, and notifies each
 * listener and each global callback.
 */
package com.weltero.app

import android.content.res.Configuration
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.views.view.setEdgeToEdgeFeatureFlagOn
import com.facebook.soloader.SoLoader
import com.tencent.qcloud.rntimpush.TencentCloudPushApplication
import java.io.IOException
import unnamed.AppLifecycleListener
import unnamed.AppStartup
import unnamed.ConfigurationCallbacks
import unnamed.ErrorHandling
import unnamed.IndexedFactory
import unnamed.LazyValue
import unnamed.LifecycleListenerCache
import unnamed.PackageRegistry
import unnamed.ReleaseChannel
import unnamed.ReleaseConfig
import unnamed.ReleaseFlagOverrides
import unnamed.StableFlagOverrides

class MainApplication : TencentCloudPushApplication() {

    val lazyHost = LazyValue(IndexedFactory(23, this))

    override fun onCreate() {
        super.onCreate()
        val releaseLevel =
            try {
                // "stable".uppercase() gives "STABLE". If the enum has no such constant, valueOf
                // throws and the level falls back to ReleaseChannel.STABLE.
                ReleaseChannel.valueOf("stable".uppercase())
            } catch (e: IllegalArgumentException) {
                ReleaseChannel.STABLE
            }
        ReleaseConfig.releaseLevel = releaseLevel
        try {
            // The merged .so mapping is assigned under the SoLoader class lock, ahead of the
            // SoLoader.init call.
            synchronized(SoLoader::class.java) {
                SoLoader.externalSoMapping = OpenSourceMergedSoMapping
            }
            SoLoader.init(this, 0)
        } catch (e: IOException) {
            // An IOException ends onCreate here, so no flag overrides, startup work or listeners
            // are set up.
            ErrorHandling.handleIoFailure(e)
            return
        }
        // Ordinal 0 gets StableFlagOverrides, and ordinals 1 and 2 get ReleaseFlagOverrides with
        // arguments 0 and 1. Any other ordinal ends onCreate after noMatchingBranch.
        when (ReleaseConfig.releaseLevel.ordinal) {
            0 ->
                ReactNativeFeatureFlagsCxxInterop.override(
                    StableFlagOverrides(0),
                )
            1 ->
                ReactNativeFeatureFlagsCxxInterop.override(
                    ReleaseFlagOverrides(0),
                )
            2 ->
                ReactNativeFeatureFlagsCxxInterop.override(
                    ReleaseFlagOverrides(1),
                )
            else -> {
                ErrorHandling.noMatchingBranch()
                return
            }
        }
        AppStartup.initialize()
        setEdgeToEdgeFeatureFlagOn()
        // A null cache means no list has been built yet. Once stored, the list is reused and the
        // packages are not asked again.
        var listeners = LifecycleListenerCache.listeners
        if (listeners == null) {
            val list = ArrayList<AppLifecycleListener>()
            for (modulePackage in PackageRegistry.packages()) {
                list.addAll(modulePackage.createApplicationLifecycleListeners(this))
            }
            LifecycleListenerCache.listeners = list
            listeners = list
        }
        // The loop calls nothing on each listener, so this block's only effect is filling the
        // cache.
        for (listener in listeners) {
            // 此处无需对监听器做额外处理
        }
    }

    // 监听器：语言/配置变化
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        var listeners = LifecycleListenerCache.listeners
        if (listeners == null) {
            val list = ArrayList<AppLifecycleListener>()
            for (modulePackage in PackageRegistry.packages()) {
                list.addAll(modulePackage.createApplicationLifecycleListeners(this))
            }
            LifecycleListenerCache.listeners = list
            listeners = list
        }
        // Listeners receive the new configuration first, and only then does every callback in
        // ConfigurationCallbacks run, with no arguments.
        for (listener in listeners) {
            listener.onConfigurationChanged(newConfig)
        }
        for (callback in ConfigurationCallbacks.callbacks) {
            callback.invoke()
        }
    }

    companion object {
        @JvmField
        val startupMode = 0
    }
}
