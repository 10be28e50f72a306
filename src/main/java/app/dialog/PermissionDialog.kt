/*
 * Explains why a permission is needed: showPermissionTip picks the message text, the setting
 * button calls the Callback's onConfirm and dismisses, and cancel only dismisses. initView also
 * hands the fy_perr frame to the activity's requireViewGroup.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.dh.camera.memorizing.R
import app.permission.core.core.requireViewGroup

/**
 * 权限说明的弹窗
 */
class PermissionDialog(
    context: Context,
) : BaseFullDialog(context) {

    var callback: Callback? = null

    private val rootViewLayoutId = R.layout.wx_dialog_permission

    /**
     * Kept as a nullable copy of the constructor context so that the type 3 message can read the
     * app name from resources.
     */
    private var context: Context? = context

    override fun getLayoutId(): Int {
        return rootViewLayoutId
    }

    /**
     * Types 0 to 3 pick the storage, camera, location and media wording; any other type leaves the
     * current text unchanged. The safe calls skip the update when tv_permission_content is not
     * found.
     */
    fun showPermissionTip(type: Int) {
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.text =
                    "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限"
            }

            1 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.text =
                    "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能"
            }

            2 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.text =
                    "需要访问您的“定位权限”，基于您的位置信息提供打卡水印设置，请开启权限"
            }

            3 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.text =
                    "\u201c${this.context?.resources?.getString(R.string.app_name)}\u201d" + "请求访问您的照片与音视频，用于用户来电视频、铃声的播放和显示"
            }
        }
    }

    override fun initView() {
        // The context must be an Activity, or this non-null cast throws ClassCastException.
        val activity = context as Activity
        activity.let {
            val container = findViewById<FrameLayout>(R.id.fy_perr)
            activity.requireViewGroup(container, 1)

        }
        findViewById<TextView>(R.id.bt_setting).setOnClickListener {
            callback?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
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
