// Stand-in for SoLoader: no native libraries load on a JVM, so it records its initialisation.
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

public class SoLoader {
    /** The so-mapping in force. */
    public static Object externalSoMapping;

    /** The mapping that init ran with; null until init runs. */
    public static Object initializedWith;

    public static void init(Context context, int flags) throws IOException {
        initializedWith = externalSoMapping;
    }
}
