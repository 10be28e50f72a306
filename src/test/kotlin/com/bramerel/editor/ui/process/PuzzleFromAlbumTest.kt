package com.bramerel.editor.ui.process

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PuzzleFromAlbumTest {

    /** The device's image store: three pictures on disk. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            val c = MatrixCursor(arrayOf("_data"))
            paths.forEach { c.addRow(arrayOf(it)) }
            return c
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    companion object {
        val paths = mutableListOf<String>()
    }

    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

    private fun waitFor(done: () -> Boolean) {
        repeat(300) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun albumPuzzleStitchesTwoPicturesIntoTheAlbum() {
        val app = RuntimeEnvironment.getApplication()
        paths.clear()
        listOf(0xFFE53935.toInt(), 0xFF43A047.toInt(), 0xFF1E88E5.toInt()).forEachIndexed { i, color ->
            val f = File(app.filesDir, "p$i.png")
            val b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            FileOutputStream(f).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
            paths.add(f.absolutePath)
        }
        Robolectric.setupContentProvider(Media::class.java, "media")
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)

        // The album button of the camera tab opens the picture chooser.
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tab = host.supportFragmentManager.fragments.single { it is HomeCameraFragment } as HomeCameraFragment
        tab.requireView().findViewById<View>(R.id.home_camera_album).performClick()
        val toChooser = shadowOf(host).nextStartedActivity
        assertEquals(PictureChooseActivity::class.java.name, toChooser.component!!.className)

        val chooser = Robolectric.buildActivity(PictureChooseActivity::class.java, toChooser).setup().get()
        idle()
        val list = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(3, list.adapter!!.itemCount)
        for (i in 0..1) {
            list.findViewHolderForAdapterPosition(i)!!.itemView
                .findViewById<View>(R.id.image_multi_layout_cb).performClick()
        }
        assertEquals("2", chooser.findViewById<TextView>(R.id.choose_picture_selected_quantity).text.toString())
        assertEquals(2, chooser.checkedAdapter.itemCount)

        chooser.findViewById<View>(R.id.choose_picture_start_puzzle).performClick()
        idle(Duration.ofSeconds(2))
        val toSave = shadowOf(chooser).nextStartedActivity
        assertEquals(PuzzleSaveActivity::class.java.name, toSave.component!!.className)
        assertEquals(paths.reversed().take(2).toSet(), toSave.getStringArrayListExtra("imageUriList")!!.toSet())

        val save = Robolectric.buildActivity(PuzzleSaveActivity::class.java, toSave).setup().get()
        save.findViewById<View>(R.id.puzzle_save).performClick()
        waitFor { save.isFinishing }
        assertTrue(save.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(save).resultCode)
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, shadowOf(app.contentResolver).insertStatements.size)
    }
}
