package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

/**
 * File and bitmap helpers of the photo screens: a path's file, its bytes, bytes to a bitmap, and
 * saving a bitmap as a JPEG into the public pictures folder, where the media scan indexes it.
 */
object ImageSaver {

    /**
     * A null path becomes File(""), which is not a file, so readers take their empty branch.
     */
    @JvmStatic
    fun getFileByPath(path: String?): File = File(path ?: "")

    /** The file's bytes; an empty array when the path is null or unreadable. */
    @JvmStatic
    fun readFileBytes(path: String?): ByteArray {
        val file = getFileByPath(path)
        return if (file.isFile) file.readBytes() else ByteArray(0)
    }

    @JvmStatic
    fun toBitmap(bytes: ByteArray?): Bitmap? =
        if (bytes == null || bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /** Writes the bitmap to the public Pictures/<time>.jpg and returns the path; a null bitmap throws. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, context: Context): String {
        // Throws IllegalArgumentException before any folder or file is created.
        requireNotNull(bitmap) { "no image to save" }
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        // The last three digits of nanoTime are added to the millisecond time to separate saves in
        // the same millisecond.
        val file = File(dir, "IMG_${System.currentTimeMillis()}_${System.nanoTime() % 1000}.jpg")
        // use closes the stream even when compress throws; JPEG quality is 95 of 100.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.absolutePath
    }
}
