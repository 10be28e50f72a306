package app.location.client.core

import android.util.Base64
import java.io.File

/**
 * Turns an image given as a file path or as Base64 text into something Glide loads.
 */
object ImageConverter {

    @JvmStatic
    fun convert(image: String?): Any? {
        if (image.isNullOrEmpty()) return null
        if (File(image).isFile) return File(image)
        return try {
            Base64.decode(image, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            image
        }
    }
}
