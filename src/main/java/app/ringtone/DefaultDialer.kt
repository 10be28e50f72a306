/*
 * Reports whether this app is the system default dialer, returning false below API 23 or when no
 * default dialer package is set.
 */
package app.ringtone

import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

fun isDefaultDialer(context: Context): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        return if (telecomManager.defaultDialerPackage != null) {
            telecomManager.defaultDialerPackage == context.packageName
        } else {
            false
        }
    }
    return false
}
