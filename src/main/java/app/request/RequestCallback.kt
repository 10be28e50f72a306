package app.request

/**
 * Result of one AI effect request: the processed image as Base64 text, or an error.
 * Called on a worker thread.
 */
interface RequestCallback {
    fun onSuccess(result: String)
    fun error()
}
