package com.torteren.module.ui.call

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.standin.StandInServer
import com.dh.camera.memorizing.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoListActivitiesTest {

    /**
     * Without this, StandInServer.start would hand the next test the server that is still running;
     * stop also clears the base-URL property.
     */
    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun channel_loadMoreAppendsOnlyTheNewPage_andItemOpensPreview() {
        startCatalogue()
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoListActivity2::class.java)
            .putExtra("subid", "318630").putExtra("name", "最新")
        // setup() takes the activity through resume with its views attached; the loads it triggers
        // finish later, so the test waits for them.
        val screen = Robolectric.buildActivity(VideoListActivity2::class.java, intent).setup().get()
        val grid = screen.requireViewById<RecyclerView>(R.id.rcv_video)
        val refresh = screen.requireViewById<SmartRefreshLayout>(R.id.refreshLayout)
        assertEquals("最新", screen.requireViewById<TextView>(R.id.tv_title).text)
        // 最新 holds 11 videos: a full first page, so pulling up asks for page 1, which adds the last one
        waitUntil { grid.adapter!!.itemCount == 10 }
        assertTrue(refresh.loadMoreOn())
        refresh.pullUp()
        waitUntil { !refresh.loadMoreOn() }
        assertEquals(11, grid.adapter!!.itemCount)
        // px is the zero-based page index, so the load-more request has to ask for the second
        // page.
        assertEquals("1", StandInServer.requests.last { it.path == "p/q_colres_vr" }.query["px"])

        grid.layOut().findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // This is null when the click started nothing, and the test then fails on the next line.
        val preview = shadowOf(screen).nextStartedActivity
        assertEquals(CallVideoListActivity::class.java.name, preview.component!!.className)
        // Position 3 is the fourth video, and it must be passed on unchanged as "position".
        assertEquals(3, preview.getIntExtra("position", -1))
    }

    @Test
    fun categories_dropBeauty_andSwitchingReloadsGrid() {
        startCatalogue()
        val screen = Robolectric.buildActivity(VideoListActivity::class.java).setup().get()
        val subs = screen.requireViewById<RecyclerView>(R.id.rcv_sub)
        val grid = screen.requireViewById<RecyclerView>(R.id.rcv_video)
        // 最新, 最热 and the children of 分类 without 美女; the first starts selected with its 10 videos
        waitUntil { subs.adapter?.itemCount == 6 && grid.adapter!!.itemCount == 10 }
        val names = (0 until 6).map { subs.layOut().findViewHolderForAdapterPosition(it)!!.itemView.requireViewById<TextView>(R.id.tv_select).text.toString() }
        assertEquals(listOf("最新", "最热", "炫酷", "风景", "萌宠", "搞笑"), names)
        assertFalse("美女" in names)

        subs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // 最热 holds 6
        waitUntil { grid.adapter!!.itemCount == 6 }
        assertEquals("最热", subs.layOut().findViewHolderForAdapterPosition(1)!!.itemView.requireViewById<TextView>(R.id.tv_name_selected).text)
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.ll_no_network).visibility)
    }

    @Test
    fun retryAfterOfflineRefresh_keepsOneRowOfSubCategories() {
        startCatalogue()
        val screen = Robolectric.buildActivity(VideoListActivity::class.java).setup().get()
        val subs = screen.requireViewById<RecyclerView>(R.id.rcv_sub)
        waitUntil { subs.adapter?.itemCount == 6 }
        // The adapter is kept so the retry can be detected by identity, because the count stays 6
        // either way.
        val first = subs.adapter
        // a pull to refresh while offline shows the no-network panel; back online, the user retries
        val cm = screen.getSystemService(ConnectivityManager::class.java)
        val online = cm.activeNetworkInfo
        // Robolectric's shadow now reports no active network until the saved info is restored
        // below.
        shadowOf(cm).setActiveNetworkInfo(null)
        val refresh = screen.requireViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The library's private refresh listener is called by reflection instead of animating a
        // pull, so renaming that field in SmartRefreshLayout breaks this test.
        val listener = SmartRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }
        (listener.get(refresh) as OnRefreshListener).onRefresh(refresh)
        assertEquals(View.VISIBLE, screen.requireViewById<View>(R.id.ll_no_network).visibility)
        shadowOf(cm).setActiveNetworkInfo(online)
        screen.requireViewById<View>(R.id.tv_try_again).performClick()
        waitUntil { subs.adapter !== first }
        assertEquals(6, subs.adapter!!.itemCount)
        // Six items over six spans fill one row; a retry that appended the list again would show
        // 12 items.
        assertEquals(6, (subs.layoutManager as GridLayoutManager).spanCount)
    }
}
