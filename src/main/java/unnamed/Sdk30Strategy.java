/*
 * Singleton reporting the bounds from the activity's current window metrics, a call that needs API
 * 30 or later.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;

public final class Sdk30Strategy implements SdkVersionStrategy {
    public static final Sdk30Strategy INSTANCE = new Sdk30Strategy();

    @Override
    public Rect boundsOf(Activity activity) {
        return activity.getWindowManager().getCurrentWindowMetrics().getBounds();
    }
}
