package com.torteren.module.ui.call

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.standin.StandInServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The stand-in catalogue on loopback; the call-show key comes from the keys stand-in. */
fun startCatalogue() {
    StandInServer.start()
}

/** Idles the main looper until [done] holds (replies arrive on OkHttp's threads and post back). */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Lays the list out so its rows exist, as a screen would. */
fun RecyclerView.layOut(): RecyclerView {
    measure(0, 0)
    layout(0, 0, 1080, 1920)
    return this
}

/** The pull the user makes at the end of the list: the refresh layout's own load-more listener. */
fun SmartRefreshLayout.pullUp() {
    val field = SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener")
    field.isAccessible = true
    (field.get(this) as OnLoadMoreListener).onLoadMore(this)
}

/** Whether pulling up still loads more. */
fun SmartRefreshLayout.loadMoreOn(): Boolean {
    val field = SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore")
    field.isAccessible = true
    return field.getBoolean(this)
}
