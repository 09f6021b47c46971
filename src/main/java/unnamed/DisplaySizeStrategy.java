package unnamed;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

/** Below API 30: the bounds are the default display's full size. */
public abstract class DisplaySizeStrategy implements SdkVersionStrategy {
    @Override
    public Rect boundsOf(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new Rect(0, 0, size.x, size.y);
    }
}
