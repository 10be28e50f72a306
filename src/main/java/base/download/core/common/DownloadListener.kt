package base.download.core.common

/**
 * Callbacks of one download. They are called on the download thread, not the main thread.
 */
abstract class DownloadListener {

    /**
     * Called first, on the caller's thread, even when the file is already saved.
     */
    abstract fun onDownloadPrepare(task: DownloadTask?)

    /**
     * Carries the server's content length, or -1 when unknown, and no bytes yet.
     */
    abstract fun onDownloadStarted(task: DownloadTask?)

    /** Called each time the whole-percent progress changes. */
    abstract fun onDownloading(task: DownloadTask?)

    abstract fun onDownloadPaused(task: DownloadTask?)

    abstract fun onDownloadCancelled(task: DownloadTask?)

    abstract fun onDownloadCompleted(task: DownloadTask?)

    /** [code] is the HTTP status of a refused request, or -1 when the connection or the file failed. */
    abstract fun onDownloadError(task: DownloadTask?, code: Int)

    /** The file is already saved; nothing is fetched. */
    abstract fun onAlreadyDownloaded()
}
