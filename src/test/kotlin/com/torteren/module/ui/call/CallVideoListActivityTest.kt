package com.torteren.module.ui.call

import android.app.Activity
import android.os.Environment
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.ServiceFactory
import app.api.remote.standin.StandInServer
import app.location.client.core.PreferenceStore
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import com.dh.camera.memorizing.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CallVideoListActivityTest {

    @After
    fun tearDown() = StandInServer.stop()

    /** The preview as a list opens it: the channel's first page, a position, the channel and the page. */
    private fun openPreview(channel: String, position: Int): CallVideoListActivity {
        startCatalogue()
        val list = runBlocking {
            ServiceFactory(4).api.colresVr(mapOf("a" to "k", "id" to channel, "px" to 0, "ps" to 10))
        }.data!!
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CallVideoListActivity.start(host, list, position, channel, 0)
        return Robolectric.buildActivity(CallVideoListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun setAsCallShow_downloadsAndStoresTheVideo_muteAndDownloadWork() {
        val screen = openPreview("318631", 1)
        val pager = screen.requireViewById<RecyclerView>(R.id.rcv_preview).layOut()
        waitUntil { pager.findViewHolderForAdapterPosition(1) != null }
        val item = (pager.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data[1] as VideoListResponse.DataDTO

        screen.requireViewById<TextView>(R.id.tv_set_call).performClick()
        waitUntil { PreferenceStore.getString("CallPhoneVideo") != null && ShadowDialog.getLatestDialog() != null }
        val stored = File(PreferenceStore.getString("CallPhoneVideo")!!)
        assertTrue(stored.length() > 0)
        assertEquals(item.id, PreferenceStore.getString(VideoAdapter2.CALL_VIDEO_ID))
        assertEquals("设置成功", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_result).text)

        val voice = screen.requireViewById<ImageView>(R.id.iv_voice)
        voice.performClick()
        assertTrue(PreferenceStore.getBoolean("isNoVoice"))
        assertEquals(2131493055, shadowOf(voice.drawable).createdFromResId)

        screen.requireViewById<TextView>(R.id.tv_download).performClick()
        @Suppress("DEPRECATION")
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), stored.name)
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals(stored.length(), saved.length())
    }

    @Test
    fun lastVideo_loadsTheNextPage_andAShortPageEndsPaging() {
        val screen = openPreview("318630", 9)
        val pager = screen.requireViewById<RecyclerView>(R.id.rcv_preview)
        waitUntil { StandInServer.requests.any { it.path == "p/q_colres_vr" && it.query["px"] == "1" } }
        // page 1 of 最新 is empty: the list stays at 10 and no further page is asked for
        waitUntil { pagingEnded(screen) }
        assertEquals(10, pager.adapter!!.itemCount)
        assertEquals("318630", StandInServer.requests.last().query["id"])
    }

    private fun pagingEnded(screen: CallVideoListActivity): Boolean {
        val field = CallVideoListActivity::class.java.getDeclaredField("scrollEnabled")
        field.isAccessible = true
        return !field.getBoolean(screen)
    }
}
