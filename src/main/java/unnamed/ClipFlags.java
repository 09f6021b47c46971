/*
 * Holds a bit-mask test that is true only when every bit of flag is set in value, plus one shared
 * ClipData wrapping an empty Intent.
 */
package unnamed;

import android.content.ClipData;
import android.content.Intent;

public abstract class ClipFlags {
    public static boolean hasFlags(int value, int flag) {
        return (value & flag) == flag;
    }

    /** An empty clip for convenience. */
    public static final ClipData EMPTY_CLIP =
            ClipData.newIntent("", new Intent());

}
