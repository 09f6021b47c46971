package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;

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
        ((ArrayList) viewGroupMap.get(viewGroup)).remove(values);
        // Detaches after the first end, so each removal happens once.
        values.removeListener(this);
    }
}
