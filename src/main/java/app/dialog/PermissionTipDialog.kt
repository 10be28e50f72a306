/*
 * Explains a denied camera, storage or location permission and how to enable it in the system
 * settings, inserting the app name from resources into the instructions. initViews sets the
 * wording for the constructor's mode and wires the buttons. updateTipText lets a caller switch an
 * open dialog to another mode. Both buttons notify the optional listener before dismissing.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.permission.core.core.requireActivityView
import com.dh.camera.memorizing.R

/**
 * Tip dialog for a denied permission; mode picks the wording and must be CAMERA, STORAGE or
 * LOCATION, otherwise the title and content keep the layout's own text.
 */
class PermissionTipDialog(context: Context, private var mode: Int) : BaseFullDialog(context) {

    /**
     * Nullable copy of the constructor context, read for the app name in the tip text and cast to
     * Activity in initViews.
     */
    private var context: Context? = context
    // layout resource id
    private val layoutId = R.layout.dialog_permission_tip

    interface Callback {
        fun cancel()
        fun onConfirm()
    }
    var listener: Callback? = null

    /**
     * Also stores the mode, so a later initViews shows the same wording. The safe calls skip any
     * view that findViewById does not return, and an unknown mode changes only the stored value.
     */
    fun updateTipText(mode: Int) {
        this.mode = mode
        when (mode) {
            CAMERA -> {
                findViewById<TextView>(R.id.permission_tip_wm_title)?.text = "无法使用相机"
                findViewById<TextView>(R.id.permission_tip_wm_content)?.text = "在【设置】>【应用程序】>【${context?.resources?.getString(R.string.app_name)}】>【权限】>【相机】中启用照相机"
             }
            STORAGE -> {
                findViewById<TextView>(R.id.permission_tip_wm_title)?.text = "无法使用存储权限"
                findViewById<TextView>(R.id.permission_tip_wm_content)?.text = "在【设置】>【应用程序】>【${context?.resources?.getString(R.string.app_name)}】>【权限】>【存储】中启用照片存储权限"
            }
            LOCATION -> {
                findViewById<TextView>(R.id.permission_tip_wm_title)?.text = "无法使用位置权限"
                findViewById<TextView>(R.id.permission_tip_wm_content)?.text = "在【设置】>【应用程序】>【${context?.resources?.getString(R.string.app_name)}】>【权限】>【位置】中启用位置权限"
            }
       }
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getTitleView(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getHeaderView(): Nothing? {
        return null
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // The cast throws ClassCastException when the dialog was built with a non-Activity
        // Context, so callers must pass an Activity.
        val activity = context as Activity
        val viewGroup = findViewById<FrameLayout>(R.id.fl_container)
        activity.requireActivityView(viewGroup, 1)
        // Same wording as updateTipText, but these calls are not null-safe, so the layout must
        // contain both text views.
        when (mode) {
            CAMERA -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用相机"
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "在【设置】>【应用程序】>【${context?.resources?.getString(R.string.app_name)}】>【权限】>【相机】中启用照相机"
            }
            STORAGE ->{
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用存储权限"
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "在【设置】>【应用程序】>【${context?.resources?.getString(R.string.app_name)}】>【权限】>【存储】中启用照片存储权限"
            }
            LOCATION -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用位置权限"
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "在【设置】>【应用程序】>【${context?.resources?.getString(R.string.app_name)}】>【权限】>【位置】中启用位置权限"
            }
        }

        // bt_cancle triggers onConfirm and bt_quit triggers cancel; each then dismisses, and
        // without a listener they just close the dialog.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            listener?.cancel()
            dismiss()
        }
    }

    companion object {
        const val STORAGE = 2
        const val CAMERA = 1
        const val LOCATION = 3
    }


}
