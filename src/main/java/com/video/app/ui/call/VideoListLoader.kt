/*
 * Fetches one page of videos for the fragment's hot channel and puts it into the fragment's list,
 * adapter and refresh layout. The fragment holds all the state: its page decides whether the
 * result replaces the list or is appended, and load only reads that page. Success and failure both
 * stop the refresh or load-more animation. Timeouts and TLS handshake failures also swap the list
 * for a no-network view. A child click on an item runs a DownloadAction for that position once the
 * activity is ready.
 */
package com.video.app.ui.call

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.HashMap
import java.util.UUID
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import app.api.remote.ServiceFactory
import app.permission.core.core.runWhenActivityReady
import com.alsarel.fkkdle.vbfnui.calsow.DownloadAction
import com.torteren.module.ui.call.VideoCallFragment

class VideoListLoader(
    private val key: String,
    private val fragment: VideoCallFragment
) {

    /**
     * 视频列表点击事件
     */
    companion object {
        fun handleItemChildClick(fragment: VideoCallFragment, adapter: BaseQuickAdapter<*, *>, view: View, position: Int){
            fragment.requireActivity().runWhenActivityReady(
                DownloadAction(fragment, position)
            )
        }
    }

    suspend fun load() {
        try {
            val map = HashMap<String, Any>()
            map["a"] = key
            // Throws if hotChannelId is null; that exception is caught below and ends the request
            // before any call is made.
            map["id"] = fragment.hotChannelId!!
            map["px"] = fragment.page
            map["ps"] = 10
            // tc gets a new 32-character hex string on every request: the random UUID with its
            // four hyphens removed.
            map["tc"] = UUID.randomUUID().toString().replace("-", "")
            val response = ServiceFactory(4).api.colresVr(map)

            // Page 0 is a pull-to-refresh, any other page is a load-more
            if (fragment.page == 0) {
                fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            } else {
                fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            }

            // If data is null, the method returns after the spinner has stopped, and the list and
            // load-more setting stay as they were.
            val videoList = response.data ?: return

            // A page shorter than the requested 10 counts as the last one. For example, 7 items
            // turns load-more off, while 10 items keeps it on.
            if (videoList.size < 10) {
                fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)

            } else {
                fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)

            }

            if (fragment.page == 0) {

                fragment.videoList = videoList as MutableList<VideoListResponse.DataDTO>
                fragment.adapter?.setNewData(fragment.videoList)
                fragment.view?.findViewById<RecyclerView>(R.id.rcv_video)!!.scrollToPosition(0)

            } else {
                fragment.videoList.addAll(videoList)
                fragment.adapter?.setList(fragment.videoList)
            }

            // The listener is set again after each successful load and replaces the one set
            // before.
            fragment.adapter!!.setOnItemChildClickListener { a, v, p ->
                handleItemChildClick(fragment, a, v, p)
            }


        } catch (e: Exception) {


            if (fragment.page == 0) {
                fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            } else {
                fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

            }

            // Any other exception only stops the spinner and leaves the current list on screen.
            if (e is SocketTimeoutException || e is SSLHandshakeException) {

                fragment.view?.findViewById<RecyclerView>(R.id.rcv_video)?.visibility = View.GONE
                fragment.view?.findViewById<LinearLayout>(R.id.ll_no_network)?.visibility = View.VISIBLE
            }

        }
    }

}
