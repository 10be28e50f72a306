/*
 * Advances the fragment's burst count through a fixed cycle each time it is invoked, and updates
 * the camera screen to match. Each call reads the count with getBurstCount, stores the next value
 * with setBurstCount, and then changes the views. Those changes swap the top drawable on the
 * continuous button, set the tip text, and toggle the tip along with the ll_shuiyin, ll_weizhi and
 * home_camera_mark views. Entering a count above 1 shows the tip and hides the other three views,
 * and going back to 1 reverses this.
 */
package com.app.camera.ui.home

import com.bramerel.editor.ui.process.HomeCameraFragment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dh.camera.memorizing.R

internal class ContinuousModeCallback(private val fragment: HomeCameraFragment) :
    () -> Unit {
    // Cycles the burst mode 1 -> 5 -> 10 -> 1.
    override fun invoke() {
        // The branch is chosen by the current count, so a count other than 1, 5 or 10 matches
        // nothing and leaves both the count and the views unchanged.
        when (HomeCameraFragment.getBurstCount(fragment)) {
            1 -> {
                HomeCameraFragment.setBurstCount(fragment, 5)
                // clearMark runs before any view changes whenever a multi-shot count is chosen.
                HomeCameraFragment.clearMark(fragment)
                val drawable: Drawable = fragment.resources.getDrawable(R.mipmap.camera_burst_5, null)
                // setCompoundDrawables draws nothing unless the drawable already has bounds, so
                // they are set to its minimum size first.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                (fragment.findCachedViewById(R.id.home_camera_image_continuous) as TextView)
                    .setCompoundDrawables(null, drawable, null, null)
                (fragment.findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout)
                    .visibility = View.VISIBLE
                (fragment.findCachedViewById(R.id.home_camera_tip_continuous_model) as TextView)
                    .text = "5张连拍模式"

                (fragment.findCachedViewById(R.id.ll_shuiyin) as LinearLayout).visibility =
                    View.GONE
                (fragment.findCachedViewById(R.id.ll_weizhi) as LinearLayout).visibility =
                    View.GONE
                (fragment.findCachedViewById(R.id.home_camera_mark) as FrameLayout).visibility =
                    View.GONE
            }

            // From 5 the count moves to 10; the view changes match the 1 branch apart from the
            // drawable and the tip text.
            5 -> {
                HomeCameraFragment.setBurstCount(fragment, 10)
                HomeCameraFragment.clearMark(fragment)
                val drawable: Drawable =
                    fragment.resources.getDrawable(R.mipmap.camera_burst_10, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                (fragment.findCachedViewById(R.id.home_camera_image_continuous) as TextView)
                    .setCompoundDrawables(null, drawable, null, null)
                (fragment.findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout)
                    .visibility = View.VISIBLE
                (fragment.findCachedViewById(R.id.home_camera_tip_continuous_model) as TextView)
                    .text = "10张连拍模式"

                (fragment.findCachedViewById(R.id.ll_shuiyin) as LinearLayout).visibility =
                    View.GONE
                (fragment.findCachedViewById(R.id.ll_weizhi) as LinearLayout).visibility =
                    View.GONE
                (fragment.findCachedViewById(R.id.home_camera_mark) as FrameLayout).visibility =
                    View.GONE
            }

            // Returning to single shots hides the tip, empties its text and shows the three views
            // the other branches hid.
            10 -> {
                // Unlike the other branches, this one does not call clearMark.
                HomeCameraFragment.setBurstCount(fragment, 1)
                val drawable: Drawable =
                    fragment.resources.getDrawable(R.mipmap.camera_burst_1, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                (fragment.findCachedViewById(R.id.home_camera_image_continuous) as TextView)
                    .setCompoundDrawables(null, drawable, null, null)
                (fragment.findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout)
                    .visibility = View.GONE
                (fragment.findCachedViewById(R.id.home_camera_tip_continuous_model) as TextView)
                    .text = ""

                (fragment.findCachedViewById(R.id.ll_shuiyin) as LinearLayout).visibility =
                    View.VISIBLE
                (fragment.findCachedViewById(R.id.ll_weizhi) as LinearLayout).visibility =
                    View.VISIBLE
                (fragment.findCachedViewById(R.id.home_camera_mark) as FrameLayout).visibility =
                    View.VISIBLE
            }
        }
    }
}
