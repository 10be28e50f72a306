// Stand-in for CameraX's androidx.camera.view.PreviewView: shows the simulated camera's frames.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val redraw: () -> Unit = { invalidate() }

    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.BLACK)
    }

    var controller: CameraController? = null
        set(value) {
            field?.listeners?.remove(redraw)
            field = value
            value?.listeners?.add(redraw)
            invalidate()
        }

    /** The current preview frame at the view's size, or null while no camera streams. */
    val bitmap: Bitmap?
        get() {
            val c = controller ?: return null
            if (!c.isStreaming() || width <= 0 || height <= 0) return null
            // Each read draws a new simulated frame and advances the controller's frame counter,
            // whereas CameraX's getBitmap copies what the preview already shows.
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            c.drawFrame(Canvas(bmp), width, height)
            return bmp
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val c = controller ?: return
        if (c.isStreaming()) c.drawFrame(canvas, width, height)
    }
}
