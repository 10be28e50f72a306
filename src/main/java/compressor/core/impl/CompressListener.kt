package compressor.core.impl

import java.io.File

/**
 * Progress of one ImageCompressor run over a single file; callbacks come on the main thread.
 */
interface CompressListener {
    fun onStart()
    fun onError(throwable: Throwable)
    fun onSuccess(file: File?)
}

/**
 * Progress of one ImageCompressor run over several files; the results keep the input order.
 */
interface MultiCompressListener {
    fun onStart()
    fun onError(throwable: Throwable)
    fun onSuccess(results: List<File>?)
}
