package app.util

import android.util.Base64

/**
 * Base64 text for the image services: one line, no wrapping.
 */
object Base64Codec {

    /**
     * A null array encodes as the empty string instead of throwing.
     */
    @JvmStatic
    fun encode(bytes: ByteArray?): String = Base64.encodeToString(bytes ?: ByteArray(0), Base64.NO_WRAP)

    @JvmStatic
    fun decode(text: String?): ByteArray = Base64.decode(text, Base64.DEFAULT)
}
