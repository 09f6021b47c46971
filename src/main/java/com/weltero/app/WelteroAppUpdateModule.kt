/*
 * Exposes an APK update flow to JavaScript as the native module "WelteroAppUpdate". startDownload
 * enqueues a file with the system DownloadManager into the app's external Downloads directory and
 * starts a repeating poll. The poll turns DownloadManager rows into maps and emits them as
 * "WelteroAppUpdateProgress" events until the download succeeds, fails or disappears.
 * activeDownloadId, activeFileName and pollFuture are shared between the bridge methods and the
 * poll thread. startDownload sets them, the poll reads them, and cancelDownload clears them. Other
 * methods report version info, manage leftover .apk files, check install permission and launch the
 * installer.
 */
package com.weltero.app

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import unnamed.PackageInfoVersions
import unnamed.RatioMath
import unnamed.SharedFileProvider

/**
 * Android 原生应用更新下载模块（React Native 原生模块）
 */
class WelteroAppUpdateModule(
    reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

    /**
     * A single thread runs every poll, so polls never overlap one another.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Holds the handle of the running poll, or null when nothing is polling.
     */
    private var pollFuture: ScheduledFuture<*>? = null
    /**
     * Tracks the most recently enqueued download. The poll checks it before stopping itself, and
     * startDownload and cancelDownload remove the download it names.
     */
    private var activeDownloadId: Long? = null
    /**
     * queryStatusMap uses this name to find the file when DownloadManager reports no local URI.
     */
    private var activeFileName: String? = null //当前正在下载的文件名

    override fun getName(): String = "WelteroAppUpdate"

    private fun emitProgress(map: WritableMap) {
        val ctx = reactApplicationContext
        // Events raised while no React instance is active are dropped, not queued.
        if (!ctx.hasActiveReactInstance()) return
        ctx
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("WelteroAppUpdateProgress", map)
    }

    /**
     * Returns null when the cursor is null or has no row for the id. startPolling treats that case
     * as a cancelled download.
     */
    private fun queryStatusMap(downloadId: Long): WritableMap? {
        val ctx = reactApplicationContext
        val manager = ctx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadId)
        manager.query(query)?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            val statusCol = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            val bytesCol = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val totalCol = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            val uriCol = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
            val reasonCol = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)

            // A missing column falls back to a default: status pending, bytes 0, total -1
            // (unknown) and reason 0.
            val status = if (statusCol >= 0) cursor.getInt(statusCol) else DownloadManager.STATUS_PENDING
            val bytes = if (bytesCol >= 0) cursor.getLong(bytesCol).coerceAtLeast(0L) else 0L
            val total = if (totalCol >= 0) cursor.getLong(totalCol) else -1L
            val reason = if (reasonCol >= 0) cursor.getInt(reasonCol) else 0
            var localUri = if (uriCol >= 0) cursor.getString(uriCol).orEmpty() else ""

            if (localUri.isBlank() && activeFileName != null) {
                val externalDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                val expectedFile = if (externalDir != null) File(externalDir, activeFileName!!) else null
                if (expectedFile != null && expectedFile.exists()) {
                    localUri = Uri.fromFile(expectedFile).toString()
                }
            }

            val statusStr = when (status) {
                DownloadManager.STATUS_PENDING -> "pending"
                DownloadManager.STATUS_RUNNING -> "running"
                DownloadManager.STATUS_PAUSED -> "paused"
                DownloadManager.STATUS_SUCCESSFUL -> "successful"
                DownloadManager.STATUS_FAILED -> "failed"
                else -> "pending"
            }
            // A successful download reports 1.0 even when the total is unknown. Otherwise
            // 5,242,880 of 10,485,760 bytes gives a ratio of 0.5, which is passed to
            // RatioMath.toProgress. A total of 0 or less gives 0.0.
            val progress =
                when {
                    statusStr == "successful" -> 1.0
                    total > 0 -> RatioMath.toProgress(bytes.toDouble() / total.toDouble())
                    else -> 0.0
                }
            val result = Arguments.createMap()
            // The id is sent as a string, the same form that startDownload resolves with and that
            // getDownloadState and cancelDownload parse.
            result.putString("downloadId", downloadId.toString())
            result.putString("status", statusStr)
            result.putDouble("bytesDownloaded", bytes.toDouble())
            result.putDouble("totalBytes", total.toDouble())
            result.putDouble("progress", progress)
            result.putString("localUri", localUri)
            result.putInt("reason", reason)
            return result
        }
        return null
    }

    /**
     * Calls stopPolling first, so only one poll task is scheduled at a time. The first poll runs
     * after 150 ms and then every 350 ms, for example at 150, 500 and 850 ms.
     */
    private fun startPolling(downloadId: Long) {
        stopPolling()
        pollFuture =
            executor.scheduleAtFixedRate(
                {
                    // Exceptions are caught here because scheduleAtFixedRate suppresses every
                    // later run of a task that throws.
                    try {
                        val map = queryStatusMap(downloadId)
                        if (map == null) {
                            // 下载不存在视为已取消
                            val cancelled = Arguments.createMap()
                            cancelled.putString("downloadId", downloadId.toString())
                            cancelled.putString("status", "cancelled")
                            cancelled.putDouble("bytesDownloaded", 0.0)
                            cancelled.putDouble("totalBytes", 0.0)
                            cancelled.putDouble("progress", 0.0)
                            emitProgress(cancelled)
                            // cancel(false) does not stop a poll that is already running. The id
                            // check keeps an old poll from cancelling the poll of a newer
                            // download.
                            if (activeDownloadId == downloadId) stopPolling()
                            return@scheduleAtFixedRate
                        }
                        val status = map.getString("status")
                        emitProgress(map)
                        // Only "successful" and "failed" end polling, so a paused download keeps
                        // being polled.
                        if ((status == "successful" || status == "failed") && activeDownloadId == downloadId) {
                            stopPolling()
                        }
                    } catch (_: Exception) {
                        // 忽略轮询异常
                    }
                },
                150,
                350,
                TimeUnit.MILLISECONDS,
            )
    }

    private fun stopPolling() {
        // Does nothing when idle. A poll already in progress is allowed to finish.
        pollFuture?.cancel(false)
        pollFuture = null
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // RN NativeEventEmitter 占位
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // RN NativeEventEmitter 占位
    }

    @ReactMethod
    fun getAppVersionInfo(promise: Promise) {
        try {
            val context = reactApplicationContext
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName is reported as "0.1.1".
            val versionName = packageInfo.versionName ?: "0.1.1"
            val buildNumber =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // toInt keeps only the low 32 bits of the long version code.
                    PackageInfoVersions.longVersionCode(packageInfo).toInt()
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode
                }
            val result = Arguments.createMap()
            result.putString("versionName", versionName)
            result.putInt("buildNumber", buildNumber)
            result.putString("packageName", context.packageName)
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject("VERSION_INFO_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun startDownload(
        url: String,
        title: String,
        description: String,
        fileName: String,
        promise: Promise,
    ) {
        try {
            val ctx = reactApplicationContext
            val manager = ctx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            //移除旧的下载任务
            stopPolling()
            // Any previous download is removed before the new one is enqueued. Errors from remove
            // are ignored.
            activeDownloadId?.let {
                try {
                    manager.remove(it)
                } catch (_: Exception) {
                }
            }

            // Every character other than letters, digits, dot, underscore and hyphen becomes an
            // underscore, so "app v2(1).apk" becomes "app_v2_1_.apk". Only an empty name reaches
            // the fallback, because replacement never produces whitespace.
            val safeName =
                fileName
                    .replace(Regex("[^a-zA-Z0-9._-]"), "_")
                    .ifBlank { "sample-update.apk" }

            //确保目标文件不存在
            val externalDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            // Deleting an earlier file with the same name means a file that queryStatusMap's
            // fallback later finds under safeName is not a leftover.
            externalDir?.let { dir ->
                if (!dir.exists()) dir.mkdirs()
                val targetFile = File(dir, safeName)
                if (targetFile.exists()) targetFile.delete()
            }

            //创建下载请求
            val request = DownloadManager.Request(Uri.parse(url))
            // A blank title is replaced by the default text, and a blank description is left
            // unset.
            request.setTitle(if (title.isBlank()) "示例新版本下载" else title)
            if (!description.isBlank()) request.setDescription(description)
            request.setMimeType("application/vnd.android.package-archive")
            // The notification shows while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setAllowedOverMetered(true)
            request.setAllowedOverRoaming(true)
            // This is the same directory that queryStatusMap, clearExternalUpdateDownloads and
            // getExternalUpdateDownloadsBytes read.
            request.setDestinationInExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS, safeName)

            val downloadId = manager.enqueue(request)
            // The shared state is updated only after enqueue succeeds, and only then does polling
            // start for the new id.
            activeDownloadId = downloadId
            activeFileName = safeName //记录当前下载的文件名，供后续使用
            startPolling(downloadId)

            promise.resolve(downloadId.toString())
        } catch (e: Exception) {
            promise.reject("DOWNLOAD_START_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun getDownloadState(downloadIdStr: String, promise: Promise) {
        try {
            // A non-numeric id resolves null, the same result as an id that DownloadManager does
            // not know.
            val id = downloadIdStr.toLongOrNull()
            if (id == null) {
                promise.resolve(null)
                return
            }
            promise.resolve(queryStatusMap(id))
        } catch (e: Exception) {
            promise.reject("DOWNLOAD_QUERY_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun cancelDownload(downloadIdStr: String, promise: Promise) {
        try {
            stopPolling()
            val ctx = reactApplicationContext
            val manager = ctx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // An unparseable id falls back to the active download, so cancelDownload("abc")
            // removes it. The active state is cleared even when a different id was removed.
            val id = downloadIdStr.toLongOrNull() ?: activeDownloadId
            if (id != null) {
                manager.remove(id)
            }
            activeDownloadId = null
            activeFileName = null
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("DOWNLOAD_CANCEL_FAILED", e.message, e)
        }
    }

    /** 清理 Downloads 目录下此前安卓更新残留的 .apk（不影响其它扩展名） */
    @ReactMethod
    fun clearExternalUpdateDownloads(promise: Promise) {
        try {
            val ctx = reactApplicationContext
            val dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (dir != null && dir.exists()) {
                // Only regular files ending in .apk, in any letter case, are deleted. The result
                // of each delete is ignored. A thrown exception resolves false instead of
                // rejecting.
                dir.listFiles()?.forEach { file ->
                    if (file.isFile && file.name.endsWith(".apk", ignoreCase = true)) {
                        file.delete()
                    }
                }
            }
            promise.resolve(true)
        } catch (_: Exception) {
            promise.resolve(false)
        }
    }

    /** Downloads 目录下 .apk 的累计大小（字节）；失败返回 0 */
    @ReactMethod
    fun getExternalUpdateDownloadsBytes(promise: Promise) {
        try {
            val ctx = reactApplicationContext
            var total = 0L
            val dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (dir != null && dir.exists()) {
                dir.listFiles()?.forEach { file ->
                    if (file.isFile && file.name.endsWith(".apk", ignoreCase = true)) {
                        // Two files of 3,000,000 and 1,500,000 bytes resolve 4500000.0. The value
                        // is sent as a double because the bridge has no long type.
                        total += file.length()
                    }
                }
            }
            promise.resolve(total.toDouble())
        } catch (_: Exception) {
            promise.resolve(0.0)
        }
    }

    @ReactMethod
    fun canInstallPackages(promise: Promise) {
        try {
            val ctx = reactApplicationContext
            val can =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.packageManager.canRequestPackageInstalls()
                } else {
                    true
                }
            promise.resolve(can)
        } catch (e: Exception) {
            promise.reject("INSTALL_CHECK_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun openInstallPermissionSettings(promise: Promise) {
        try {
            val ctx = reactApplicationContext
            // Before API 26 nothing is opened. Either way the promise resolves right away, not
            // when the user comes back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent =
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:${ctx.packageName}"),
                    )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
            }
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("OPEN_INSTALL_SETTINGS_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun installApk(localPathOrUri: String, promise: Promise) {
        try {
            val ctx = reactApplicationContext
            val uri: Uri =
                if (localPathOrUri.startsWith("content://")) {
                    Uri.parse(localPathOrUri)
                } else {
                    val path = localPathOrUri.removePrefix("file://")
                    val file = File(path)
                    if (!file.exists()) {
                        promise.reject("APK_NOT_FOUND", "安装包文件不存在: $path")
                        return
                    }
                    // The authority must match the one the provider is registered under, or no URI
                    // can be built.
                    SharedFileProvider.uriForFile(
                        ctx,
                        "${ctx.packageName}.updateFileProvider",
                        file,
                    )
                }
            val intent =
                Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/vnd.android.package-archive")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The read grant lets the installer open the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            ctx.startActivity(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("INSTALL_APK_FAILED", e.message, e)
        }
    }

    override fun invalidate() {
        stopPolling()
        // After shutdownNow the executor rejects new tasks. A later startDownload then fails at
        // scheduling and rejects with DOWNLOAD_START_FAILED.
        executor.shutdownNow()
        super.invalidate()
    }

}
