package common.library.base.util

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

/** Tells the media store about a file just written, so the gallery shows it. */
object MediaScanner {
    fun scan(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
