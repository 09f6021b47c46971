/*
 * Keeps one ViewGroup reference, set once at construction.
 */
package unnamed;

import android.view.ViewGroup;

public final class TransitionHolder {
    public final ViewGroup viewGroup;

    public TransitionHolder(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }
}
