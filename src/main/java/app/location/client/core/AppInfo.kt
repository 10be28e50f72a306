package app.location.client.core

import android.content.pm.PackageInfo
import com.core.app.holder.AppContextHolder

/**
 * Version name and code of the installed app, read from the package manager.
 */
object AppInfo {

    private fun packageInfo(): PackageInfo {
        val context = AppContextHolder.get()
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }

    fun getVersionName(): String = packageInfo().versionName ?: ""

    fun getAppVersionName(): String = getVersionName()

    @Suppress("DEPRECATION")
    fun getVersion(): Int = packageInfo().versionCode
}
