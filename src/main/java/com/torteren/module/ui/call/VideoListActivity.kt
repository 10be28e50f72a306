/*
 * Shows a screen of sub-categories fetched from a remote service, with a two-column grid of videos
 * for the selected one, paged through a pull-to-refresh layout. Loading starts at initData, goes
 * through updateNetwork to loadSubCategories, which selects the first sub-category and then calls
 * loadVideoList. Refresh, load-more and sub-category taps change page or subId and reach
 * loadVideoList through updateNetworkView. Both loaders read the shared subId, page and videoList
 * fields, and each keeps its Job so that a newer call cancels the pending one. A timeout or SSL
 * handshake failure hides the list and shows a no-network panel whose retry button starts again
 * from the sub-categories.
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
import com.video.call.ui.home.bean.ListResponse
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.permission.core.core.fetchCallShowKey
import app.permission.core.core.runWhenActivityReady
import app.api.remote.ServiceFactory
import app.ringtone.CallEvent
import app.location.client.core.ClickBinder
import app.location.client.core.Logger
import app.location.client.core.NetworkUtil
import app.location.client.core.PermissionSettings
import app.location.client.core.PreferenceStore
import java.util.UUID
import java.util.concurrent.CancellationException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

class VideoListActivity : LoadingActivity() {
    /**
     * Job of the sub-category request; loadSubCategories cancels it before starting a new one.
     */
    private var categoryJob: Job? = null
    private var subAdapter: CategoryAdapter? = null
    /**
     * Id of the selected sub-category, sent as "id" by loadVideoList; it is null until the first
     * sub-category reply arrives.
     */
    private var subId: String? = null
    /**
     * Zero-based page index sent as "px" with a page size of 10; page 0 replaces the video list
     * and any higher page appends to it.
     */
    private var page = 0
    private var videoAdapter: VideoAdapter2? = null
    private var loadJob: Job? = null
    /**
     * Items shown in the sub-category row: the top-level entries followed by the kept entries of
     * the group.
     */
    private var subCategories: MutableList<ListResponse.DataDTO.ColsDTO> = mutableListOf()
    /**
     * Backing list of the video grid; it is reassigned on page 0 and grown on later pages.
     */
    private var videoList: MutableList<VideoListResponse.DataDTO> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.activity_video_list

    /**
     * Both loaders launch on a standalone CoroutineScope(Dispatchers.Main) that is not bound to
     * this activity, so their jobs are cancelled here to keep them from touching views after
     * destroy.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        categoryJob?.cancel()
        loadJob?.cancel()
        super.onDestroy()
    }

    /**
     * Runs on the main thread and only redraws the rows for the "setCallPhone" value; the list
     * data is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CallEvent) {
        if (event.value == "setCallPhone") {
            Logger.d("update list ${event.value}")
            videoAdapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        updateNetwork()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        PreferenceStore.put("isFirst", true)
        PermissionSettings.adjustLayout(
            this,
            findViewById<RelativeLayout>(R.id.rl_classify_top)
        )
        PermissionSettings.setStatusBarDark(this, true)
        // Cleared before loading; loadSubCategories clears it again before each refill, so a
        // retry does not repeat the row.
        subCategories.clear()
        // Registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        // Two columns, scrolling vertically.
        findViewById<RecyclerView>(R.id.rcv_video).layoutManager =
            GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        videoAdapter = VideoAdapter2()
        findViewById<RecyclerView>(R.id.rcv_video).adapter = videoAdapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Passes true so a toast appears if the device is still offline.
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_try_again), object : ClickBinder.Callback {
            override fun call() {
                updateNetwork(true)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Resetting to 0 makes loadVideoList replace the list and stop the refresh
                    // indicator rather than load-more.
                    page = 0
                    updateNetworkView()

                    runWhenActivityReady {

                    }

                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // page is bumped before the request, so loadVideoList asks for the next page
                    // index; a failure that leaves the list on screen steps it back.
                    page += 1
                    updateNetworkView()
                    runWhenActivityReady {

                    }

                }
            })
    }





    private fun loadSubCategories() {
        // fetchCallShowKey supplies the key sent as "a"; the request asks for 20 sub-categories
        // from offset 0.
        fetchCallShowKey { key ->
            this@VideoListActivity.categoryJob?.cancel()
            this@VideoListActivity.categoryJob = CoroutineScope(Dispatchers.Main).launch {
                try {

                    // 请求子分类
                    val subResponse = ServiceFactory(4).api.colSub(hashMapOf(
                       "a" to key,
                        "id" to "318633",
                        "px" to 0,
                        "ps" to 20,
                        "tc" to UUID.randomUUID().toString().replace("-","")

                    ))
                    subResponse.data?.cols?.let { cols ->
                        val topCategories = cols.filter { it.id!="318629" }
                        val groups = cols.filter { it.id=="318629" }
                        var groupCategories = groups[0].cols as List<ListResponse.DataDTO.ColsDTO>
                        subCategories.clear()
                        subCategories.addAll(topCategories)
                        for (d in groupCategories) {
                            // Entries whose name matches this literal are left out of the row.
                            if (d.name=="美女"){
                                // Because groupCategories is a read-only List var, -= builds a new
                                // list without d and reassigns groupCategories; the loop keeps
                                // iterating the list it started with, so removing during the loop
                                // does not disturb it.
                                groupCategories -= d
                            }
                        }
                        subCategories.addAll(groupCategories)
                        findViewById<RecyclerView>(R.id.rcv_sub).apply {
                            // The span count equals the item count, so all sub-categories sit in
                            // one row; for example, 5 items give 5 columns.
                            layoutManager = GridLayoutManager(this@VideoListActivity,  subCategories.size, RecyclerView.VERTICAL, false)
                        }
                        subAdapter = CategoryAdapter()
                        findViewById<RecyclerView>(R.id.rcv_sub).apply {
                            adapter = subAdapter
                        }
                        // The first sub-category starts selected, and its id drives the first
                        // video request from page 0; subId must be set before loadVideoList reads
                        // it with !!.
                        this@VideoListActivity.subCategories[0].selected = true
                        subId = subCategories[0].id
                        page = 0
                        Logger.d("subid ${subCategories[0].id}")
                        subAdapter?.setNewData(subCategories)
                        // Loads page 0 of the first sub-category.
                        loadVideoList()
                        // 设置适配器点击监听器
                        subAdapter?.setOnItemClickListener { _, _, position ->
                            runWhenActivityReady {

                            }
                            subId = this@VideoListActivity.subCategories[position].id
                            for (d in subCategories) {
                                d.selected = d.id==subId
                            }
                            Logger.d("subid click ${subId}")
                            page = 0
                            // Stops a load-more that is still showing, since the list is about to
                            // be replaced.
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                            // Reloads videos only if the device is online; otherwise it shows the
                            // no-network panel.
                            updateNetworkView()
                            subAdapter?.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                    // Only timeout and SSL handshake failures change the screen; any other failure
                    // leaves it as it was.
                    when (e) {
                        is SocketTimeoutException,
                        is SSLHandshakeException -> {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                                View.VISIBLE
                        }
                    }

                }
            }
        }

    }

    private fun loadVideoList() {
        fetchCallShowKey { key ->
            // A newer load replaces the pending one, so a late reply of the old page or
            // sub-category cannot land in the new list.
            this@VideoListActivity.loadJob?.cancel()
            this@VideoListActivity.loadJob = CoroutineScope(Dispatchers.Main).launch {
                try {

                    // 请求视频
                    val videoResponse = ServiceFactory(4).api
                        .colresVr(hashMapOf("a" to key,
                            "id" to subId!!, "px" to page, "ps" to 10,
                            "tc" to UUID.randomUUID().toString().replace("-","")))
                    // The page value picks which indicator to stop, refresh for page 0 and
                    // load-more otherwise.
                    if (page == 0) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }
                    videoResponse.data?.let { data ->
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(
                            data.size >= 10
                        )

                        if (page == 0) {
                            // On page 0 the reply itself becomes the backing list, and the grid
                            // scrolls back to the top.
                            videoList = data as MutableList<VideoListResponse.DataDTO>
                            videoAdapter?.setNewData(videoList)
                            findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                        } else {
                            // Later pages append; for example, a third page after 20 items brings
                            // the list to 30.
                            videoList.addAll(data)
                            videoAdapter?.setList(videoList)
                        }
                        // 设置适配器点击监听器
                        videoAdapter!!.setOnItemClickListener { _, _, position ->
                            runWhenActivityReady {
                                CallVideoListActivity.launcher.launch(this@VideoListActivity,videoList,position,subId,page)

                            }

                        }
                    }
                } catch (e: Exception) {
                    // The indicator is stopped on failure too, so it does not keep spinning.
                    if (page == 0) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }
                    when (e) {
                        is SocketTimeoutException,
                        is SSLHandshakeException -> {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                                View.VISIBLE
                        }
                        // a load replaced by a newer one keeps the newer page
                        else -> if (page > 0 && e !is CancellationException) page -= 1
                    }
                }
            }
        }

    }

    /**
     * Unlike updateNetwork, this reloads only the videos for the current subId and page, not the
     * sub-categories.
     */
    private fun updateNetworkView() {
        if (NetworkUtil.isConnected()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            loadVideoList()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
    }

    /**
     * showToast is true only from the retry button, so the toast appears on a user retry but not on
     * the first load.
     */
    private fun updateNetwork(showToast: Boolean? = false) {
        // A first load or a retry refetches the sub-categories, which then reload videos from page
        // 0.
        if (NetworkUtil.isConnected()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            loadSubCategories()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            // showToast is a nullable Boolean that defaults to false; the toast is shown only when
            // it is true.
            if (showToast!!) {
                Toast.makeText(this@VideoListActivity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()

            }
        }
    }

}
