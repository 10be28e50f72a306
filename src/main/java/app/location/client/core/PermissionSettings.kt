package app.location.client.core

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status-bar helpers over ImmersionBar.
 */
object PermissionSettings {

    // Pads the top view by the status-bar height so its content sits below the bar
    fun adjustLayout(activity: Activity, view: View) {
        ImmersionBar.with(activity).titleBar(view).init()
    }

    fun setStatusBarDark(activity: Activity, dark: Boolean = true) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}
