package com.widget.wheel

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * A vertical wheel of text items: three rows are visible and the middle one is the selection.
 * Scrolling snaps to the nearest item and reports it to the listener.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    interface OnWheelChangedListener {
        fun onItemSelected(position: Int, item: String)
    }

    /**
     * One blank row above and below the items lets the first and last item sit in the middle row.
     */
    private val offset = 1
    private val itemHeight = (40 * resources.displayMetrics.density).toInt()
    private val column = LinearLayout(context)
    private var items: List<String> = emptyList()
    private var selectedIndex = 0
    private var listener: OnWheelChangedListener? = null
    private var lastScrollY = -1
    private val snap = Runnable { snapWhenStill() }

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        column.orientation = LinearLayout.VERTICAL
        addView(column)
    }

    fun setItems(list: List<String>) {
        items = list
        column.removeAllViews()
        // Row i holds item i - offset: items A, B give rows blank, A, B, blank.
        val rows = List(offset) { "" } + list + List(offset) { "" }
        rows.forEach { text ->
            val view = TextView(context)
            view.text = text
            view.textSize = 18f
            view.gravity = Gravity.CENTER
            column.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
        selectedIndex = 0
        refreshRows()
    }

    fun setSelection(position: Int) {
        if (position !in items.indices) return
        select(position)
        // Posted so it runs after layout; item p is centred when scrollY = p * itemHeight.
        post { scrollTo(0, position * itemHeight) }
    }

    fun getSelectedIndex(): Int = selectedIndex

    fun setOnWheelViewListener(listener: OnWheelChangedListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always exactly three rows tall (offset * 2 + 1), whatever height the parent offers.
        val height = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, height)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(snap)
            // Restarts the wait on each release, so only the last one leads to a snap.
            postDelayed(snap, 100)
        }
        return super.onTouchEvent(ev)
    }

    override fun fling(velocityY: Int) {
        // A third of the speed keeps a fling from running far past the release point.
        super.fling(velocityY / 3)
    }

    private fun snapWhenStill() {
        // Re-checks every 50 ms until scrollY stays the same between two checks, then snaps.
        if (scrollY != lastScrollY) {
            lastScrollY = scrollY
            postDelayed(snap, 50)
        } else {
            lastScrollY = -1
            snapToNearest()
        }
    }

    private fun snapToNearest() {
        if (items.isEmpty()) return
        // Rounds to the nearest item: with itemHeight 40 and scrollY 59, (59 + 20) / 40 = 1.
        val position = ((scrollY + itemHeight / 2) / itemHeight).coerceIn(0, items.size - 1)
        smoothScrollTo(0, position * itemHeight)
        select(position)
    }

    private fun select(position: Int) {
        selectedIndex = position
        refreshRows()
        // Fires for setSelection as well as for snaps, so the listener hears changes made in code
        // too.
        listener?.onItemSelected(position, items[position])
    }

    private fun refreshRows() {
        for (i in 0 until column.childCount) {
            val selected = i - offset == selectedIndex
            (column.getChildAt(i) as TextView).setTextColor(if (selected) Color.parseColor("#FF6572FE") else Color.parseColor("#FF999999"))
        }
    }
}
