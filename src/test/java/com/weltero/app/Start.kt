package com.weltero.app

import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app in its host here: Robolectric boots MainApplication from the manifest and
 * launches MainActivity, with the app's log on stdout. Not a test: run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        println("Application: ${RuntimeEnvironment.getApplication().javaClass.name}")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val activity = controller.get()
        val host = (activity.application as MainApplication).lazyHost.value as Map<*, *>
        println("Activity: ${activity.javaClass.name}, native modules: ${host.keys}")
        controller.pause().stop().destroy()
    }
}
