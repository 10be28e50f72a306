// Stand-in for CameraX's androidx.camera.view.CameraController / LifecycleCameraController: the camera
// device is simulated; each frame is a picture drawn for the selected lens at the preview's size.
package androidx.camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import androidx.camera.core.CameraSelector
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

abstract class CameraController internal constructor(protected val context: Context) {

    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        set(value) {
            field = value
            frameNumber = 0
            listeners.forEach { it() }
        }

    internal val listeners = mutableListOf<() -> Unit>()
    internal var frameNumber = 0

    /** True while the simulated camera is streaming frames. */
    internal abstract fun isStreaming(): Boolean

    /** Draws the current frame of the simulated camera into [canvas] of [width] x [height]. */
    internal fun drawFrame(canvas: Canvas, width: Int, height: Int) {
        val back = cameraSelector.lensFacing == CameraSelector.LENS_FACING_BACK
        val top = if (back) Color.rgb(0x4A, 0x90, 0xE2) else Color.rgb(0xF5, 0xA6, 0x23)
        val bottom = if (back) Color.rgb(0x2E, 0x7D, 0x32) else Color.rgb(0x8E, 0x24, 0xAA)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), top, bottom, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.shader = null
        paint.color = Color.WHITE
        // A sun that moves with each frame, so two captures of one lens differ.
        val r = width / 10f
        canvas.drawCircle(r + (frameNumber * r / 2) % (width - 2 * r).coerceAtLeast(1f), r * 2, r, paint)
        frameNumber++
    }
}

class LifecycleCameraController(context: Context) : CameraController(context) {
    private var owner: LifecycleOwner? = null

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        owner = lifecycleOwner
        listeners.forEach { it() }
    }

    fun unbind() {
        owner = null
        listeners.forEach { it() }
    }

    override fun isStreaming(): Boolean {
        val o = owner ?: return false
        return o.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
    }
}
