/*
 * Yields a Rect of bounds for an activity; the shown implementations read them from its window
 * manager.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;

public interface SdkVersionStrategy {
    Rect boundsOf(Activity activity);
}
