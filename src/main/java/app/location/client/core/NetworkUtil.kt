package app.location.client.core

import android.content.Context
import android.net.ConnectivityManager
import com.core.app.holder.AppContextHolder

object NetworkUtil {

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val cm = AppContextHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
