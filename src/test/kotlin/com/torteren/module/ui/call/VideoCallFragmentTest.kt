/*
 * Covers VideoCallFragment, hosted alone in a FragmentActivity. It checks the grid filled from
 * StandInServer's hot column, the taps that open the preview, a channel and the local videos, and
 * the panel shown when there is no network. Each navigation is checked through the next started
 * intent and its extras.
 */
package com.torteren.module.ui.call

import android.app.AppOpsManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.standin.StandInServer
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import com.dh.camera.memorizing.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoCallFragmentTest {

    @After
    fun tearDown() = StandInServer.stop()

    /**
     * Adds the fragment to a bare FragmentActivity with commitNow, then idles the looper so its
     * views exist before the test looks them up.
     */
    private fun showTab(): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, VideoCallFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun hotChannel_fillsGrid_andCoverOpensPreview_andNewOpensChannel() {
        startCatalogue()
        val tab = showTab()
        val grid = tab.requireViewById<RecyclerView>(R.id.rcv_video)
        // the catalogue's 最热 column holds 6 videos
        waitUntil { grid.adapter!!.itemCount == 6 }
        // A cover tap opens the preview at that position with the whole column passed as the list,
        // so position 1 and all 6 items arrive.
        grid.layOut().findViewHolderForAdapterPosition(1)!!.itemView.requireViewById<View>(R.id.iv_cover).performClick()
        val preview = shadowOf(tab).nextStartedActivity
        assertEquals(CallVideoListActivity::class.java.name, preview.component!!.className)
        assertEquals(1, preview.getIntExtra("position", -1))
        // The hot column's subId is 318631, the same channel openPreview uses in the list tests.
        assertEquals("318631", preview.getStringExtra("subId"))
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        assertEquals(6, (preview.getSerializableExtra("list") as List<VideoListResponse.DataDTO>).size)

        // The new button opens VideoListActivity2 for channel 318630, together with the channel's
        // name.
        tab.requireViewById<View>(R.id.iv_new).performClick()
        val channel = shadowOf(tab).nextStartedActivity
        assertEquals(VideoListActivity2::class.java.name, channel.component!!.className)
        assertEquals("318630", channel.getStringExtra("subid"))
        assertEquals("最新", channel.getStringExtra("name"))

        // with the storage permission, 本地视频 opens the local videos
        ShadowEnvironment.addExternalDir("sdcard")
        val appOps = tab.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, tab.applicationInfo.uid, tab.packageName, AppOpsManager.MODE_ALLOWED)
        tab.requireViewById<View>(R.id.tv_local_video).performClick()
        assertEquals(LocalVideoActivity::class.java.name, shadowOf(tab).nextStartedActivity.component!!.className)
    }

    @Test
    fun noNetwork_showsPanel_andRetryTells() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the fragment treat the device as offline from the moment it
        // opens.
        shadowOf(cm).setActiveNetworkInfo(null)
        val tab = showTab()
        assertEquals(View.VISIBLE, tab.requireViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, tab.requireViewById<View>(R.id.rcv_video).visibility)
        // Retrying while still offline shows the connection toast.
        tab.requireViewById<View>(R.id.tv_try_again).performClick()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
    }
}
