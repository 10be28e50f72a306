package com.bramerel.editor.ui.process

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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

    @Test
    fun takePhotoSavesToAlbum() {
        val f = start()
        f.requireView().findViewById<View>(R.id.home_camera_take).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, f.savedCount)
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.home_camera_preview_full).visibility)
    }
}
