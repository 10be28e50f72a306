package app.util

import android.net.Uri

/**
 * The file-system path of a path or a file:// URI; null becomes "".
 */
fun String?.toRealPath(): String {
    if (this == null) return ""
    return if (startsWith("file://")) Uri.parse(this).path ?: "" else this
}
