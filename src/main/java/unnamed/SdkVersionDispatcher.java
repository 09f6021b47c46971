/*
 * Picks one shared strategy singleton for the running device's API level.
 */
package unnamed;

import android.os.Build;

/**
 * Strategy system to handle differences in supported APIs at different Android API levels.
 */
public final class SdkVersionDispatcher {
    public static final SdkVersionDispatcher INSTANCE = new SdkVersionDispatcher();

    public static final String TAG = SdkVersionStrategy.class.getSimpleName();

    /**
     * Checks run from newest to oldest, so the first threshold met wins. For example, API 29 fails
     * the R (30) test and returns Sdk29Strategy, while anything below P (28) gets
     * DefaultSdkStrategy.
     */
    public static SdkVersionStrategy selectForSdk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Sdk30Strategy.INSTANCE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Sdk29Strategy.INSTANCE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Sdk28Strategy.INSTANCE;
        } else {
            return DefaultSdkStrategy.INSTANCE;
        }
    }
}
