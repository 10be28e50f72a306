package com.app.camera.ui.home

import com.bramerel.editor.ui.process.HomeCameraFragment

import android.view.View
import androidx.camera.view.PreviewView
import com.dh.camera.memorizing.R
import kotlinx.coroutines.delay

suspend fun runBurstSteps(fragment: HomeCameraFragment) {
    // The count is read once, so a change during the loop does not alter the number of steps.
    val total = HomeCameraFragment.getBurstCount(fragment)

    // Each step waits first. With a count of 5, steps 0 to 4 run at about 1 to 5 seconds, and
    // a count of 0 returns at once.
    for (i in 0 until total) {
        // Cancelling the coroutine stops the loop at this suspension point.
        delay(1_000L)

        (fragment.findCachedViewById(R.id.home_camera_previewView) as PreviewView).visibility =
            View.VISIBLE
        // Each step saves at most one picture (none when the preview has no frame), so a count of
        // 5 saves up to 5.
        HomeCameraFragment.burstStep(fragment, i)
    }
}
