/*
 * Flips the fragment between jigsaw and normal mode and redraws the controls to match. It first
 * resets the continuous-shooting controls shared by both modes. Then it sets the pending state and
 * the visibility of each mode's views, and it ends with refreshLayout. The pending state it
 * leaves, 1 for jigsaw and 0 otherwise, decides where LoadModeImageAction later puts the photo.
 */
package com.bramerel.editor.ui.process

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dh.camera.memorizing.R

class ModeRefreshAction(private val fragment: HomeCameraFragment) : () -> Unit {
    override fun invoke() {
        // The flag is flipped first because the branch below reads the new value through
        // isJigsawMode. Each lookup casts its cached view to a fixed type, so every id used here
        // must resolve to a view of that type or the call throws.
        fragment.setJigsawMode(!fragment.isJigsawMode())
        // The burst count goes back to 1 on every toggle, in both directions.
        fragment.setBurstCount(1)
        (fragment.findCachedViewById(R.id.home_camera_image_continuous) as TextView).setCompoundDrawables(
            null,
            fragment.resources.getDrawable(2131492952, null)
                .apply { setBounds(0, 0, minimumWidth, minimumHeight) },
            null,
            null
        )
        (fragment.findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout).visibility =
            View.GONE
        (fragment.findCachedViewById(R.id.home_camera_tip_continuous_model) as TextView).text = ""
        // Entering jigsaw hides the continuous button and the full preview area and shows the
        // palaces and jigsaw return buttons. It also hides the ll_shuiyin, ll_weizhi and
        // home_camera_mark views.
        if (fragment.isJigsawMode()) {
            // State 1 points the next image load at the first overlay slot.
            fragment.setPendingState(1)
            (fragment.findCachedViewById(R.id.home_camera_image_jigsaw) as TextView).setCompoundDrawables(
                null,
                fragment.resources.getDrawable(2131492955, null)
                    .apply { setBounds(0, 0, minimumWidth, minimumHeight) },
                null,
                null
            )
            (fragment.findCachedViewById(R.id.home_camera_image_continuous) as TextView).visibility =
                View.GONE
            (fragment.findCachedViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                null,
                fragment.resources.getDrawable(2131492961, null)
                    .apply { setBounds(0, 0, minimumWidth, minimumHeight) },
                null,
                null
            )
            (fragment.findCachedViewById(R.id.home_camera_image_palaces) as TextView).visibility =
                View.VISIBLE
            (fragment.findCachedViewById(R.id.home_camera_preview_all) as ConstraintLayout).visibility =
                View.GONE
            (fragment.findCachedViewById(R.id.home_camera_jigsaw_return) as ImageView).visibility =
                View.VISIBLE
            (fragment.findCachedViewById(R.id.ll_shuiyin) as LinearLayout).visibility =
                View.GONE
            (fragment.findCachedViewById(R.id.ll_weizhi) as LinearLayout).visibility =
                View.GONE
            (fragment.findCachedViewById(R.id.home_camera_mark) as FrameLayout).visibility =
                View.GONE
        } else {
            // Leaving jigsaw reverses every visibility set in the other branch and sets state 0,
            // so the image goes to the full preview. The jigsaw button gets the same drawable the
            // palaces button was given on entry.
            fragment.setPendingState(0)
            (fragment.findCachedViewById(R.id.home_camera_image_jigsaw) as TextView).setCompoundDrawables(
                null,
                fragment.resources.getDrawable(2131492961, null)
                    .apply { setBounds(0, 0, minimumWidth, minimumHeight) },
                null,
                null
            )
            (fragment.findCachedViewById(R.id.home_camera_image_continuous) as TextView).visibility =
                View.VISIBLE
            (fragment.findCachedViewById(R.id.home_camera_image_palaces) as TextView).visibility =
                View.GONE
            (fragment.findCachedViewById(R.id.home_camera_preview_all) as ConstraintLayout).visibility =
                View.VISIBLE
            (fragment.findCachedViewById(R.id.home_camera_jigsaw_return) as ImageView).visibility =
                View.GONE
            (fragment.findCachedViewById(R.id.ll_shuiyin) as LinearLayout).visibility =
                View.VISIBLE
            (fragment.findCachedViewById(R.id.ll_weizhi) as LinearLayout).visibility =
                View.VISIBLE
            (fragment.findCachedViewById(R.id.home_camera_mark) as FrameLayout).visibility =
                View.VISIBLE
        }
        // Runs last, after every visibility and drawable change above has been applied.
        fragment.refreshLayout()
    }
}
