package unnamed;

import android.content.res.Configuration;

/**
 * Listens to the application's lifecycle.
 */
public interface AppLifecycleListener {
    /** Called with the new configuration on each configuration change. */
    default void onConfigurationChanged(Configuration newConfig) {
    }
}
