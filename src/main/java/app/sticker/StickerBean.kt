package app.sticker

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

/**
 * Holds one sticker's bounds, rotation in degrees, centre and image.
 */
data class StickerBean(
    var rectF: RectF? = null,
    var rotateDst: Rect? = null,
    var deleteDst: Rect? = null,

    //旋转角度
    var degrees: Int = 0,
    //各个点的坐标
    var centerX: Int = 0,
    var centerY: Int = 0,
    var bitmap: Bitmap? = null,
    var resId: Int? = null,
    var select: Boolean? = false

) {
    /** The rotate handle's rect; the view sets it under this name. */
    fun setCurrentRect(rect: Rect?) {
        rotateDst = rect
    }
}
