/*
 * Logout confirmation dialog: the quit button calls the Callback's onConfirm, if one is set, then
 * dismisses, while cancel only dismisses. initView also passes fl_container to the activity's
 * requireViewGroup.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.dh.camera.memorizing.R
import app.permission.core.core.requireViewGroup

/**
 * 退出登录确认弹窗
 */
class QuitDialog(
    context: Context,
) : BaseFullDialog(context) {

    var callback: Callback? = null

    private val rootViewLayoutId = R.layout.wx_dialog_quit

    private var context = context

    override fun getLayoutId(): Int {
        return rootViewLayoutId
    }

    override fun initView() {
        // The cast throws ClassCastException if the context is not an Activity. Because the
        // context is non-null, the let block runs whenever the cast succeeds.
        val activity = context as Activity?
        activity?.let {
            val container = findViewById<FrameLayout>(R.id.fl_container)
            // Here requireViewGroup gets the container alone, unlike AdDialog and
            // PermissionDialog, which also pass 1.
            activity.requireViewGroup(container)

        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            callback?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }

    override fun createExitAnimator(): Nothing? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun createEnterAnimator(): Nothing? {
        return null
    }

    interface Callback {
        fun onConfirm()
    }

}
