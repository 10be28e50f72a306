/*
 * Lets the user drag a view by changing its margins, keeping it inside a box whose size comes from
 * two shared IntRef holders. ACTION_DOWN records the raw touch point. Each ACTION_MOVE adds the
 * raw movement to the margins, clamps them, and writes them to the fragment's mark position and
 * back to the view.
 */
package com.app.camera.ui.home

import com.bramerel.editor.ui.process.HomeCameraFragment

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

internal class DragTouchListener(
    private val maxWidth: Ref.IntRef,
    private val maxHeight: Ref.IntRef,
    private val fragment: HomeCameraFragment,
) : View.OnTouchListener {

    /**
     * Raw screen position of the previous event, so each move applies only the step since then.
     */
    private var lastRawX = 0
    private var lastRawY = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX.toInt()
                lastRawY = event.rawY.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX.toInt() - lastRawX
                val dy = event.rawY.toInt() - lastRawY

                lastRawX = event.rawX.toInt()
                lastRawY = event.rawY.toInt()

                val lp = v.layoutParams
                // Only margin-based params can be moved; with other params the view stays put.
                if (lp is ViewGroup.MarginLayoutParams) {
                    val currentTop = lp.topMargin

                    // Keep the view inside maxWidth x maxHeight.
                    val newLeft = lp.leftMargin + dx
                    if (newLeft < 0) {
                        lp.leftMargin = 0
                    } else if (newLeft > maxWidth.element - v.measuredWidth) {
                        lp.leftMargin = maxWidth.element - v.measuredWidth
                    } else {
                        lp.leftMargin = newLeft
                    }

                    val newTop = currentTop + dy
                    if (newTop < 0) {
                        lp.topMargin = 0
                    } else if (newTop > maxHeight.element - v.measuredHeight) {
                        lp.topMargin = maxHeight.element - v.measuredHeight
                    } else {
                        lp.topMargin = newTop
                    }

                    HomeCameraFragment.getMarkPosition(fragment).setLeft(lp.leftMargin)
                    HomeCameraFragment.getMarkPosition(fragment).setTop(lp.topMargin)

                    v.layoutParams = lp
                }
            }
        }

        // Returning true consumes every event, so later move events keep reaching this listener.
        return true
    }
}
