package app.dialog

import android.app.Activity
import android.widget.TextView
import com.dh.camera.memorizing.R

/**
 * 撤销同意隐私协议确认弹窗
 */
class RevokeAgreementDialog(activity: Activity) : BaseFullDialog(activity) {

    private var onConfirmListener: OnConfirmListener? = null

    fun setOnConfirm(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            onConfirmListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_revoke_agreement
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
