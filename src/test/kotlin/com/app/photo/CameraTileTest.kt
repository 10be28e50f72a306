/*
 * Checks the camera tile in the photo picker. Tapping the first list item opens
 * ComicCameraActivity for a result. The shutter must return RESULT_OK with the path of a non-empty
 * file. Feeding that result back to the picker must make it the only chosen path and change the
 * tv_sure label. Storage and camera permissions are granted first.
 */
package com.app.photo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.RecyclerView
import com.app.photo.PhotoTestSupport.context
import com.bramerel.editor.ui.home.select.ComicCameraActivity
import com.bramerel.editor.ui.home.select.PhotoSelectActivity
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraTileTest {

    @Test
    fun cameraTileTakesAPhotoThatBecomesTheChoice() {
        PhotoTestSupport.grantStorage()
        PhotoTestSupport.gallery(PhotoTestSupport.photo())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val picker = Robolectric.buildActivity(PhotoSelectActivity::class.java,
            Intent(context, PhotoSelectActivity::class.java).putExtra("type", 1)).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv)!!
        // Position 0 is expected to be the camera tile. The list binds asynchronously, so the test
        // waits for its holder.
        PhotoTestSupport.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val forCamera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(ComicCameraActivity::class.java.name, forCamera.intent.component!!.className)

        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java, forCamera.intent).setup().get()
        // Waits for the preview to be laid out with a non-zero width before pressing the shutter.
        PhotoTestSupport.waitFor { camera.findViewById<PreviewView>(R.id.comic_camera_preview)!!.width > 0 }
        camera.findViewById<View>(R.id.tv_comic_camera_take)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val taken = shadowOf(camera).resultIntent.getStringExtra("imageUri")!!
        assertTrue(File(taken).length() > 0)

        // Robolectric does not pass results between activities by itself. The camera's result
        // intent is handed to the picker under the original request's intent.
        shadowOf(picker).receiveResult(forCamera.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        // The taken photo becomes the whole choice: the list is exactly [taken], even though a
        // gallery photo exists.
        assertEquals(listOf(taken), picker.getChosenPaths())
        assertEquals("下一步", picker.findViewById<TextView>(R.id.tv_sure)!!.text)
    }
}
