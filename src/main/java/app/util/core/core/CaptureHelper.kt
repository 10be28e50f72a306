package app.util.core.core

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * Permission checks and the way to the app's own settings page, where a denied permission can
 * still be granted by hand.
 */
object CaptureHelper {

    /** true when every one of the permissions is granted (always below API 23). */
    @JvmStatic
    fun allGranted(permissions: Array<String>, activity: Activity): Boolean =
        Build.VERSION.SDK_INT < 23 || permissions.all {
            // One denied permission makes the whole check false; an empty array gives true.
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }

    /** Opens this app's details page in the system settings. */
    @JvmStatic
    fun openAppSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI selects this app's page among the installed apps.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
