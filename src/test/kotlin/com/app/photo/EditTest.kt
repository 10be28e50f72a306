/*
 * Covers ImageEditActivity in four edit_type modes: 2 for stickers, 1 for typed text, 3 for
 * painting and 4 for watermarks. Each opens on a PhotoTestSupport photo and waits until its view
 * holds a bitmap. The tests check the ten-sticker cap and the hand-off to PhotoEffectActivity.
 * They also check that a watermark changes the saved picture while an empty one does not, and how
 * StickerView's touchMode follows where a touch lands. Further tests cover StickerItem hit tests
 * and its scale floor, paint strokes, and a failed save in modes 1 to 3 when the picture cannot be
 * decoded. Saved files are found through PhotoTestSupport.scanned or the media-scan broadcast.
 */
package com.app.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.editor.ui.crop.ImageEditActivity
import com.app.editor.ui.crop.StickerView
import com.app.editor.ui.crop.RotatableTextView
import app.sticker.InputDialog
import android.widget.EditText
import org.robolectric.shadows.ShadowDialog
import com.app.photo.PhotoTestSupport.context
import com.app.photo.ui.feature.picture.PhotoEffectActivity
import com.dh.camera.memorizing.R
import lasso.editor.geometry.shape.StickerItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.GraphicsMode
import com.app.editor.ui.crop.CropView
import android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
import android.widget.TextView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditTest {

    /**
     * Opens sticker mode and waits until StickerView's imageBitmap is set before returning.
     */
    private fun stickerEditor(): ImageEditActivity {
        val intent = Intent(context, ImageEditActivity::class.java).putExtra("edit_type", 2)
            .putExtra("imageUri", PhotoTestSupport.photo())
        val editor = Robolectric.buildActivity(ImageEditActivity::class.java, intent).setup().get()
        PhotoTestSupport.waitFor { editor.findViewById<StickerView>(R.id.sticker_view)!!.imageBitmap != null }
        return editor
    }

    /**
     * Waits until the sticker list has bound the given position, then taps that item.
     */
    private fun tapSticker(editor: ImageEditActivity, position: Int) {
        val list = editor.findViewById<RecyclerView>(R.id.recycler_view2)!!
        PhotoTestSupport.waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun stickersUpToTenThenSaveGoesToTheResult() {
        val editor = stickerEditor()
        // Eleven taps cycle through positions 0, 1 and 2. The eleventh tap is refused, which
        // leaves ten stickers and shows the cap toast.
        repeat(11) { tapSticker(editor, it % 3) }
        assertEquals(10, editor.findViewById<StickerView>(R.id.sticker_view)!!.stickers.size)
        assertEquals("最多添加10张贴图", ShadowToast.getTextOfLatestToast())

        editor.findViewById<View>(R.id.tv_save)!!.performClick()
        val next = shadowOf(editor).nextStartedActivity
        assertEquals(PhotoEffectActivity::class.java.name, next.component!!.className)
        // Saving a sticker edit passes type 14 on to PhotoEffectActivity. EffectRoutingTest routes
        // that type onward to the picker.
        assertEquals(14, next.getIntExtra("type", 0))
    }

    /** Opens the watermark editor, adds [watermark] (none for null) and saves; returns the saved file. */
    private fun watermarked(watermark: String?): String {
        val editor = editor(4)
        val text = editor.findViewById<RotatableTextView>(R.id.crop_view)!!
        PhotoTestSupport.waitFor { text.cropBitmap != null }
        // Kept so the wait below can spot a new bitmap by identity rather than by content.
        val before = text.cropBitmap
        if (watermark != null) {
            editor.findViewById<View>(R.id.tv_wate_matermark)!!.performClick()
            val input = ShadowDialog.getLatestDialog() as InputDialog
            input.findViewById<EditText>(R.id.tv_content).setText(watermark)
            input.findViewById<View>(R.id.tv_confirm).performClick()
            PhotoTestSupport.waitFor { text.cropBitmap !== before } // reloaded from the watermarked file
        }
        editor.findViewById<View>(R.id.tv_save)!!.performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
        return PhotoTestSupport.scanned().last().path
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun watermarkTextGoesOnThePictureThenSaveCloses() {
        // Each call opens its own editor, so this save without a watermark is the baseline for
        // both comparisons.
        val plain = watermarked(null)
        assertTrue(PhotoTestSupport.difference(plain, watermarked("")) < 0.002) // an empty text adds none
        assertTrue(PhotoTestSupport.difference(plain, watermarked("水印")) > 0.01)
    }

    @Test
    fun touchOnTheHandleRotatesAndOnTheBodyMoves() {
        val view = stickerEditor().findViewById<StickerView>(R.id.sticker_view)!!
        view.addSticker(R.mipmap.sticker_00)
        // Drawing once lays out the new sticker and gives it the rotateDst rectangle that the
        // touch below targets.
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        val handle = view.stickers[0].rotateDst!!
        val t = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, handle.exactCenterX(), handle.exactCenterY(), 0))
        // A down on the rotate handle sets touchMode 1, and a down on the sticker body sets 3.
        assertEquals(1, view.touchMode)
        val cx = view.stickers[0].centerX
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx.toFloat(), view.stickers[0].centerY.toFloat(), 0))
        assertEquals(3, view.touchMode)
        // Three moves of 12 px each to the right of the body centre shift the sticker by 36 px.
        // The handle shifts with it.
        for (step in 1..3) view.onTouchEvent(MotionEvent.obtain(t, t + step * 10L, MotionEvent.ACTION_MOVE, cx + step * 12f, view.stickers[0].centerY.toFloat(), 0))
        assertEquals(cx + 36, view.stickers[0].centerX)
        assertEquals(handle.left + 36, view.stickers[0].rotateDst!!.left)
    }

    @Test
    fun lassoItemHitTests() {
        val item = StickerItem()
        item.stickerBitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
        item.topLeftBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        item.bottomRightBitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        // position is the centre. At scale 1 the 100x50 item spans x 150 to 250 and y 175 to 225.
        // So (240, 220) is inside, and (260, 200) is 10 px past the right edge.
        item.position.set(200, 200)
        item.setScale(1f)
        assertTrue(item.isInside(240f, 220f))
        assertFalse(item.isInside(260f, 200f))
        item.setScale(0.2f) // 20x10 is under the 25px minimum: ignored
        assertEquals(1f, item.scale)
        // the bottom-right handle (40x20) is centred at corner (250, 225) plus half its size: (270, 235)
        assertTrue(item.isNearHandle(270f + 30f, 235f + 30f, StickerItem.RB))
        // 30 px off the handle centre in each direction still counts as near, but 40 px does not.
        assertFalse(item.isNearHandle(270f + 40f, 235f + 40f, StickerItem.RB))
    }

    /**
     * Builds an editor in the given edit_type without waiting for its bitmap. Callers wait on
     * whichever view they use.
     */
    private fun editor(type: Int) = Robolectric.buildActivity(ImageEditActivity::class.java,
        Intent(context, ImageEditActivity::class.java).putExtra("edit_type", type)
            .putExtra("imageUri", PhotoTestSupport.photo())).setup().get()

    @Test
    fun typedTextIsSavedWithThePictureThenCloses() {
        val editor = editor(1)
        val text = editor.findViewById<RotatableTextView>(R.id.crop_view)!!
        PhotoTestSupport.waitFor { text.cropBitmap != null }
        editor.findViewById<EditText>(R.id.et_text_content)!!.setText("你好")
        // iv_sure copies the typed text into the RotatableTextView.
        editor.findViewById<View>(R.id.iv_sure)!!.performClick()
        assertEquals("你好", text.text)
        editor.findViewById<View>(R.id.tv_save)!!.performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
        // The saved file is taken from the last ACTION_MEDIA_SCANNER_SCAN_FILE broadcast, whose
        // data URI carries its path.
        val scan = shadowOf(editor.application).broadcastIntents.last { it.action == ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertTrue(File(scan.data!!.path!!).length() > 0)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun paintStrokeThenEraserThenSaveCloses() {
        val editor = editor(3)
        val paint = editor.findViewById<CropView>(R.id.draw_paint_view)!!
        PhotoTestSupport.waitFor { paint.imageBitmap != null }
        val x = paint.width / 2f
        val y = paint.height / 2f
        val t = SystemClock.uptimeMillis()
        // A 40 px horizontal stroke is sent through the view's full touch dispatch, passing over
        // the centre.
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y, 0))
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20, y, 0))
        paint.draw(Canvas(Bitmap.createBitmap(paint.width, paint.height, Bitmap.Config.ARGB_8888)))
        // The stroke crosses the middle of scratchBitmap, the drawing layer, so its centre pixel
        // is read there.
        val mid = paint.scratchBitmap.getPixel(paint.scratchBitmap.width / 2, paint.scratchBitmap.height / 2)
        assertEquals(0xffffff, mid and 0xffffff) // the white stroke on the drawing layer
        // Alpha is the top byte, so ushr 24 > 0 means the stroke pixel is not transparent.
        assertTrue(mid ushr 24 > 0)

        val eraser = editor.findViewById<TextView>(R.id.tv_eraser)!!
        eraser.performClick()
        // Switching the eraser on changes the button's label to the exit text.
        assertEquals("退出擦除", eraser.text.toString())
        editor.findViewById<View>(R.id.tv_save)!!.performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPictureThatCannotBeDecodedFailsTheSave() {
        // Text, sticker and paint modes are each opened on a path with no file, and save must show
        // the failure toast.
        for (type in 1..3) {
            val editor = Robolectric.buildActivity(ImageEditActivity::class.java, Intent(context, ImageEditActivity::class.java)
                .putExtra("edit_type", type).putExtra("imageUri", File(context.cacheDir, "missing.jpg").path)).setup().get()
            // Lets the failed load finish before save is tapped.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            editor.findViewById<View>(R.id.tv_save)!!.performClick()
            assertEquals("保存失败了", ShadowToast.getTextOfLatestToast())
        }
        // text typed before any picture is loaded
        RotatableTextView(context).apply { setText("你好") }.draw(Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
    }
}
