package common.library.base.util.puzzle

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri

/**
 * Stitches pictures into one long picture: each is scaled to the width of the first and they are
 * stacked top to bottom in list order. Runs on the calling thread.
 */
object Callback {
    fun compose(activity: Activity, uris: ArrayList<Uri>, result: PermissionDialogBuilder) {
        val bitmaps = uris.mapNotNull { uri ->
            activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
        if (bitmaps.isEmpty() || bitmaps.size != uris.size) {
            result.onResult(null)
            return
        }
        val width = bitmaps[0].width
        val heights = bitmaps.map { it.height * width / it.width }
        val out = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.WHITE)
        var top = 0
        bitmaps.forEachIndexed { i, b ->
            canvas.drawBitmap(b, null, Rect(0, top, width, top + heights[i]), null)
            top += heights[i]
            b.recycle()
        }
        result.onResult(out)
    }
}
