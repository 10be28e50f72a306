package shared.call.screen.view.support

import android.app.Activity
import android.app.AlertDialog
import android.telephony.SmsManager

/**
 * The quick-SMS dialog of the call screen: a few ready replies; the one chosen is sent to the
 * caller's number at once.
 */
class PermissionSettings(private val activity: Activity, private val phone: String?) {

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("短信回复")
            .setItems(REPLIES) { dialog, which ->
                send(REPLIES[which])
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    fun send(text: String): Boolean {
        if (phone.isNullOrEmpty()) return false
        @Suppress("DEPRECATION")
        val sms = activity.getSystemService(SmsManager::class.java) ?: SmsManager.getDefault()
        sms.sendTextMessage(phone, null, text, null, null)
        return true
    }

    companion object {
        val REPLIES = arrayOf("我现在不方便接听，稍后回电。", "正在开会，有事请发短信。", "马上到，请稍等。")
    }
}
