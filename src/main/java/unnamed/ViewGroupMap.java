package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/** The running transitions of each view group. */
public final class ViewGroupMap extends HashMap<ViewGroup, ArrayList<TransitionValues>> {
}
