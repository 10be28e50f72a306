/*
 * Robolectric tests of HomeCameraFragment hosted in MainActivity: shutter, lens switch,
 * aspect-ratio cycle, burst mode, watermark cards, jigsaw grid, and the buttons that open other
 * screens. start() grants CAMERA and registers PuzzleFromAlbumTest.Media as the "media" provider
 * before building the host. Album saves therefore land in that provider's shared saved list,
 * backed by files in cacheDir. Saves are counted through the shadow resolver's insertStatements,
 * and the newest one is read back through albumPhoto. tap clicks and then idles the main looper,
 * so posted work has run before each assertion. Tests that need timed work advance the clock with
 * idleFor.
 */
package com.bramerel.editor.ui.process

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.amap.api.location.AMapLocationClient
import com.app.camera.ui.MainActivity
import androidx.recyclerview.widget.RecyclerView
import com.dh.camera.memorizing.R
import com.syderia.picker.dialog.WatermarkDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeCameraFragmentTest {

    private fun start(): HomeCameraFragment {
        // Granted before the activity exists, so the fragment can open the camera while setup()
        // runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Registered before setup, so any save made by the fragment goes to this provider.
        Robolectric.setupContentProvider(PuzzleFromAlbumTest.Media::class.java, "media")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs posted work so the fragment is attached. single() throws unless there is exactly
        // one HomeCameraFragment.
        idle()
        return main.supportFragmentManager.fragments.single { it is HomeCameraFragment } as HomeCameraFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Number of inserts made through the resolver, which is the number of pictures saved.
     */
    private fun saved() = shadowOf(RuntimeEnvironment.getApplication().contentResolver).insertStatements.size

    /** The last picture saved to the album, read back from the image store. */
    private fun albumPhoto() = RuntimeEnvironment.getApplication().contentResolver
        .openInputStream(PuzzleFromAlbumTest.saved.last())!!.use { BitmapFactory.decodeStream(it) }

    /**
     * requireView() throws if the fragment has no view yet, so this only works after start().
     */
    private fun <T : View> HomeCameraFragment.v(id: Int): T = requireView().findViewById(id)

    private fun HomeCameraFragment.tap(id: Int) {
        v<View>(id).performClick()
        // Idling after each click lets handlers posted by the click run before the caller asserts.
        idle()
    }

    @Test
    fun takePhotoSavesToAlbumThenClosesCamera() {
        val f = start()
        f.tap(R.id.home_camera_take)
        // One second of clock time lets the save finish before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        assertEquals(1, saved())
        val photo = albumPhoto()
        // The saved photo has exactly the preview's width and height.
        assertEquals(f.getPreviewSize().width to f.getPreviewSize().height, photo.width to photo.height)
        assertEquals(View.VISIBLE, f.v<View>(R.id.home_camera_preview_full).visibility)
        // After the shot, the still photo covers the screen and the camera preview has no frame.
        assertNull(f.v<PreviewView>(R.id.home_camera_previewView).bitmap)
        // Tapping the photo dismisses it and opens the camera again.
        f.tap(R.id.home_camera_preview_full)
        assertEquals(View.GONE, f.v<View>(R.id.home_camera_preview_full).visibility)
        // Reopening the camera gives a preview frame whose width is getPreviewWidth().
        assertEquals(f.getPreviewWidth(), f.v<PreviewView>(R.id.home_camera_previewView).bitmap!!.width)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun switchCameraShowsTheOtherLens() {
        val f = start()
        // Samples pixel (1, 1) of the current lens's frame.
        val back = f.v<PreviewView>(R.id.home_camera_previewView).bitmap!!.getPixel(1, 1)
        f.tap(R.id.home_camera_switch)
        assertNotEquals(back, f.v<PreviewView>(R.id.home_camera_previewView).bitmap!!.getPixel(1, 1))
    }

    @Test
    fun ratioCyclesFourToThreeSquareSixteenToNineFull() {
        val f = start()
        val w = f.getPreviewWidth()
        // Four taps, recording the preview height after each one.
        val heights = (1..4).map {
            f.tap(R.id.home_camera_image_proportion)
            f.getPreviewSize().height
        }
        // Starting from 4:3, the taps give square, then 16:9, then full, then 4:3 again. With w =
        // 1080 the expected list is 1080, 1920, getMaxPreviewHeight(), 1440.
        assertEquals(listOf(w, (16f / 9f * w).toInt(), f.getMaxPreviewHeight(), (4f / 3f * w).toInt()), heights)
        // The preview box's layout height follows the last size chosen.
        assertEquals(heights[3], f.v<View>(R.id.home_camera_preview_box).layoutParams.height)
    }

    @Test
    fun burstCyclesOneFiveTen() {
        val f = start()
        val tip = f.v<TextView>(R.id.home_camera_tip_continuous_model)
        // The first tap selects 5 shots and hides the watermark button.
        f.tap(R.id.home_camera_image_continuous)
        assertEquals("5张连拍模式", tip.text.toString())
        assertEquals(View.GONE, f.v<View>(R.id.ll_shuiyin).visibility)
        f.tap(R.id.home_camera_image_continuous)
        assertEquals("10张连拍模式", tip.text.toString())
        f.tap(R.id.home_camera_image_continuous)
        // A third tap returns to single shots: the tip is empty and the watermark button shows
        // again.
        assertEquals("", tip.text.toString())
        assertEquals(View.VISIBLE, f.v<View>(R.id.ll_shuiyin).visibility)
    }

    @Test
    fun burstTakesFivePicturesOneASecond() {
        val f = start()
        f.tap(R.id.home_camera_image_continuous)
        f.tap(R.id.home_camera_take)
        // After 2.1 seconds two pictures are saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(2, saved())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Four more seconds bring the total to five, and it stays there.
        assertEquals(5, saved())
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    /** Opens the watermark dialog and lays out its list of cards. */
    private fun HomeCameraFragment.watermarks(): RecyclerView {
        tap(R.id.ll_shuiyin)
        val list = (ShadowDialog.getLatestDialog() as WatermarkDialog).findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        return list
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun watermarkDraggedDownStaysThereAndInThePhoto() {
        val f = start()
        // Selecting the first card places the watermark on the preview.
        f.watermarks().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val mark = f.v<View>(R.id.home_camera_mark)
        // Builds a touch event stamped with the current uptime, delivers it to the mark, then
        // idles.
        fun touch(action: Int, x: Float, y: Float) {
            val t = SystemClock.uptimeMillis()
            mark.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
            idle()
        }
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        // An overshooting move pins the mark to the bottom-right: left = width - mark.width, top =
        // height - mark.height.
        touch(MotionEvent.ACTION_MOVE, 100000f, 100000f)
        val size: Size = f.getPreviewSize()
        assertEquals(size.width - mark.width to size.height - mark.height, mark.left to mark.top)
        // An overshooting move the other way pins it at (0, 0).
        touch(MotionEvent.ACTION_MOVE, -100000f, -100000f)
        assertEquals(0 to 0, mark.left to mark.top)
        // This y is 200 more than the previous move (-99800 - (-100000)), so top becomes 200 while
        // left stays clamped at 0.
        touch(MotionEvent.ACTION_MOVE, -100000f, -99800f)
        assertEquals(0 to 200, mark.left to mark.top)
        f.tap(R.id.home_camera_take)
        // In the photo, the card's box (#CC1E88E5; 3px in, inside its padding) lies over the frame seen beside the card.
        val x = (mark as ViewGroup).getChildAt(0).let { card -> card.left + (card as ViewGroup).getChildAt(1).left + 3 }
        val photo = albumPhoto()
        // The frame colour at the same row, from column 1 of the photo.
        val under = photo.getPixel(1, 200 + x)
        // Expected blend per channel: (box × 0xCC + under × 0x33) / 255, i.e. the box at 0xCC
        // alpha over the frame. For example, red 0x1E over 0 gives 30 × 204 / 255 = 24.
        val card = listOf(16, 8, 0).sumOf { ((0x1E88E5 shr it and 0xFF) * 0xCC + (under shr it and 0xFF) * 0x33) / 255 shl it }
        // near() accepts a difference below 12 per channel, which covers JPEG rounding.
        assertTrue(PuzzleFromAlbumTest.near(photo.getPixel(x, 200 + x), card))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun everyWatermarkCardShowsItsOwnLines() {
        val app = RuntimeEnvironment.getApplication()
        // Fine location, an enabled GPS provider and a simulated fix feed the location line.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.3; longitude = 114.2 })
        // The geocoder from AMapLocationClient.geocoder is given one address, whose featureName
        // the label should end up showing.
        shadowOf(AMapLocationClient.geocoder(app)).setFromLocation(listOf(Address(Locale.CHINA).apply { locality = "深圳市"; featureName = "科技园"; postalCode = "518000" }))
        val f = start()
        // ll_weizhi turns on the location line.
        f.tap(R.id.ll_weizhi)
        val label = f.v<TextView>(R.id.home_camera_location_text)
        // Polls up to 200 times at 10 ms intervals for the geocoded label. It does not fail on its
        // own if the label never matches.
        repeat(200) { if (label.text.toString() != "科技园") { Thread.sleep(10); idle() } }
        val list = f.watermarks()
        val mark = f.v<ViewGroup>(R.id.home_camera_mark)
        // One title per card, in list order.
        val titles = (ShadowDialog.getLatestDialog() as WatermarkDialog).items.map { it.title }
        // The time line shows whole (no ellipsis) on the picker's card and on the preview.
        fun whole(card: View) = card.findViewById<TextView>(R.id.tv_location_time).layout.let { l -> (0 until l.lineCount).none { l.getEllipsisCount(it) > 0 } }
        for (i in titles.indices) {
            // The list is laid out again before each card, so the holder for position i exists.
            list.layout(0, 0, 1000, 3000)
            val item = list.findViewHolderForAdapterPosition(i)!!.itemView
            assertTrue("card ${i + 1}: time cut in the picker", whole(item))
            item.performClick()
            idle()
            assertTrue("card ${i + 1}: time cut on the preview", whole(mark))
            // Box rows are the TextViews of the second child of the mark's first child. The first
            // row must match the card's title.
            val box = (mark.getChildAt(0) as ViewGroup).getChildAt(1) as ViewGroup
            val lines = (0 until box.childCount).map { (box.getChildAt(it) as TextView).text.toString() }
            assertEquals(titles[i], lines[0])
            assertTrue("card ${i + 1}: $lines", lines.none { it.isEmpty() })
            assertTrue("card ${i + 1} is as tall as the preview", mark.height < f.getPreviewSize().height)
        }
        (ShadowDialog.getLatestDialog() as WatermarkDialog).findViewById<ImageView>(R.id.iv_off)!!.performClick()
        // iv_off removes every view from the mark.
        assertEquals(0, mark.childCount)
    }

    @Test
    fun jigsawFillsCellsInOrderThenSavesTheGrid() {
        val f = start()
        // Jigsaw mode shows the layout chooser and starts with getPendingState() at 1.
        f.tap(R.id.home_camera_image_jigsaw)
        assertEquals(View.VISIBLE, f.v<View>(R.id.home_camera_image_palaces).visibility)
        assertEquals(1, f.getPendingState())
        f.tap(R.id.home_camera_take)
        val cell1 = f.getOverlayView()!!.findViewById<View>(R.id.overlay_1)
        val cell2 = f.getOverlayView()!!.findViewById<View>(R.id.overlay_2)
        // After one shot only the first cell holds a picture, and the state moves to 2.
        assertTrue(cell1.background is BitmapDrawable)
        assertTrue(cell2.background !is BitmapDrawable)
        assertEquals(2, f.getPendingState())
        f.tap(R.id.home_camera_take)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The second shot fills the grid, and the whole grid is saved as a single insert.
        assertEquals(1, saved())
        assertEquals(View.VISIBLE, f.v<View>(R.id.home_camera_preview_full).visibility)
        f.tap(R.id.home_camera_jigsaw_return)
        // Leaving jigsaw mode removes the overlay.
        assertNull(f.getOverlayView())
    }

    @Test
    fun palacesPicksTheJigsawLayout() {
        val f = start()
        f.tap(R.id.home_camera_image_jigsaw)
        f.tap(R.id.home_camera_image_palaces)
        // The palaces button opens a popup of layouts. option6 gives an overlay that contains
        // overlay_6.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<CheckedTextView>(R.id.option6).performClick()
        idle()
        assertTrue(f.getOverlayView()!!.findViewById<View>(R.id.overlay_6) != null)
    }

    @Test
    fun aboutButtonOpensAbout() {
        val f = start()
        f.tap(R.id.home_camera_about)
        val next = shadowOf(f.requireActivity()).nextStartedActivity
        // The about button starts AboutActivity from the host activity.
        assertEquals(com.app.core.ui.feedback.AboutActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun croppingAndEffectsOpenThePhotoScreens() {
        val f = start()
        f.tap(R.id.home_camera_image_Cropping)
        // Before any shot, cropping only shows a toast.
        assertEquals("请先拍一张照片", ShadowToast.getTextOfLatestToast())
        f.tap(R.id.home_camera_image_special_effects)
        val showcase = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(com.app.photo.ui.feature.picture.FunctionalDisplayActivity::class.java.name, showcase.component!!.className)
        // Without a photo, effects open the showcase with type 1.
        assertEquals(1, showcase.getIntExtra("type", 0))
        f.tap(R.id.home_camera_take)
        f.tap(R.id.home_camera_image_Cropping)
        val crop = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(com.alsarel.fkkdle.vbfnui.coprds.CropActivity::class.java.name, crop.component!!.className)
        assertEquals(1, crop.getIntExtra("crop_type", 0))
        // After a shot, cropping passes crop_type 1 and the path of a file that exists.
        assertTrue(java.io.File(crop.getStringExtra("imageUri")!!).exists())
        f.tap(R.id.home_camera_image_special_effects)
        val effects = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(ImageProcessActivity::class.java.name, effects.component!!.className)
        // With a photo, effects go straight to ImageProcessActivity with type 2.
        assertEquals(2, effects.getIntExtra("type", 0))
    }
}
