/*
 * Tests CropActivity and its CropView. A nine-grid crop of a picture with nine coloured cells must
 * save nine files whose centres keep each cell's colour. Edge drags must stay inside the image and
 * clear of the opposite edge. A launch with no picture must fail on save with a toast rather than
 * crash. The open helper grants storage, starts the screen with crop_type and the path, and waits
 * until CropView has decoded its sourceBitmap.
 */
package com.app.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class CropTest {

    private fun open(cropType: Int, photo: String = PhotoTestSupport.photo()): CropActivity {
        PhotoTestSupport.grantStorage()
        val intent = Intent(context, CropActivity::class.java).putExtra("crop_type", cropType)
            .putExtra("imageUri", photo)
        val crop = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        PhotoTestSupport.waitFor { crop.findViewById<CropView>(R.id.crop_view)!!.sourceBitmap != null }
        return crop
    }

    /**
     * Sends a down at (x, y) and a single move to (toX, toY), with no up. Each check therefore
     * sees the effect of that one move step.
     */
    private fun CropView.drag(x: Int, y: Int, toX: Int, toY: Int) {
        val t = SystemClock.uptimeMillis()
        onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX.toFloat(), toY.toFloat(), 0))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun nineGridSavesNinePiecesAndCloses() {
        // a 300x300 picture of nine cells, each of its own colour
        val colours = IntArray(9) { Color.rgb(it * 30, 240 - it * 30, if (it % 2 == 0) 40 else 220) }
        val grid = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // Cell i sits in column i % 3 and row i / 3. For example, cell 5 covers x 200 to 300 and y
        // 100 to 200.
        for (i in 0 until 9) Canvas(grid).drawRect(i % 3 * 100f, i / 3 * 100f, i % 3 * 100f + 100, i / 3 * 100f + 100, Paint().apply { color = colours[i] })
        // JPEG at quality 95 shifts colours slightly, which the tolerance of 30 below absorbs.
        val photo = File(context.cacheDir, "grid.jpg").apply { outputStream().use { grid.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
        val crop = open(9, photo.path)
        crop.findViewById<View>(R.id.iv_button_save)!!.performClick()
        assertEquals("裁剪完成", ShadowToast.getTextOfLatestToast())
        assertTrue(crop.isFinishing)
        val pieces = PhotoTestSupport.scanned()
        assertEquals(9, pieces.distinct().size)
        // Piece i is compared with colours[i], so the scanned files must come in cell order, row
        // by row.
        pieces.forEachIndexed { i, file ->
            val piece = BitmapFactory.decodeFile(file.path)
            val c = piece.getPixel(piece.width / 2, piece.height / 2)
            // Sums the absolute red, green and blue differences between the piece's centre pixel
            // and its cell colour, and requires the total to be under 30.
            assertTrue("cell $i", abs(Color.red(c) - Color.red(colours[i])) + abs(Color.green(c) - Color.green(colours[i])) +
                abs(Color.blue(c) - Color.blue(colours[i])) < 30)
        }
    }

    @Test
    fun edgesMoveInsideTheImageOnly() {
        val view = open(1).findViewById<CropView>(R.id.crop_view)!!
        // Grabbing the middle of the top edge targets the top handle alone.
        val midX = (view.cropLeft + view.cropRight) / 2
        val top = view.cropTop
        view.drag(midX, top, midX, top + 30)
        // cropTop follows the drag exactly: moving 30 px down gives top + 30.
        assertEquals(top + 30, view.cropTop)
        // past the bottom edge (less than a handle away): ignored
        view.drag(midX, view.cropTop, midX, view.cropBottom)
        assertEquals(top + 30, view.cropTop)
        // above the image: ignored
        view.drag(midX, view.cropTop, midX, view.imageTop - 5)
        assertEquals(top + 30, view.cropTop)
        val piece = view.getCropBitmap()
        // The cut bitmap's height equals the crop box height in view pixels.
        assertEquals(view.cropBottom - view.cropTop, piece.height)
        val nine = view.getCrop9Bitmap()
        assertEquals(9, nine.size)
        // Each of the nine pieces is a third of the box width, using integer division.
        assertEquals((view.cropRight - view.cropLeft) / 3, nine[8].width)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aMissingPictureFailsOnSaveInsteadOfCrashing() {
        val crop = Robolectric.buildActivity(CropActivity::class.java, Intent(context, CropActivity::class.java)).setup().get()
        // Lets anything posted during start-up run first, so the save sees that no picture was
        // loaded.
        shadowOf(Looper.getMainLooper()).idle()
        crop.findViewById<View>(R.id.iv_button_save)!!.performClick()
        assertEquals("裁剪失败了", ShadowToast.getTextOfLatestToast())
    }
}
