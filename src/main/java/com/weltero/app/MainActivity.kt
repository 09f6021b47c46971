/*
 * Runs splash-screen setup before the superclass's onCreate. It installs a SplashController,
 * stores its handle in SplashScreenRegistry, hooks listeners into ReactMarker and the content
 * view's pre-draw pass, and sets a duration-based keep condition. Back presses on API 30 and below
 * move the task to the background.
 */
package com.weltero.app

import android.os.Build
import android.os.Bundle
import android.view.View
import com.facebook.react.bridge.ReactMarker
import expo.modules.splashscreen.SplashScreenOptions
import unnamed.DurationKeepCondition
import unnamed.ReactHostActivity
import unnamed.RuntimeChecks
import unnamed.SplashController
import unnamed.SplashScreenHandle
import unnamed.SplashScreenRegistry
import unnamed.ViewPreDrawListener

class MainActivity : ReactHostActivity() {
override fun onCreate(savedInstanceState: Bundle?) {
  val splashHandle = SplashScreenHandle(this)
  (splashHandle.impl as SplashController).install()
  SplashScreenRegistry.splashScreen = splashHandle
  ReactMarker.addListener(SplashScreenRegistry.markerListener)

  // 获取根视图，准备监听绘制
  val contentView = findViewById<View>(android.R.id.content)
  val treeObserver = contentView.viewTreeObserver

  // 注册预绘制监听器
  treeObserver.addOnPreDrawListener(ViewPreDrawListener(3, contentView))

  val options = SplashScreenOptions()
  if (SplashScreenRegistry.splashScreen != null) {
    val total = options.duration
    val splashScreen = SplashScreenRegistry.splashScreen
    if (splashScreen == null) {
      RuntimeChecks.throwUninitializedProperty("splashScreen")
      throw NullPointerException()
    }
    (splashScreen.impl as SplashController).setKeepCondition(DurationKeepCondition(total))
  }
  // Passes null rather than savedInstanceState, so the superclass restores no saved state.
  super.onCreate(null)
}
  // 安卓 11 及以下系统，返主页面时直接最小化APP而不是关闭APP
  override fun handleDefaultBackPress() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // moveTaskToBack(false) returns false when this activity is not the task root, and default
      // handling then runs.
      if (!moveTaskToBack(false)) {
        super.handleDefaultBackPress()
      }
    } else {
      super.handleDefaultBackPress()
    }
  }
}
