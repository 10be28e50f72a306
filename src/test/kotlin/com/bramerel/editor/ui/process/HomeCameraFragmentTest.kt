package com.bramerel.editor.ui.process

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeCameraFragmentTest {

    private fun start(): HomeCameraFragment {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = HomeCameraFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun HomeCameraFragment.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun takePhotoSavesToAlbumThenClosesCamera() {
        val f = start()
        f.tap(R.id.home_camera_take)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, f.savedCount)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        val contentResolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        assertEquals(1, contentResolver.insertStatements.size)
        val full = f.requireView().findViewById<View>(R.id.home_camera_preview_full)
        assertEquals(View.VISIBLE, full.visibility)
        val preview = f.requireView().findViewById<androidx.camera.view.PreviewView>(R.id.home_camera_previewView)
        assertNull(preview.bitmap)
        // Tapping the photo dismisses it and opens the camera again.
        f.tap(R.id.home_camera_preview_full)
        assertEquals(View.GONE, full.visibility)
        assertEquals(f.getSensorRotation(), preview.bitmap!!.width)
    }
}
