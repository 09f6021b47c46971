/*
 * Read-only content provider that maps content URIs to files beneath named directory roots read
 * from the provider's XML meta-data, and maps files back to URIs. uriForFile canonicalizes a file,
 * picks the containing root with the longest path and builds the URI from that root's name and the
 * relative path; fileFor reverses this and rejects any result that escapes its root. Roots are
 * re-read from the package manager on each call, not cached, and openFile, getType and query all
 * resolve through fileFor.
 */
package unnamed

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import org.xmlpull.v1.XmlPullParser

/**
 * Shares files under the roots named in the provider's paths resource as `content://` URIs of the
 * form `content://<authority>/<root name>/<path below the root>`. [pathsResource] 0 reads the
 * paths from the manifest's meta-data `android.support.FILE_PROVIDER_PATHS`.
 */
open class SharedFileProvider(val pathsResource: Int) : ContentProvider() {

    override fun onCreate(): Boolean = true

    /**
     * The first path segment picks the root and the rest is joined and canonicalized, so ".." and
     * symlinks are resolved before the containment check; startsWith compares whole path
     * components, so /f/d2 is not inside /f/d. An empty path makes first() throw.
     */
    private fun fileFor(uri: Uri): File {
        val root = roots(context!!, uri.authority!!)[uri.pathSegments.first()]
            ?: throw IllegalArgumentException("No root for $uri")
        val file = File(root, uri.pathSegments.drop(1).joinToString("/")).canonicalFile
        if (!file.startsWith(root)) throw SecurityException("$uri is outside its root")
        return file
    }

    /**
     * Opened read-only whatever mode is asked; exceptions from fileFor reach the caller.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    /**
     * The extension is lowercased for lookup, so "photo.JPG" finds the jpg type; unknown or
     * missing extensions fall back to application/octet-stream.
     */
    override fun getType(uri: Uri): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileFor(uri).extension.lowercase())
            ?: "application/octet-stream"

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        val file = fileFor(uri)
        val known = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        // Requested columns outside the two known ones are dropped, keeping request order; a null
        // projection yields both, while an empty or wholly unknown one yields a cursor with no
        // columns and one empty row.
        val columns = projection?.filter { it in known }?.toTypedArray() ?: known
        val cursor = MatrixCursor(columns)
        // Filled by column name: SIZE gets the file length in bytes, 0 if the file is absent, and
        // the other column gets the file name.
        cursor.addRow(columns.map { if (it == OpenableColumns.SIZE) file.length() else file.name })
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("read-only")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("read-only")

    /**
     * Reports zero rows deleted and removes nothing.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        const val PATHS_META_DATA = "android.support.FILE_PROVIDER_PATHS"

        /** The root directories that the provider of [authority] shares, by name. */
        fun roots(context: Context, authority: String): Map<String, File> {
            // Looked up afresh on every call; a missing provider or missing paths meta-data throws
            // IllegalArgumentException.
            val info = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("No provider for $authority")
            val parser = info.loadXmlMetaData(context.packageManager, PATHS_META_DATA)
                ?: throw IllegalArgumentException("No $PATHS_META_DATA meta-data for $authority")
            val roots = LinkedHashMap<String, File>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                // Unknown tags and bases that resolve to null, such as absent external storage,
                // are skipped.
                val base =
                    when (parser.name) {
                        "files-path" -> context.filesDir
                        "cache-path" -> context.cacheDir
                        "external-files-path" -> context.getExternalFilesDir(null)
                        "external-cache-path" -> context.externalCacheDir
                        else -> null
                    } ?: continue
                // A missing path attribute means the base directory itself; a repeated name
                // replaces the earlier root while keeping its original position.
                val path = parser.getAttributeValue(null, "path").orEmpty()
                roots[parser.getAttributeValue(null, "name")] = File(base, path).canonicalFile
            }
            return roots
        }

        /** The `content://` URI under [authority] for [file]. */
        fun uriForFile(context: Context, authority: String, file: File): Uri {
            val canonical = file.canonicalFile
            val path = canonical.path
            // The longest matching root wins: with roots a=/f and b=/f/img, the file /f/img/x.png
            // maps to b/x.png.
            val root =
                roots(context, authority).entries
                    .filter { canonical.startsWith(it.value) }
                    .maxByOrNull { it.value.path.length }
                    ?: throw IllegalArgumentException("$file is under no root of $authority")
            return Uri.Builder().scheme("content").authority(authority)
                .appendPath(root.key)
                .appendEncodedPath(Uri.encode(path.substring(root.value.path.length).trimStart('/'), "/"))
                .build()
        }
    }
}
