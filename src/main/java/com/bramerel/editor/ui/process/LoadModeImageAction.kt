/*
 * Shows the fragment's photo URI, through displayImage, in the view chosen by the pending state.
 * State 0 targets the full preview inside the fragment's own view. States 1 to 6 each target the
 * overlay layout of that number inside the overlay view. ModeRefreshAction sets this state to 0 or
 * 1.
 */
package com.bramerel.editor.ui.process

import android.view.View
import android.widget.LinearLayout

import com.dh.camera.memorizing.R

class LoadModeImageAction(private val fragment: HomeCameraFragment) : () -> Unit {
    override fun invoke() {
        // A state outside 0 to 6 matches no branch, so nothing is displayed.
        when (fragment.getPendingState()) {
            // The fragment's view must exist here, because a null view makes the non-null cast
            // throw before displayImage runs.
            0 -> {
                fragment.displayImage(
                    fragment.getPhotoUri(),
                    fragment.view?.findViewById<View>(R.id.home_camera_preview_full) as View
                )
            }

            // Branches 1 to 6 differ only in the overlay id, and each needs the overlay view to be
            // present or the cast throws.
            1 -> {
                fragment.displayImage(
                    fragment.getPhotoUri(),
                    fragment.getOverlayView()?.findViewById<LinearLayout>(R.id.overlay_1) as LinearLayout
                )
            }

            2 -> {
                fragment.displayImage(
                    fragment.getPhotoUri(),
                    fragment.getOverlayView()?.findViewById<LinearLayout>(R.id.overlay_2) as LinearLayout
                )
            }

            3 -> {
                fragment.displayImage(
                    fragment.getPhotoUri(),
                    fragment.getOverlayView()?.findViewById<LinearLayout>(R.id.overlay_3) as LinearLayout
                )
            }

            4 -> {
                fragment.displayImage(
                    fragment.getPhotoUri(),
                    fragment.getOverlayView()?.findViewById<LinearLayout>(R.id.overlay_4) as LinearLayout
                )
            }

            5 -> {
                fragment.displayImage(
                    fragment.getPhotoUri(),
                    fragment.getOverlayView()?.findViewById<LinearLayout>(R.id.overlay_5) as LinearLayout
                )
            }

            6 -> {
                fragment.displayImage(
                    fragment.getPhotoUri(),
                    fragment.getOverlayView()?.findViewById<LinearLayout>(R.id.overlay_6) as LinearLayout
                )
            }

        }
    }
}
