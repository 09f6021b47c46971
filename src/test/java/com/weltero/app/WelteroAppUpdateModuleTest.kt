/*
 * Exercises WelteroAppUpdateModule, taken from the app's host map, against Robolectric's
 * DownloadManager, package manager and file provider. Each method answers through a Promise;
 * call() passes in a fresh Answer and returns it, which relies on the method settling before it
 * returns. Progress of a started download is observed as ReactNativeJS log lines. Download files
 * live in the app's external Download folder, created in setUp().
 */
package com.weltero.app

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.provider.Settings
import com.facebook.react.bridge.Promise
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WelteroAppUpdateModuleTest {
    /**
     * Minimal Promise that keeps only the last resolved value and the last rejection code;
     * messages and throwables are dropped.
     */
    private class Answer : Promise {
        var value: Any? = null
        var code: String? = null

        override fun resolve(value: Any?) {
            this.value = value
        }

        override fun reject(code: String, message: String?, throwable: Throwable?) {
            this.code = code
        }

        override fun reject(code: String, message: String?) {
            this.code = code
        }
    }

    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private lateinit var module: WelteroAppUpdateModule
    private lateinit var downloads: File

    private fun call(method: (Answer) -> Unit) = Answer().also(method)

    @Before
    fun setUp() {
        // The module is the instance the application registered, not a new one, so it works with
        // the app's own context.
        module = (app.lazyHost.value as Map<*, *>)["WelteroAppUpdate"] as WelteroAppUpdateModule
        downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.apply { mkdirs() }
    }

    private fun progressEvents(): List<String> =
        ShadowLog.getLogsForTag("ReactNativeJS").map { it.msg }.filter { it.startsWith("WelteroAppUpdateProgress") }

    @Test
    fun appVersionInfoComesFromTheManifest() {
        // The expected values come from the app's manifest and build: version name 0.1.1 and build
        // number 1.
        assertEquals(
            "{versionName=0.1.1, buildNumber=1, packageName=com.weltero.app}",
            call { module.getAppVersionInfo(it) }.value.toString(),
        )
    }

    @Test
    fun startDownloadEnqueuesAndPollsUntilTheTaskEnds() {
        // A stale file with the target name is planted to show that startDownload deletes it
        // before enqueuing.
        File(downloads, "new_1.apk").writeText("stale")
        // The requested name "new 1.apk" becomes new_1.apk on disk; the promise resolves with the
        // DownloadManager ID as a string.
        val id = call { module.startDownload("https://example.invalid/a.apk", "", "", "new 1.apk", it) }.value as String
        assertFalse(File(downloads, "new_1.apk").exists())
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = shadowOf(manager).getRequest(id.toLong())
        assertEquals(Uri.fromFile(File(downloads, "new_1.apk")), shadowOf(request).destination)

        // Polling reads the shadow request: 50 of 200 bytes gives progress 0.25.
        shadowOf(request).apply { status = DownloadManager.STATUS_RUNNING; totalSize = 200; bytesSoFar = 50 }
        // Real time passes here; the wait is long enough for at least one poll after the status
        // change.
        Thread.sleep(600)
        assertTrue(progressEvents().last(), progressEvents().last().contains("status=running, bytesDownloaded=50.0, totalBytes=200.0, progress=0.25"))

        // The task vanishes: reported once as cancelled, then polling stops.
        manager.remove(id.toLong())
        // Waits long enough that a poll continuing after the cancelled report would add a second
        // one, which the count below rules out.
        Thread.sleep(800)
        val events = progressEvents()
        assertTrue(events.last().contains("status=cancelled"))
        assertEquals(1, events.count { it.contains("status=cancelled") })
    }

    @Test
    fun downloadStateIsReportedAndNullForANonNumericId() {
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = manager.enqueue(
            DownloadManager.Request(Uri.parse("https://example.invalid/b.apk"))
                .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, "b.apk"),
        )
        // 300 of 200 bytes would be 1.5, but progress is reported as 1.0, so the ratio is capped
        // at 1.
        shadowOf(shadowOf(manager).getRequest(id)).apply { status = DownloadManager.STATUS_PAUSED; totalSize = 200; bytesSoFar = 300 }
        val paused = call { module.getDownloadState(id.toString(), it) }.value.toString()
        assertTrue(paused, paused.contains("status=paused, bytesDownloaded=300.0, totalBytes=200.0, progress=1.0"))
        shadowOf(shadowOf(manager).getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
        assertTrue(call { module.getDownloadState(id.toString(), it) }.value.toString().contains("status=successful"))
        // A non-numeric ID neither resolves with a value nor rejects.
        val bad = call { module.getDownloadState("abc", it) }
        assertNull(bad.value)
        assertNull(bad.code)
    }

    @Test
    fun cancelRemovesTheGivenOrTheActiveTask() {
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // A task the module did not start can still be cancelled by its numeric ID.
        val other = manager.enqueue(DownloadManager.Request(Uri.parse("https://example.invalid/c.apk")))
        assertEquals(true, call { module.cancelDownload(other.toString(), it) }.value)
        assertEquals(0, shadowOf(manager).requestCount)

        // An empty file name falls back to sample-update.apk as the destination.
        val id = call { module.startDownload("https://example.invalid/a.apk", "t", "d", "", it) }.value as String
        assertEquals(Uri.fromFile(File(downloads, "sample-update.apk")), shadowOf(shadowOf(manager).getRequest(id.toLong())).destination)
        // "active" names the download the module itself started.
        assertEquals(true, call { module.cancelDownload("active", it) }.value)
        assertEquals(0, shadowOf(manager).requestCount)
    }

    @Test
    fun updateDownloadsAreMeasuredAndClearedApkOnly() {
        // Only .apk files count, matched regardless of case: 10 + 5 = 15 bytes, reported as a
        // Double. notes.txt's 7 bytes are ignored, and the file survives clearing.
        File(downloads, "a.apk").writeBytes(ByteArray(10))
        File(downloads, "B.APK").writeBytes(ByteArray(5))
        File(downloads, "notes.txt").writeBytes(ByteArray(7))
        assertEquals(15.0, call { module.getExternalUpdateDownloadsBytes(it) }.value)
        assertEquals(true, call { module.clearExternalUpdateDownloads(it) }.value)
        assertEquals(listOf("notes.txt"), downloads.list()!!.toList())
    }

    @Test
    fun installPermissionIsAskedAndItsSettingsOpened() {
        // With installs from this app allowed, the check resolves true and the settings screen
        // opens for this package.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        assertEquals(true, call { module.canInstallPackages(it) }.value)
        assertEquals(true, call { module.openInstallPermissionSettings(it) }.value)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        assertEquals(Uri.parse("package:com.weltero.app"), intent.data)
    }

    @Test
    fun installApkSharesTheFileThroughTheUpdateProvider() {
        val apk = File(downloads, "update 2.apk").apply { writeText("APK") }
        assertEquals(true, call { module.installApk("file://" + apk.path, it) }.value)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = intent.data!!
        // The provider exposes the Download folder under the downloads path segment and encodes
        // the space as %20.
        assertEquals("content://com.weltero.app.updateFileProvider/downloads/update%202.apk", uri.toString())
        assertEquals("APK", app.contentResolver.openInputStream(uri)!!.use { it.bufferedReader().readText() })
        // A query with no projection returns the display name and the size, here 3 bytes for
        // "APK".
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("update 2.apk", it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)))
            assertEquals(3L, it.getLong(it.getColumnIndex(OpenableColumns.SIZE)))
        }
        // Columns the provider does not offer, such as _data, are dropped from the projection,
        // leaving only SIZE.
        app.contentResolver.query(uri, arrayOf("_data", OpenableColumns.SIZE), null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(listOf(OpenableColumns.SIZE), it.columnNames.toList())
            assertEquals(3L, it.getLong(0))
        }

        // A sibling folder whose name begins with the root's is outside it.
        File(downloads.parentFile, "Download-private/secret.txt").apply { parentFile!!.mkdirs(); writeText("secret") }
        // Download-private shares the prefix Download with the root, so a plain string-prefix
        // check would accept it; the provider must refuse it with SecurityException.
        val sibling = Uri.parse("content://com.weltero.app.updateFileProvider/downloads/../Download-private/secret.txt")
        assertThrows(SecurityException::class.java) { app.contentResolver.openInputStream(sibling) }

        // A plain path to a missing file rejects with APK_NOT_FOUND.
        assertEquals("APK_NOT_FOUND", call { module.installApk(File(downloads, "gone.apk").path, it) }.code)
    }
}
