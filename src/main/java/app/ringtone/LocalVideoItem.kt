/*
 * Holds a local video's id, duration and content Uri, each mutable with a default.
 */
package app.ringtone

import android.net.Uri

data class LocalVideoItem(
    var id: Long = 0,
    var duration: Int = 0,
    var contentUri: Uri? = null
) {
    override fun toString(): String =
        "SPLAEZXM(id=$id, duration=$duration, contentUri=$contentUri)"
}
