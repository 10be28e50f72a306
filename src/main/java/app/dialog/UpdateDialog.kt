package app.dialog

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.dh.camera.memorizing.R

/**
 * 版本更新弹窗：新版本号、更新说明、下载按钮；强制更新时不能关闭
 */
class UpdateDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseFullDialog(activity) {

    override fun initView() {
        setCancelable(!mustUpdate)
        setCanceledOnTouchOutside(!mustUpdate)
        findViewById<TextView>(R.id.tv_title).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        findViewById<TextView>(R.id.tv_cancel).visibility = if (mustUpdate) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            download()
            // A forced update keeps the dialog up, so the app cannot be used until it is updated
            if (!mustUpdate) {
                dismiss()
            }
        }
    }

    // The package is fetched by the system's browser or download handler
    private fun download() {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        } catch (e: ActivityNotFoundException) {
        }
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update
    }
}
