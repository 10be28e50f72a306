/*
 * A notification dialog whose open button runs the optional callback and then dismisses, while the
 * close icon dismisses without calling it. It dims the background by 0.8 and uses no enter or exit
 * animator.
 */
package app.ringtone

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dh.camera.memorizing.R
import app.dialog.BaseFullDialog

class PhoneCallDialog(context: Context) :
    BaseFullDialog(context) {

    private val layoutRes = R.layout.dialog_phone_call_notification

    /**
     * Set this before the user taps open; when it is null, the tap only dismisses.
     */
    var callback: Callback? = null

    interface Callback {
        fun onConfirm()
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_phone_call_set_open).setOnClickListener {
            callback?.onConfirm()
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_phone_call_set_close).setOnClickListener {
            dismiss()
        }
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getEnterAnimator(): Nothing? {
        return null
    }
}
