package app.location.client.core

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {

    // The distribution channel named by the manifest's CHANNEL meta-data
    fun getChannelName(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
