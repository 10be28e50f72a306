/*
 * Shows a dialog with a wheel of age strings and reports the chosen age as an Int to an
 * OnAgeSelectListener when the confirm text is tapped. initView fills the wheel from ages and
 * wires the wheel listener and both buttons. The listener can be set through
 * setOnAgeSelectListener or the public callback field. selectPosition looks the wheel up by id, so
 * it needs the layout views to exist.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.BaseFullDialog
import app.permission.core.core.requireViewGroup
import com.dh.camera.memorizing.R
import com.widget.wheel.WheelView

class AgeSelectDialog(private val dialogContext: Context) : BaseFullDialog(dialogContext) {

    /**
     * Every entry must parse as an Int, because the wheel listener converts the chosen string with
     * toInt.
     */
    private var ages = listOf<String>("5", "70")
    /**
     * This is the value reported on confirm until the wheel reports a selection. It equals the
     * first entry of ages, so confirming without scrolling yields 5.
     */
    private var selectedAge: Int = 5
    var callback: OnAgeSelectListener? = null

    interface OnAgeSelectListener {
        fun onAgeSelected(age: Int)
    }

    fun selectPosition(position: Int) {
        findViewById<WheelView>(R.id.scroll_age_select_age).setSelection(position)
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_age_select
    }

    fun setOnAgeSelectListener(listener: OnAgeSelectListener?) {
        callback = listener
    }

    override fun initView() {
        (dialogContext as Activity?)?.let {
            it.requireViewGroup(findViewById<FrameLayout>(R.id.fl_container))
        }
        findViewById<WheelView>(R.id.scroll_age_select_age).setItems(ages)
        findViewById<WheelView>(R.id.scroll_age_select_age).setOnWheelViewListener(object :
            WheelView.OnWheelChangedListener {
            override fun onItemSelected(position: Int, item: String) {
                selectedAge = item.toInt()
            }
        })
        findViewById<TextView>(R.id.tv_age_select_sure).setOnClickListener {
            // The listener receives the age before dismiss runs. With no listener set, the tap
            // only closes the dialog.
            callback?.onAgeSelected(selectedAge)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_age_select_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun getWidthRatio(): Float {
        return 0.80f
    }

    override fun getFooterView(): Void? {
        return null
    }

    override fun getHeaderView(): Void? {
        return null
    }
}
