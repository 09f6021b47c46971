/*
 * Robolectric checks of what MainApplication and MainActivity set up. They cover the start-up
 * configuration, the splash kept until a delay passes, and the two native modules in the host.
 * They also cover back handling by Android version and configuration changes fanned out to
 * listeners and callbacks. Tests that change static state (SDK_INT, the listener cache, the
 * callback list) restore it in finally blocks so later tests see the defaults.
 */
package com.weltero.app

import android.content.res.Configuration
import android.os.Build
import android.os.Looper
import android.view.View
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.views.view.isEdgeToEdgeFeatureFlagOn
import com.facebook.soloader.SoLoader
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import unnamed.AppLifecycleListener
import unnamed.AppStartup
import unnamed.ConfigurationCallbacks
import unnamed.LifecycleListenerCache
import unnamed.ReleaseChannel
import unnamed.ReleaseConfig
import unnamed.StableFlagOverrides

@RunWith(RobolectricTestRunner::class)
class MainAppTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun appStartSetsUpReactFromTheManifest() {
        // All of these are set as a side effect of the application starting, which Robolectric
        // does before the test body runs.
        assertEquals(ReleaseChannel.STABLE, ReleaseConfig.releaseLevel)
        assertSame(OpenSourceMergedSoMapping, SoLoader.initializedWith)
        assertTrue(ReactNativeFeatureFlagsCxxInterop.provider is StableFlagOverrides)
        assertTrue(AppStartup.initialized)
        assertTrue(isEdgeToEdgeFeatureFlagOn)
        assertNotNull(LifecycleListenerCache.listeners)
    }

    @Test
    fun mainScreenKeepsSplashThenStartsHostWithBothModules() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val observer = activity.findViewById<View>(android.R.id.content).viewTreeObserver
        // A true answer cancels the draw: the splash is still kept.
        assertTrue(observer.dispatchOnPreDraw())
        // After 400 ms of looper time the splash condition is released and the draw goes ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertFalse(observer.dispatchOnPreDraw())

        // lazyHost is read as a map keyed by module name; this exact key set means no other native
        // module is registered.
        val host = app.lazyHost.value as Map<*, *>
        assertEquals(setOf("TencentCloudPush", "WelteroAppUpdate"), host.keys)
        assertTrue(host["WelteroAppUpdate"] is WelteroAppUpdateModule)
    }

    @Test
    fun backFinishesAboveAndroid11AndMovesTaskToBackOnOlder() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // At the default SDK level the back press finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val older = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // At Android 11 (R) the back press moves the task to the back instead of finishing; 35 is
        // written back in finally so the forced level does not outlive this test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            older.onBackPressed()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        assertFalse(older.isFinishing)
    }

    @Test
    fun configurationChangeReachesEachListenerAndRunsEachCallbackOnce() {
        val cached = LifecycleListenerCache.listeners
        var runs = 0
        val callback = { runs++; Unit }
        val seen = mutableListOf<Configuration>()
        val listener = object : AppLifecycleListener {
            override fun onConfigurationChanged(newConfig: Configuration) { seen.add(newConfig) }
        }
        // The same listener twice shows that each list entry is called, with no de-duplication,
        // while the one added callback must run exactly once.
        LifecycleListenerCache.listeners = listOf(listener, listener)
        ConfigurationCallbacks.callbacks.add(callback)
        val newConfig = Configuration(app.resources.configuration)
        try {
            app.onConfigurationChanged(newConfig)
        } finally {
            ConfigurationCallbacks.callbacks.remove(callback)
            LifecycleListenerCache.listeners = cached
        }
        assertEquals(listOf(newConfig, newConfig), seen)
        assertEquals(1, runs)
    }
}
