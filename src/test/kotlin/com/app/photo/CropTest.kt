package com.app.photo

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.alsarel.fkkdle.vbfnui.coprds.CropActivity
import com.alsarel.fkkdle.vbfnui.coprds.CropView
import com.app.photo.PhotoTestSupport.context
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CropTest {

    private fun open(cropType: Int): CropActivity {
        PhotoTestSupport.grantStorage()
        val intent = Intent(context, CropActivity::class.java).putExtra("crop_type", cropType)
            .putExtra("imageUri", PhotoTestSupport.photo())
        val crop = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        PhotoTestSupport.waitFor { crop.findViewById<CropView>(R.id.crop_view)!!.sourceBitmap != null }
        return crop
    }

    private fun CropView.drag(x: Int, y: Int, toX: Int, toY: Int) {
        val t = SystemClock.uptimeMillis()
        onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX.toFloat(), toY.toFloat(), 0))
    }

    @Test
    fun nineGridSavesNinePiecesAndCloses() {
        val crop = open(9)
        crop.findViewById<View>(R.id.iv_button_save)!!.performClick()
        assertEquals("裁剪完成", ShadowToast.getTextOfLatestToast())
        assertTrue(crop.isFinishing)
    }

    @Test
    fun edgesMoveInsideTheImageOnly() {
        val view = open(1).findViewById<CropView>(R.id.crop_view)!!
        val midX = (view.cropLeft + view.cropRight) / 2
        val top = view.cropTop
        view.drag(midX, top, midX, top + 30)
        assertEquals(top + 30, view.cropTop)
        // past the bottom edge (less than a handle away): ignored
        view.drag(midX, view.cropTop, midX, view.cropBottom)
        assertEquals(top + 30, view.cropTop)
        // above the image: ignored
        view.drag(midX, view.cropTop, midX, view.imageTop - 5)
        assertEquals(top + 30, view.cropTop)
        val piece = view.getCropBitmap()
        assertEquals(view.cropBottom - view.cropTop, piece.height)
        val nine = view.getCrop9Bitmap()
        assertEquals(9, nine.size)
        assertEquals((view.cropRight - view.cropLeft) / 3, nine[8].width)
    }
}
