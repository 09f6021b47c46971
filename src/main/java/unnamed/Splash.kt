package unnamed

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import com.facebook.react.bridge.ReactMarker

/** The splash screen of one activity. */
class SplashScreenHandle(activity: Activity) {
    val impl: Any = SplashController(activity)
}

class SplashController(val activity: Activity) {
    private var installed = false
    private var contentAppeared = false
    private var keepCondition: () -> Boolean = { false }

    fun install() {
        installed = true
    }

    fun setKeepCondition(condition: () -> Boolean) {
        keepCondition = condition
    }

    fun onContentAppeared() {
        contentAppeared = true
    }

    /** Kept until the content has appeared and the keep condition lets it go. */
    fun isKept(): Boolean = installed && (!contentAppeared || keepCondition())
}

object SplashScreenRegistry {
    const val CONTENT_APPEARED = "CONTENT_APPEARED"

    var splashScreen: SplashScreenHandle? = null

    val markerListener =
        ReactMarker.MarkerListener { name ->
            if (name == CONTENT_APPEARED) (splashScreen?.impl as SplashController?)?.onContentAppeared()
        }
}

/** Keeps the splash until [durationMs] have passed since it was made. */
class DurationKeepCondition(private val durationMs: Long) : () -> Boolean {
    private val start = SystemClock.uptimeMillis()

    override fun invoke(): Boolean = SystemClock.uptimeMillis() - start < durationMs
}

/** Holds drawing of [view] while the splash is kept. */
class ViewPreDrawListener(val index: Int, private val view: View) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        if ((SplashScreenRegistry.splashScreen?.impl as SplashController?)?.isKept() == true) {
            return false
        }
        view.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }
}

object RuntimeChecks {
    fun throwUninitializedProperty(name: String) {
        throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
    }
}
