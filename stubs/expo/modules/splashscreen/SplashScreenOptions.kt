// Stand-in for Expo's splash screen options.
package expo.modules.splashscreen

class SplashScreenOptions {
    /** How long the splash is kept, in ms. */
    var duration: Long = 400L
}
