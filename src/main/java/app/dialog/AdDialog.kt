/*
 * Full-screen ad dialog: initView hands its fl_container frame to the host activity's
 * requireViewGroup, and the cancel button closes the dialog.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.dh.camera.memorizing.R
import app.permission.core.core.requireViewGroup

/**
 * 广告弹窗
 */
class AdDialog(
    context: Context
) : BaseFullDialog(context) {

    private val rootViewLayoutId = R.layout.wx_dialog_ad


    override fun getLayoutId(): Int {
        return rootViewLayoutId
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // If getHostActivity yields null, the container step is skipped and only the cancel button
        // is wired.
        val activity = getHostActivity() as Activity?
        activity?.let {
            val container = findViewById<FrameLayout>(R.id.fl_container)
            activity.requireViewGroup(container, 1)
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The null return means no enter animator is supplied to the base dialog; the exit animator
     * below is null in the same way.
     */
    override fun createEnterAnimator(): (Nothing)? {
        return null
    }

    override fun createExitAnimator(): (Nothing)? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

}
