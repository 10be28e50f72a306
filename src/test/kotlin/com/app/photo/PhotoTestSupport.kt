package com.app.photo

import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.Process
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Test-side helpers of the photo screens: storage access, a one-photo gallery, waiting for work. */
object PhotoTestSupport {

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Grants "all files access", the storage gate the photo screens pass on API 30+. */
    fun grantStorage() {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        val ops = context.getSystemService(AppOpsManager::class.java)
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.packageName,
            AppOpsManager.MODE_ALLOWED)
    }

    /** A real JPEG on disk: a 300x200 picture with a coloured square. */
    fun photo(name: String = "p1.jpg"): String {
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.rgb(30, 120, 200)); drawRect(50f, 50f, 150f, 150f, android.graphics.Paint().apply { color = Color.YELLOW }) }
        val file = File(context.cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /** Serves MediaStore's image table with the given files (column _data). */
    fun gallery(vararg paths: String) {
        GalleryProvider.paths = paths.toList()
        Robolectric.setupContentProvider(GalleryProvider::class.java, "media")
    }

    /** Runs the main looper until [done] holds (worker threads and the loopback server answer meanwhile). */
    fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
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
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}
