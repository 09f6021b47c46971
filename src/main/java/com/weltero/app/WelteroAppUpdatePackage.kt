/*
 * Gives the React host one fresh WelteroAppUpdateModule per call, built over the given context,
 * and no view managers, so the package adds no native UI components.
 */
package com.weltero.app

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import unnamed.ReactModulePackage

/** Registers [WelteroAppUpdateModule] with the React host. */
class WelteroAppUpdatePackage : ReactModulePackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(WelteroAppUpdateModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager> = emptyList()
}
