/*
 * Lifecycle callbacks for start, stop and final disposal that implementers must all provide.
 */
package unnamed;

public interface Subscription {
    void onStart();

    void onStop();

    void onDispose();
}
