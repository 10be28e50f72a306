/*
 * Shows a dialog built from the dialog_cancel layout. Its only wired control, bt_cancle, closes
 * it, and nothing is reported back to the caller.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.BaseFullDialog
import app.permission.core.core.requireViewGroup
import com.dh.camera.memorizing.R

class CancelDialog(private val dialogContext: Context) : BaseFullDialog(dialogContext) {


    override fun getLayoutRes(): Int {
        return R.layout.dialog_cancel
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        (dialogContext as Activity?)?.let {
            // Unlike AgeSelectDialog, this passes an extra argument of 1 to requireViewGroup along
            // with the fl_container frame.
            it.requireViewGroup(findViewById<FrameLayout>(R.id.fl_container), 1)
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }

    override fun getHeaderView(): Void? {
        return null
    }

    override fun getFooterView(): Void? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.80f
    }
}
