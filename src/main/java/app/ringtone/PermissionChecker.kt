package app.ringtone

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telecom.TelecomManager
import androidx.core.content.ContextCompat

/**
 * The four things a call show needs: the default dialer (replace the call screen), drawing over
 * other apps (show the video), writing settings (the ringtone) and the phone permissions (keep the
 * call working).
 */
object PermissionChecker {

    // Runtime permissions the call screen uses while a call is on
    private val phonePermissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.ANSWER_PHONE_CALLS
    )

    /**
     * Checked by isKeepCallEnabled together with the phone permissions; both sets must be fully
     * granted.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * True only when every permission in the array is granted; an empty array gives true.
     */
    private fun granted(activity: Activity, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    fun hasPhonePermission(activity: Activity): Boolean = granted(activity, phonePermissions)

    fun hasOverlayPermission(activity: Activity): Boolean = Settings.canDrawOverlays(activity)

    fun hasDialerPermission(activity: Activity): Boolean = isDefaultDialer(activity)

    fun hasStoragePermission(activity: Activity): Boolean = granted(activity, storagePermissions)

    fun isReplaceEnabled(activity: Activity): Boolean = hasDialerPermission(activity)

    fun isVideoEnabled(activity: Activity): Boolean = hasOverlayPermission(activity)

    fun isRingEnabled(activity: Activity): Boolean = Settings.System.canWrite(activity)

    /**
     * Needs every phone and every storage permission; one missing permission makes this false.
     */
    fun isKeepCallEnabled(activity: Activity): Boolean =
        hasPhonePermission(activity) && hasStoragePermission(activity)

    // Asks to become the default dialer, so incoming calls reach this app's call screen
    fun enableReplace(activity: Activity) {
        // Already the default dialer: no request screen opens and no activity result arrives.
        if (isReplaceEnabled(activity)) return
        // API 29 and up hand out the dialer role through RoleManager; older versions use
        // TelecomManager's change-default-dialer screen.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.getSystemService(RoleManager::class.java).createRequestRoleIntent(RoleManager.ROLE_DIALER)
        } else {
            Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.packageName)
        }
        activity.startActivityForResult(intent, REQUEST_REPLACE)
    }

    // Opens the "display over other apps" switch of this app
    fun enableVideo(activity: Activity) {
        if (isVideoEnabled(activity)) return
        // The package: URI opens this app's own switch rather than the list of all apps.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
        activity.startActivityForResult(intent, REQUEST_VIDEO)
    }

    /**
     * Request codes given to startActivityForResult; results come back to the calling activity
     * under them.
     */
    const val REQUEST_REPLACE = 1102
    const val REQUEST_VIDEO = 1103
}
