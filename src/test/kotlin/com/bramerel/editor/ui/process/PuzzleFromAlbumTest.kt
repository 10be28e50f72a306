/*
 * Robolectric tests of the album puzzle: the camera tab's album button opens
 * PictureChooseActivity, the picked pictures go to PuzzleSaveActivity, and that screen stitches
 * them and inserts the result into the image store. The nested Media provider serves the
 * companion's paths as rows and records each inserted Uri in saved. Each row is backed by a
 * "row<n>" file in cacheDir, so a saved picture can be read back. Unwritable inserts the same way
 * but cannot open a row. HomeCameraFragmentTest registers Media too and reads the same companion
 * lists, which each test here clears before relying on.
 */
package com.bramerel.editor.ui.process

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.TextView
import com.app.camera.ui.MainActivity
import androidx.recyclerview.widget.RecyclerView
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PuzzleFromAlbumTest {

    /** The device's image store: the pictures of [paths]; an insert adds a row whose picture is a file. */
    open class Media : ContentProvider() {
        /**
         * Returning true tells the framework the provider started.
         */
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            // The only column is _data, one row per path in list order.
            val c = MatrixCursor(arrayOf("_data"))
            paths.forEach { c.addRow(arrayOf(it)) }
            return c
        }
        override fun getType(uri: Uri): String? = null
        /**
         * The new Uri is the table Uri plus saved.size + 1, so the first insert gets /1 and the
         * second /2. The values passed in are not stored.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, "${saved.size + 1}").also { saved.add(it) }
        /**
         * Maps a row to its file in cacheDir. parseMode turns mode strings such as "w" into flags,
         * and "w" creates the file when it is missing.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, "row${uri.lastPathSegment}"), ParcelFileDescriptor.parseMode(mode))
        /**
         * Removes a row from saved and reports 1 or 0 rows deleted.
         */
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = if (saved.remove(uri)) 1 else 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /** An image store whose rows cannot be written. */
    class Unwritable : Media() {
        /**
         * The insert still succeeds, but writing the picture fails with FileNotFoundException.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = throw java.io.FileNotFoundException()
    }

    companion object {
        /**
         * Album rows served by query.
         */
        val paths = mutableListOf<String>()
        /**
         * Inserted row Uris, oldest first.
         */
        val saved = mutableListOf<Uri>()

        /** Colour [c] is [rgb] give or take JPEG's rounding. */
        fun near(c: Int, rgb: Int) = listOf(16, 8, 0).all { Math.abs((c shr it and 0xFF) - (rgb shr it and 0xFF)) < 12 }
    }

    /**
     * Advances the main looper by d, or just runs what is due when d is zero.
     */
    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

    /**
     * Tries up to 300 times with 10 ms sleeps and returns quietly when time runs out. The
     * assertions after it report any failure.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(300) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun albumPuzzleStitchesTwoPicturesIntoTheAlbum() {
        val app = RuntimeEnvironment.getApplication()
        paths.clear()
        // Three solid 60x40 PNGs, written as p0, p1 and p2.
        listOf(0xFFE53935.toInt(), 0xFF43A047.toInt(), 0xFF1E88E5.toInt()).forEachIndexed { i, color ->
            val f = File(app.filesDir, "p$i.png")
            val b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            FileOutputStream(f).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
            paths.add(f.absolutePath)
        }
        Robolectric.setupContentProvider(Media::class.java, "media")
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        // Storage permission plus the external dir let the save path write to storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)

        // The album button of the camera tab opens the picture chooser.
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tab = host.supportFragmentManager.fragments.single { it is HomeCameraFragment } as HomeCameraFragment
        tab.requireView().findViewById<View>(R.id.home_camera_album).performClick()
        // The album button starts the chooser rather than a system picker.
        val toChooser = shadowOf(host).nextStartedActivity
        assertEquals(PictureChooseActivity::class.java.name, toChooser.component!!.className)

        val chooserRun = Robolectric.buildActivity(PictureChooseActivity::class.java, toChooser).setup()
        val chooser = chooserRun.get()
        idle()
        val list = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        list.measure(0, 0)
        // Laying the list out creates view holders for the positions used below.
        list.layout(0, 0, 1000, 2000)
        assertEquals(3, list.adapter!!.itemCount)
        // The grid shows the newest first: position 1 is p1 (green), position 0 is p2 (blue).
        for (i in listOf(1, 0)) {
            // Checks position 1 first and then position 0, so the pick order is p1 then p2.
            list.findViewHolderForAdapterPosition(i)!!.itemView
                .findViewById<View>(R.id.image_multi_layout_cb).performClick()
        }
        assertEquals("2", chooser.findViewById<TextView>(R.id.choose_picture_selected_quantity).text.toString())
        // Both picks also appear in the checked strip's adapter.
        assertEquals(2, chooser.checkedAdapter.itemCount)
        chooserRun.pause().stop().restart().start().resume() // away and back: the rescan keeps both checked
        idle()
        // Data order is newest first (p2, p1, p0), so the first two rows are checked.
        assertEquals(listOf(true, true, false), chooser.adapter!!.data.map { it.isChecked })

        chooser.findViewById<View>(R.id.choose_picture_start_puzzle).performClick()
        // Two seconds of clock time let the chooser prepare the puzzle before it starts the save
        // screen.
        idle(Duration.ofSeconds(2))
        val toSave = shadowOf(chooser).nextStartedActivity
        assertEquals(PuzzleSaveActivity::class.java.name, toSave.component!!.className)
        // The list follows pick order: p1, then p2.
        assertEquals(listOf(paths[1], paths[2]), toSave.getStringArrayListExtra("imageUriList"))

        val save = Robolectric.buildActivity(PuzzleSaveActivity::class.java, toSave).setup().get()
        save.findViewById<View>(R.id.puzzle_save).performClick()
        waitFor { save.isFinishing }
        assertTrue(save.isFinishing)
        // The save screen reports RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(save).resultCode)
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        // The stitched result is saved as exactly one insert.
        assertEquals(1, shadowOf(app.contentResolver).insertStatements.size)
        // The stitched picture: both at the first one's width, stacked in pick order.
        val out = app.contentResolver.openInputStream(saved.last())!!.use { BitmapFactory.decodeStream(it) }
        // The width comes from the first picture (60), and the heights add: 40 + 40 = 80.
        assertEquals(60 to 80, out.width to out.height)
        // The top half is p1's green and the bottom half p2's blue.
        assertTrue(near(out.getPixel(30, 20), 0x43A047) && near(out.getPixel(30, 60), 0x1E88E5))
    }

    @Test
    fun aSaveTheAlbumRefusesIsReportedAndLeavesNoRow() {
        val app = RuntimeEnvironment.getApplication()
        val f = File(app.filesDir, "p.png")
        // A blank 60x40 PNG is enough, since the write fails before its pixels matter.
        FileOutputStream(f).use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Cleared so the emptiness check sees only this test's insert.
        saved.clear()
        Robolectric.setupContentProvider(Unwritable::class.java, "media")
        val save = Robolectric.buildActivity(PuzzleSaveActivity::class.java, Intent(app, PuzzleSaveActivity::class.java)
            .putStringArrayListExtra("imageUriList", arrayListOf(f.path))).setup().get()
        save.findViewById<View>(R.id.puzzle_save).performClick()
        // Waits for any toast, because the failure is reported from asynchronous work.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片过大，请重新选择图片", ShadowToast.getTextOfLatestToast())
        // The screen stays open, and the inserted row was deleted again after the write failed.
        assertTrue(!save.isFinishing && saved.isEmpty())
    }
}
