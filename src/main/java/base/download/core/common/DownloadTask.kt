package base.download.core.common

/**
 * One download: the URL, the file it is saved to and how far it has got.
 */
class DownloadTask(val url: String, val savePath: String) {

    /** Bytes written so far. */
    @Volatile
    var downloadedBytes: Long = 0

    /** Content length from the server; -1 while unknown. */
    @Volatile
    var totalBytes: Long = -1

    /**
     * Progress in percent, 0..100; 0 while the total size is unknown.
     */
    fun progress(): Float {
        if (totalBytes <= 0) return 0f
        return downloadedBytes * 100f / totalBytes
    }
}
