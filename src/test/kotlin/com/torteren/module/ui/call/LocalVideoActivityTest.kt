/*
 * Shows that LocalVideoActivity lists only device videos between 15 and 30 seconds, and that
 * choosing one is held back until the call-show permissions are given. VideoLibrary is registered
 * under the media authority and answers the screen's queries from an in-memory table; its
 * thumbnails are real PNGs, decoded in native graphics mode. Once the permissions are given, the
 * chosen video's content URI is stored as CallPhoneVideo and the screen finishes with RESULT_OK.
 */
package com.torteren.module.ui.call

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.location.client.core.PreferenceStore
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
// thumbnails are decoded as on a device
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalVideoActivityTest {

    /** The device's video library: ids with their durations in ms, and a thumbnail for each. */
    class VideoLibrary : ContentProvider() {
        /**
         * An in-memory SQLite database, created in onCreate, with one video table that holds an id
         * and a duration in ms for each row.
         */
        private lateinit var db: SQLiteDatabase

        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, duration INTEGER)")
            // Ids 1 to 5 test each bound from both sides, with 22 s as the only value strictly
            // inside.
            listOf(1 to 10_000, 2 to 15_000, 3 to 22_000, 4 to 30_000, 5 to 31_000).forEach { (id, ms) ->
                db.execSQL("INSERT INTO video VALUES (?, ?)", arrayOf(id, ms))
            }
            return true
        }

        /**
         * Every query goes to the single table whatever the URI, with the caller's projection,
         * selection, arguments and sort passed through.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            db.query("video", projection, selection, args, null, null, sort)

        /**
         * Each thumbnail request gets a fresh 8x8 PNG, written to a temp file and opened
         * read-only.
         */
        override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor {
            val png = File.createTempFile("thumb", ".png")
            png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            return AssetFileDescriptor(ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY), 0, png.length())
        }

        /**
         * Type lookups and writes are not served: they return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun listsOnly15to30sVideos_andChoosingOneNeedsThePermissions() {
        Robolectric.setupContentProvider(VideoLibrary::class.java, "media")
        val screen = Robolectric.buildActivity(LocalVideoActivity::class.java).setup().get()
        val grid = screen.requireViewById<RecyclerView>(R.id.rcv_local_video).layOut()
        // 10 s and 31 s are left out; 15 s and 30 s are in
        assertEquals(3, grid.adapter!!.itemCount)
        // The kept rows are ids 2, 3 and 4, so position 1 is id 3, whose 22000 ms shows as 00:22.
        assertEquals("00:22", grid.findViewHolderForAdapterPosition(1)!!.itemView.requireViewById<TextView>(R.id.tv_name).text)

        // Without the permissions, the tap opens PermissionSettingActivity instead of choosing the
        // video.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(PermissionSettingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // all four given: the choice is confirmed and kept for the call screen
        grantCallShowPermissions()
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // After the confirm dialog, the content URI of id 3, the video at position 1, is stored.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals("content://media/external/video/media/3", PreferenceStore.getString("CallPhoneVideo"))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }
}
