package com.app.photo

import android.app.AppOpsManager
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.editor.ui.home.select.PhotoSelectActivity
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.math.abs

/** Test-side helpers of the photo screens: storage access, a one-photo gallery, waiting for work, saved pictures. */
object PhotoTestSupport {

    /**
     * The application is read on every access, so the value follows the fresh application
     * Robolectric builds per test.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Grants "all files access", the storage gate the photo screens pass on API 30+. */
    fun grantStorage() {
        // An external dir is registered so external storage reports as present.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        val ops = context.getSystemService(AppOpsManager::class.java)
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.packageName,
            AppOpsManager.MODE_ALLOWED)
    }

    /** A real JPEG on disk: a 300x200 picture (or the size given) with a coloured square. */
    fun photo(name: String = "p1.jpg", width: Int = 300, height: Int = 200, background: Int = Color.rgb(30, 120, 200)): String {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The yellow square spans 50..150 on both axes and is clipped to the bitmap. At 10x10 the
        // picture is background only.
        Canvas(bitmap).apply { drawColor(background); drawRect(50f, 50f, 150f, 150f, android.graphics.Paint().apply { color = Color.YELLOW }) }
        val file = File(context.cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /** The files the media scan was asked for, oldest first; each lies in the public Pictures folder, which it indexes. */
    fun scanned(): List<File> = shadowOf(context as Application).broadcastIntents
        .filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.map { File(it.data!!.path!!) }
        .onEach { assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), it.parentFile) }

    /** The share (0..1) of pixels that differ plainly (not by JPEG noise) between two pictures, the second scaled to the first. */
    fun difference(a: String, b: String): Double {
        val x = BitmapFactory.decodeFile(a)
        // Scaling the second picture, with filtering, to the first's size lets pictures of
        // different sizes be compared pixel by pixel.
        val y = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(b), x.width, x.height, true)
        var changed = 0
        for (i in 0 until x.width) for (j in 0 until x.height) {
            val p = x.getPixel(i, j)
            val q = y.getPixel(i, j)
            // A pixel counts as changed past 48 summed over three channels, for example 17 on each
            // channel.
            if (abs(Color.red(p) - Color.red(q)) + abs(Color.green(p) - Color.green(q)) + abs(Color.blue(p) - Color.blue(q)) > 48) changed++
        }
        // For example, a 300x200 picture has 60000 pixels, so 0.01 means 600 changed pixels.
        return changed / (x.width * x.height).toDouble()
    }

    /** Serves MediaStore's image table with the given files (column _data); an insert adds a row. */
    fun gallery(vararg paths: String) {
        // Paths live in the companion, so every provider instance, including one created later,
        // serves the same list.
        GalleryProvider.paths = paths.toList()
        // The "media" authority is MediaStore's, so resolver calls on MediaStore URIs reach this
        // provider.
        Robolectric.setupContentProvider(GalleryProvider::class.java, "media")
    }

    /** Picks the first album picture in the picker of feature [type] and confirms: the screen it starts. */
    fun pickFromAlbum(type: Int): Intent {
        val picker = Robolectric.buildActivity(PhotoSelectActivity::class.java,
            Intent(context, PhotoSelectActivity::class.java).putExtra("type", type)).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv)!!
        // The first album picture sits at adapter position 1.
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<View>(R.id.tv_sure)!!.performClick()
        return shadowOf(picker).nextStartedActivity
    }

    /** Runs the main looper until [done] holds (worker threads and the loopback server answer meanwhile). */
    fun waitFor(done: () -> Boolean) {
        // 400 rounds with 25 ms sleeps give about 10 s plus idle time before timing out.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            // The check runs after an idle, so pending main-thread work always runs once, even if
            // the condition already holds.
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    class GalleryProvider : ContentProvider() {
        companion object { var paths: List<String> = emptyList() }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("_data")).apply { paths.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // A null value or a missing _data adds an empty-string row. The id is the new row
            // count: the first insert into an empty gallery gets 1.
            paths = paths + values?.getAsString("_data").orEmpty()
            return ContentUris.withAppendedId(uri, paths.size.toLong())
        }
        /**
         * Delete and update change nothing and report 0 rows.
         */
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}
