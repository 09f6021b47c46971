/*
 * Base class whose subclasses react when a transition ends, given its values.
 */
package unnamed;

public abstract class TransitionListener {
    public abstract void onTransitionEnd(TransitionValues values);
}
