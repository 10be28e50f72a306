/*
 * Shows a two-column grid of videos for the sub-category named in the launching intent, loaded
 * from a remote API ten at a time with pull-to-refresh and load-more. Every load, whether from
 * initData, a pull or the retry button, goes through setNetworkState, which either shows the
 * no-network panel or calls loadVideos. The listeners set pageNumber before the request, and
 * loadVideos reads it afterwards to pick refresh or load-more handling and to replace or append to
 * videoList. The EventBus registration made in initViews is removed in onDestroy, which also
 * cancels the latest load job.
 */
package com.torteren.module.ui.call

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse.DataDTO
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.util.HashMap
import java.util.UUID
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ringtone.CallEvent
import app.location.client.core.ClickBinder
import app.location.client.core.Logger
import app.location.client.core.NetworkUtil
import app.location.client.core.PermissionSettings
import app.location.client.core.PreferenceStore
import app.permission.core.core.fetchCallShowKey
import app.permission.core.core.runWhenActivityReady
import app.api.remote.ServiceFactory

class VideoListActivity2 : LoadingActivity() {
    /**
     * Read from the "subid" extra and sent as the "id" request parameter.
     */
    private var subId: String? = null
    private var title: String? = ""
    private var adapter: VideoAdapter2? = null
    private var videoList: MutableList<DataDTO> = mutableListOf()
    /**
     * Zero-based page index; 0 selects refresh handling and replaces the list, any higher value
     * appends.
     */
    private var pageNumber: Int = 0
    /**
     * Holds only the most recently launched load, so onDestroy can cancel just that one.
     */
    private var loadJob: Job? = null

    override fun getLayoutId(): Int = R.layout.activity_video_list2

    override fun initViews(savedInstanceState: Bundle?) {
        PreferenceStore.put("isFirst", true)
        PermissionSettings.adjustLayout(this, findViewById<RelativeLayout>(R.id.rl_item_top))
        PermissionSettings.setStatusBarDark(this, true)
        EventBus.getDefault().register(this)
        intent.apply {
            subId = getStringExtra("subid")
            title = getStringExtra("name")
            findViewById<TextView>(R.id.tv_title).text = title
        }
        findViewById<RecyclerView>(R.id.rcv_video).apply {
            layoutManager = GridLayoutManager(this@VideoListActivity2, 2, RecyclerView.VERTICAL, false)
            // Inside apply, a bare adapter refers to the RecyclerView's property, so the activity
            // field is set explicitly through also.
            adapter = VideoAdapter2().also {
                this@VideoListActivity2.adapter = it
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        // The retry button passes true so that a toast is shown if the device is still offline.
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_try_again), object : ClickBinder.Callback {
            override fun call() {
                setNetworkState(true)
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // pageNumber is incremented before the request; a failure that leaves the
                    // list on screen rolls it back, so the next pull asks for the failed page.
                    pageNumber++
                    setNetworkState()
                    runWhenActivityReady {}
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Resetting to page 0 makes the response replace the current list instead of
                    // appending to it.
                    pageNumber = 0
                    setNetworkState()
                    runWhenActivityReady {}
                }
            })
        }
    }

    override fun initData() {
        setNetworkState()
    }

    /**
     * Only the retry button passes true; every other caller relies on the false default, so the
     * non-null assertion below holds.
     */
    private fun setNetworkState(isShowToast: Boolean? = false) {
        if (NetworkUtil.isConnected()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            loadVideos()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isShowToast!!) {
                Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun loadVideos() {
        // The key delivered to this callback becomes the "a" parameter, so the coroutine starts
        // only once a key is available.
        fetchCallShowKey { key ->
            loadJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val data: MutableMap<String, Any> = HashMap()
                    data["a"] = key
                    data["id"] = subId!!
                    data["px"] = pageNumber
                    // The page size of 10 must match the size check below that turns load-more
                    // off.
                    data["ps"] = 10
                    // A fresh random 32-character hex token is sent with each request.
                    data["tc"] = UUID.randomUUID().toString().replace("-", "")
                    val videoListResponse = ServiceFactory(4).api.colresVr(data)
                    // The indicator is stopped before the data checks so it stops spinning even
                    // when the response has no data.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let { layout ->
                        if (pageNumber == 0) {
                            layout.finishRefresh()
                        } else {
                            layout.finishLoadMore()
                        }
                    }
                    // With null data the list stays as it was and pageNumber is not rolled back.
                    if (videoListResponse.data == null) return@launch
                    val list = videoListResponse.data
                    // A page with fewer than 10 items is the last one
                    if (list!!.size < 10) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    }
                    // For example, page 0 with 10 items replaces the list, while page 2 appends to
                    // the 20 items already shown, giving 30.
                    if (pageNumber == 0) {
                        videoList = videoListResponse.data as MutableList<DataDTO>
                        adapter?.setNewData(videoList)
                        findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                    } else {
                        videoList.addAll(videoListResponse.data!!)
                        adapter?.setList(videoList)
                    }
                    // Set again after each successful load; at click time it reads the current
                    // videoList and pageNumber.
                    adapter!!.setOnItemClickListener { _, _, position ->
                        runWhenActivityReady {
                            CallVideoListActivity.start(this@VideoListActivity2, videoList, position, subId, pageNumber)
                        }
                    }
                } catch (e: Exception) {
                    // The spinner is stopped on failure too, with refresh or load-more chosen by
                    // the same pageNumber test.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let { layout ->
                        if (pageNumber == 0) {
                            layout.finishRefresh()
                        } else {
                            layout.finishLoadMore()
                        }
                    }
                    // Timeouts and TLS handshake failures count as lost connectivity and show the
                    // no-network panel with pageNumber left unchanged; any other error on a later
                    // page steps pageNumber back by one.
                    if (e is SocketTimeoutException || e is SSLHandshakeException) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                    } else if (pageNumber > 0) {
                        pageNumber--
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // This matches the register call in initViews so that events stop reaching the destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        loadJob?.cancel()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CallEvent) {
        // Only "setCallPhone" events redraw the grid, and they do so without reloading data.
        if (event.value == "setCallPhone") {
            Logger.d("update list ${event.value}")
            adapter?.notifyDataSetChanged()
        }
    }

    private fun onBackClick(view: View){
        finish()
    }
}
