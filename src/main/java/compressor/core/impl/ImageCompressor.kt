package compressor.core.impl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

/**
 * Shrinks photos before they are sent to the image services: each file is decoded at most
 * 2048 / level pixels on its longer side (level 1..4, at least 512) and written as a JPEG into the
 * app cache. The work runs on a worker thread; the listener is called on the main thread.
 */
class ImageCompressor private constructor(private val context: Context, private val files: List<File>) {

    private var level = 1

    fun setLevel(level: Int): ImageCompressor {
        this.level = level.coerceIn(1, 4)
        return this
    }

    fun start(listener: CompressListener) {
        run({ listener.onStart() }, { listener.onError(it) }) { listener.onSuccess(it.firstOrNull()) }
    }

    fun start(listener: MultiCompressListener) {
        run({ listener.onStart() }, { listener.onError(it) }) { listener.onSuccess(it) }
    }

    private fun run(onStart: () -> Unit, onError: (Throwable) -> Unit, onSuccess: (List<File>) -> Unit) {
        onStart()
        executor.execute {
            try {
                val results = files.map { compress(it) }
                main.post { onSuccess(results) }
            } catch (e: Throwable) {
                main.post { onError(e) }
            }
        }
    }

    private fun compress(source: File): File {
        require(source.isFile) { "no such image: ${source.path}" }
        val maxSide = maxOf(2048 / level, 512)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val decoded = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not an image: ${source.path}")
        val longer = maxOf(decoded.width, decoded.height)
        val bitmap = if (longer > maxSide) {
            val scale = maxSide.toFloat() / longer
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt().coerceAtLeast(1),
                (decoded.height * scale).toInt().coerceAtLeast(1), true)
        } else decoded
        val dir = File(context.cacheDir, "compress").apply { mkdirs() }
        val out = File(dir, "c_${System.nanoTime()}_${source.nameWithoutExtension}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100 - level * 5, it) }
        return out
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
        private val main = Handler(Looper.getMainLooper())

        @JvmStatic
        fun with(context: Context, path: String?): ImageCompressor = with(context, File(path ?: ""))

        @JvmStatic
        fun with(context: Context, file: File): ImageCompressor = ImageCompressor(context, listOf(file))

        @JvmStatic
        fun with(context: Context, files: List<File>): ImageCompressor = ImageCompressor(context, files.toList())
    }
}
