/*
 * Shows a modal dialog that reports whether a setting succeeded, chosen by result where 0 means
 * success. When its confirm text is tapped, it notifies the optional Callback and then dismisses
 * itself. Back presses and outside taps are disabled, so confirm is the only way to close it.
 */
package app.ringtone

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dh.camera.memorizing.R

class ResultDialog(
    activity: Activity,
    private val result: Int = 0,
) : Dialog(activity, R.style.MyDialog), View.OnClickListener {

    var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.result_dailog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        updateContent()
    }

    /**
     * Runs from onCreate, after setContentView, because the views it looks up exist only then.
     */
    fun updateContent() {
        if (result == 0) {
            findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.shape_success_sel)
            findViewById<TextView>(R.id.tv_result).text = "设置成功"
        } else {
            findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.shape_fail_sel)
            findViewById<TextView>(R.id.tv_result).text = "未开通相应权限，设置失败"
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        callback?.onConfirm()
        dismiss()
    }

    interface Callback {
        fun onConfirm()
    }
}
