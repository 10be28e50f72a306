/*
 * Exercises the checkStoragePermission and requestPermissionsWithCheck extensions on an activity.
 * Storage access is decided by the all-files-access app op, which each test sets through the
 * shadow AppOpsManager. A PreferenceStore flag under the given key decides whether the first-time
 * rationale dialog or the settings tip dialog appears. Tests idle the main looper after each
 * request so that any posted dialog work runs before the latest dialog is read.
 */
package app.permission.core.core

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.dialog.PermissionDialog
import app.dialog.PermissionTipDialog
import app.location.client.core.PreferenceStore
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class PermissionHelpersTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Adds an external directory and sets the all-files app op for this app's uid and package to
     * mode. MODE_ALLOWED counts as granted and MODE_ERRORED as denied.
     */
    private fun allFilesAccess(mode: Int) {
        ShadowEnvironment.addExternalDir("sdcard")
        val appOps = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.applicationInfo.uid, activity.packageName, mode)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun grantedStorageRunsTheCallbackAtOnce() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        var ran = false
        activity.checkStoragePermission("isFirstStorage") { ran = true }
        assertTrue(ran)
        // With access granted, the callback runs before checkStoragePermission returns and no
        // dialog is ever created.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun firstTimeExplainsThenOpensAllFilesSettings() {
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        var ran = false
        // The extra argument 0 is passed to the helper, and the rationale shown for it is expected
        // to mention storage.
        activity.checkStoragePermission("isFirstStorage", 0) { ran = true }
        idle()
        val dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        assertTrue(dialog.findViewById<TextView>(R.id.tv_permission_content).text.contains("存储权限"))
        dialog.findViewById<TextView>(R.id.bt_setting).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The settings button opens the all-files-access settings screen for a result with request
        // code 1001. It also marks the key as shown, while the callback stays pending.
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, started.intent.action)
        assertEquals(1001, started.requestCode)
        assertTrue(PreferenceStore.hasShown("isFirstStorage"))
        assertFalse(ran)
    }

    @Test
    fun afterTheFirstTimeTheSettingsTipShowsAndCancelResetsTheKey() {
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        // A stored true for the key makes the helper show the settings tip dialog instead of the
        // rationale.
        PreferenceStore.put("isFirstStorage", true)
        activity.checkStoragePermission("isFirstStorage") {}
        idle()
        val tip = ShadowDialog.getLatestDialog() as PermissionTipDialog
        assertEquals("无法使用存储权限", tip.findViewById<TextView>(R.id.permission_tip_wm_title).text.toString())
        // Quitting the tip clears the key, so the next check will show the first-time rationale
        // again.
        tip.findViewById<TextView>(R.id.bt_quit).performClick()
        assertFalse(PreferenceStore.hasShown("isFirstStorage"))
    }

    @Test
    fun requestWithCheckAsksTheSystemAndRunsOnGrant() {
        var ran = false
        // Camera is not granted in the shadow, so a rationale dialog comes first, and its setting
        // button leads to the system request.
        activity.requestPermissionsWithCheck(1, arrayOf(Manifest.permission.CAMERA)) { ran = true }
        idle()
        (ShadowDialog.getLatestDialog() as PermissionDialog).findViewById<TextView>(R.id.bt_setting).performClick()
        idle()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Feeding a granted result back with the recorded request code is what runs the callback.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(ran)
    }
}
