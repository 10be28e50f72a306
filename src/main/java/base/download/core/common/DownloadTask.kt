package base.download.core.common

/**
 * One download as it stood when a callback was made: the URL, the file it is saved to and how
 * far it had got. Each callback gets its own copy, so reading it later (on another thread) still
 * gives the progress of that moment.
 */
class DownloadTask(
    val url: String,
    val savePath: String,
    /** Bytes written so far. */
    val downloadedBytes: Long = 0,
    /** Content length from the server; -1 while unknown. */
    val totalBytes: Long = -1
) {

    /**
     * Progress in percent, 0..100; 0 while the total size is unknown.
     */
    fun progress(): Float {
        if (totalBytes <= 0) return 0f
        // Example: 512 of 2048 bytes gives 25f; the result is a Float, so fractions are kept.
        return downloadedBytes * 100f / totalBytes
    }
}
