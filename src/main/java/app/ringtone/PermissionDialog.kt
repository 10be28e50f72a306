/*
 * Shows a full-screen dialog that tells the user where in system settings to enable a permission
 * for this app. The text is chosen by mode when initView builds the view: 1 describes enabling SMS
 * sending, and any other value describes the storage permission. Both texts include the app name.
 * Confirming opens the app's details settings screen and then dismisses; cancelling only
 * dismisses.
 */
package app.ringtone

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView
import com.dh.camera.memorizing.R
import com.ui.widget.span.SpanBuilder
import app.dialog.BaseFullDialog
import app.permission.core.core.requireViewGroup
import app.permission.core.core.setOnClickBlock

class PermissionDialog(private val activity: Activity, var mode: Int = 0) :
    BaseFullDialog(activity) {

    override fun initView() {
        val container = findViewById<FrameLayout>(R.id.fl_a_container)
        activity.requireViewGroup(container, 1)
        // mode is read only here, so it must be set before initView runs to change the text.
        if (mode == 1) {
            val spanBuilder = SpanBuilder.with(findViewById<TextView>(R.id.tv_content))
            spanBuilder.append("在【设置】>【应用程序】>【")
            spanBuilder.append(activity.getString(R.string.app_name))
            spanBuilder.append("】>【信息】> 启用发送短信 ")
            spanBuilder.create()
        } else {
            val spanBuilder = SpanBuilder.with(findViewById<TextView>(R.id.tv_content))
            spanBuilder.append("在【设置】>【应用程序】>【")
            spanBuilder.append(activity.getString(R.string.app_name))
            spanBuilder.append("】>【权限】>【存储】中启用储存权限 ")
            spanBuilder.create()
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickBlock {
            val intent = Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS"
            )
            // A package URI carrying this app's package name points the settings action at this
            // app's own details page.
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickBlock {
            dismiss()
        }
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getDimAmount(): Float {
        return 1f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_permission_setting
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }
}
