/*
 * A listener that, when a transition ends, removes the finished values from the collection kept
 * for the holder's view group, then unregisters itself from those values.
 */
package unnamed;

import android.view.ViewGroup;

public final class TransitionRemover extends TransitionListener {

    public final TransitionHolder holder;
    public final ViewGroupMap viewGroupMap;

    public TransitionRemover(TransitionHolder holder, ViewGroupMap viewGroupMap) {
        this.holder = holder;
        this.viewGroupMap = viewGroupMap;
    }

    @Override
    public void onTransitionEnd(TransitionValues values) {
        ViewGroup viewGroup = holder.viewGroup;
        viewGroupMap.get(viewGroup).remove(values);
        values.removeListener(this);
    }
}
