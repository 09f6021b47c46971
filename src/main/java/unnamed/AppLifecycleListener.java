package unnamed;

/**
 * Listens to the application's lifecycle.
 */
public interface AppLifecycleListener {
}
