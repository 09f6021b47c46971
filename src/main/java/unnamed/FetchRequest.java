/*
 * Holds a request's Uri and turns the Uri's path into a File, ignoring scheme and authority.
 */
package unnamed;

import android.net.Uri;

import java.io.File;

public final class FetchRequest {
    public final Uri uri;

    public FetchRequest(Uri uri) {
        this.uri = uri;
    }

    public File getFile() {
        return new File(uri.getPath());
    }
}
