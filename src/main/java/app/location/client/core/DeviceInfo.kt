package app.location.client.core

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.core.app.holder.AppContextHolder

/**
 * Facts about the device the app runs on.
 */
object DeviceInfo {

    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    /**
     * The Android ID; empty when the system has none.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(AppContextHolder.get().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
