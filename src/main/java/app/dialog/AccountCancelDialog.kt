/*
 * Shows an account cancellation confirmation whose texts depend on mode: 1 gives the final confirm
 * wording, and any other value gives the first warning wording. Tapping the sure button calls the
 * Callback's onConfirm, when one is set, and then dismisses. Cancel only dismisses.
 */
package app.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView
import com.dh.camera.memorizing.R
import app.permission.core.core.setOnClickBlock

/**
 * 注销账号确认弹窗
 */
class AccountCancelDialog(
    context: Context,
    private val mode: Int
) : BaseFullDialog(context) {

    var onClickListener: Callback? = null

    /**
     * Has the same effect as assigning onClickListener directly; the last value set wins.
     */
    fun setListener(onClickListen: Callback) {
        onClickListener = onClickListen
    }

    override fun initView() {
        // Only an exact 1 picks this branch; 0, 2 or any other mode falls to the else branch.
        if (mode == 1) {
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            // Html.fromHtml renders the font tag, so the warning phrase shows in red.
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickBlock {
            // The listener runs before dismiss; with no listener, the tap only closes the dialog.
            onClickListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickBlock {
            dismiss()
        }
    }

    override fun createEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.wx_dialog_account_cancel
    }

    override fun createExitAnimator(): AnimatorSet? {
        return null
    }

    interface Callback {
        fun onConfirm()
    }

}
