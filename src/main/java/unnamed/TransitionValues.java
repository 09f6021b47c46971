/*
 * Holds a mutable listener list; removal drops the first equal entry and ignores absent ones.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class TransitionValues {
    public final List<TransitionListener> listeners = new ArrayList<>();

    public void removeListener(TransitionListener listener) {
        listeners.remove(listener);
    }
}
