package base.download.core.common

import android.os.Environment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors

/**
 * Download manager for wallpapers (not a dialog): saves an image URL into the public Pictures
 * folder, one file per URL, reporting progress to a [DownloadListener].
 */
object CancelDialog {

    /**
     * Subfolder of the public Pictures folder that holds every saved wallpaper.
     */
    private const val DIR_NAME = "wallpaper"
    private const val ERROR_IO = -1

    /**
     * One worker thread, so downloads run one at a time in the order they were asked.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * The file a URL is saved to: Pictures/wallpaper/<md5 of the URL>.<extension of the URL>.
     */
    fun getPhotoSavePath(url: String): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DIR_NAME)
        // The query string is dropped first, so "a/b.png?x=1" gives "b.png".
        val name = url.substringBefore('?').substringAfterLast('/')
        // A missing extension, or one longer than four characters, becomes jpg; the MD5 of the
        // full URL, query included, names the file.
        val ext = name.substringAfterLast('.', "").takeIf { it.isNotEmpty() && it.length <= 4 } ?: "jpg"
        return File(dir, md5(url) + "." + ext).absolutePath
    }

    /**
     * True once a download of this URL has completed (a partial download is kept under another
     * name until it ends).
     */
    fun isDownloaded(url: String): Boolean {
        // An empty URL never counts as downloaded.
        return url.isNotEmpty() && File(getPhotoSavePath(url)).isFile
    }

    /**
     * Downloads [url] on a worker thread. An already saved URL only gets onAlreadyDownloaded.
     */
    fun download(url: String, listener: DownloadListener) {
        // onDownloadPrepare runs on the caller's thread before the saved check; later callbacks
        // run on the worker.
        val task = DownloadTask(url, getPhotoSavePath(url))
        listener.onDownloadPrepare(task)
        if (isDownloaded(url)) {
            listener.onAlreadyDownloaded()
            return
        }
        executor.execute { fetch(task, listener) }
    }

    private fun fetch(task: DownloadTask, listener: DownloadListener) {
        val target = File(task.savePath)
        // Bytes go to a .part file and are renamed only when complete, so isDownloaded never sees
        // a partial file.
        val part = File(task.savePath + ".part")
        var connection: HttpURLConnection? = null
        try {
            target.parentFile?.mkdirs()
            connection = URL(task.url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            val code = connection.responseCode
            // A non-2xx status is reported with the status itself as the code, and nothing is
            // written.
            if (code !in 200..299) {
                listener.onDownloadError(task, code)
                return
            }
            // -1 when the server sends no length; progress then stays 0 and the size check below
            // is skipped.
            val total = connection.contentLengthLong
            var downloaded = 0L
            listener.onDownloadStarted(DownloadTask(task.url, task.savePath, 0, total))
            var lastPercent = -1
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(4 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        val now = DownloadTask(task.url, task.savePath, downloaded, total)
                        val percent = now.progress().toInt()
                        // Only whole-percent changes are reported: at most 101 calls with a known
                        // size, one call without.
                        if (percent != lastPercent) {
                            lastPercent = percent
                            listener.onDownloading(now)
                        }
                    }
                }
            }
            val done = DownloadTask(task.url, task.savePath, downloaded, total)
            // A known length that differs from the bytes read means the stream ended early.
            if (total > 0 && downloaded != total) {
                part.delete()
                listener.onDownloadError(done, ERROR_IO)
                return
            }
            // A failed rename is reported as an IO error and leaves no part file behind.
            if (!part.renameTo(target)) {
                part.delete()
                listener.onDownloadError(done, ERROR_IO)
                return
            }
            listener.onDownloadCompleted(done)
        } catch (e: Exception) {
            // Any exception while connecting, reading or writing removes the part file; the task
            // passed carries no progress.
            part.delete()
            listener.onDownloadError(task, ERROR_IO)
        } finally {
            connection?.disconnect()
        }
    }

    private fun md5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        // Two lowercase hex digits per byte: 32 characters for MD5's 16 bytes.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
