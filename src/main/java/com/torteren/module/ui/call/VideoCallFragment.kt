/*
 * Shows a two-column grid of videos, with a no-network panel swapped in for the grid while
 * offline. The path at start is initView, then updateNetworkStatus, then requestChannelIds, which
 * runs loadChannelIds with this fragment once a key arrives; refreshVideos then leads through
 * updateVideoState and loadVideoList to VideoListLoader, which also receives this fragment. The
 * public fields page, the channel ids, adapter and videoList are shared mutable state open to
 * those helpers and actions. initData registers with EventBus and binds every click and refresh
 * listener, and onDestroyView undoes the registration and cancels both jobs.
 */
package com.torteren.module.ui.call

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.location.client.core.ClickBinder
import app.location.client.core.Logger
import app.location.client.core.NetworkUtil
import app.location.client.core.PermissionSettings
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.BaseFragment
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import app.permission.core.core.checkStoragePermission
import app.permission.core.core.fetchCallShowKey
import app.permission.core.core.runWhenActivityReady
import app.ringtone.CallEvent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.alsarel.fkkdle.vbfnui.calsow.EmptyAction
import com.alsarel.fkkdle.vbfnui.calsow.EmptyAction2
import com.alsarel.fkkdle.vbfnui.calsow.OpenFeaturedAction
import com.alsarel.fkkdle.vbfnui.calsow.OpenLatestAction
import com.alsarel.fkkdle.vbfnui.calsow.OpenLocalVideoAction
import com.alsarel.fkkdle.vbfnui.calsow.OpenTrendingAction
import com.alsarel.fkkdle.vbfnui.calsow.OpenVideoListAction
import com.video.app.ui.call.VideoListLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoCallFragment : BaseFragment() {

    /**
     * Pull-to-refresh resets this to 0 and each load-more adds one before updateVideoState runs;
     * for example, a refresh followed by two load-mores leaves it at 2.
     */
    var page = 0
    /**
     * None of the three channel ids is assigned in this class, so they stay null until other code
     * sets them.
     */
    var coolChannelId: String? = null
    var latestChannelId: String? = null
    var hotChannelId: String? = null
    var adapter: VideoAdapter2? = null
    var videoList: MutableList<VideoListResponse.DataDTO> = ArrayList()

    // 协程作业引用，在 onDestroyView 中取消
    private var videoListJob: Job? = null
    private var channelJob: Job? = null


    override fun clearViews() {
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request code 888 hides the container, whatever resultCode or data hold.
        if (requestCode == 888) {
            hideContainer()
        }
    }

    override fun onDestroyView() {
        // Unregistering first means no CallEvent can reach the adapter once the view is being torn
        // down; it pairs with the register call in initData.
        EventBus.getDefault().unregister(this)
        // 取消所有协程作业
        channelJob?.cancel()
        videoListJob?.cancel()
        super.onDestroyView()
        // clearViews is empty in this class, so this call has no effect here.
        clearViews()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CallEvent) {
        // Only events whose value is "setCallPhone" redraw the list. Because the subscriber runs on
        // the MAIN thread, notifyDataSetChanged is called on the UI thread. The call is a no-op
        // before initData has created the adapter.
        if (event.value == "setCallPhone"){
            Logger.d("update list "+event.value)
           adapter?.notifyDataSetChanged()
        }
    }

    private fun hideContainer() {
        // requireView throws IllegalStateException if the fragment has no view, so this must only
        // run while the view exists.
        requireView().findViewById<FrameLayout>(R.id.fl_a_container).visibility = View.GONE
    }

    //视频列表请求（刷新/加载更多）
    private fun loadVideoList() {
        // The job is launched only inside the key callback, so videoListJob stays null until the
        // key arrives; a cancel issued before then does nothing. Each call replaces the reference,
        // so an earlier job that is still running can no longer be cancelled from here.
        fetchCallShowKey { key ->
            videoListJob = CoroutineScope(Dispatchers.Main).launch {
                VideoListLoader(key, this@VideoCallFragment).load()
            }
        }
    }

    override fun initView() {
        hideContainer()
        updateNetworkStatus()
    }

    /**
     * isNeedToast is forced with !!, so callers must not pass null explicitly; only the retry
     * button passes true, so only a retry while offline shows the toast.
     */
    private fun updateNetworkStatus(isNeedToast: Boolean? = false) {
        if (NetworkUtil.isConnected()) {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            // When online, this fetches channel ids rather than the list itself; the list load
            // follows through refreshVideos.
            requestChannelIds()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isNeedToast!!) Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }

    //视频列表请求
    private fun requestChannelIds() {
        // Each call, such as each retry tap, starts a new coroutine in a fresh Main scope and
        // overwrites channelJob. The scope is not tied to the lifecycle, so only the cancel in
        // onDestroyView stops the latest job.
        fetchCallShowKey { key ->
            channelJob = CoroutineScope(Dispatchers.Main).launch {
                loadChannelIds(key, this@VideoCallFragment)
            }
        }
    }


    // The category loader refreshes the list once the channel ids are known
    fun refreshVideos() = updateVideoState()

    /**
     * Unlike updateNetworkStatus, this loads the video list directly, skips the channel-id step
     * and never shows a toast.
     */
    private fun updateVideoState() {
        if (NetworkUtil.isConnected()) {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            loadVideoList()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
    }

    override fun initData() {
        PermissionSettings.adjustLayout(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_callvideo_top))

        // initData must run only once per view, because greenrobot EventBus throws if the same
        // subscriber is registered twice without unregistering in between.
        EventBus.getDefault().register(this)


        // Items fill two columns per row and scroll vertically.
        requireView().findViewById<RecyclerView>(R.id.rcv_video).layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        adapter = VideoAdapter2()
        // The adapter is created here, so CallEvents that arrive before this point are ignored by
        // the null-safe call in onEvent.
        requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter = adapter

        ClickBinder.bindClick(requireView().findViewById<TextView>(R.id.tv_try_again), object : ClickBinder.Callback {
            override fun call() {
                // Retry goes through the full network check, so when connected it fetches the
                // channel ids again before the list is loaded.
                updateNetworkStatus(true)
            }
        })

        ClickBinder.bindClick(requireView().findViewById<ImageView>(R.id.tv_local_video), object : ClickBinder.Callback {
            override fun call() {
                requireActivity().checkStoragePermission("isLocal_video", 3, OpenLocalVideoAction(this@VideoCallFragment))
            }
        })

        ClickBinder.bindClick(requireView().findViewById<ImageView>(R.id.iv_new), object : ClickBinder.Callback {
            override fun call() {
                requireActivity().runWhenActivityReady(OpenLatestAction(this@VideoCallFragment))
            }
        })
        ClickBinder.bindClick(requireView().findViewById<ImageView>(R.id.iv_hot), object : ClickBinder.Callback {
            override fun call() {
                // This OpenVideoListAction is named in full from com.video.app.ui.call, while the
                // classify button below uses the one imported from the calsow package; they are
                // two different classes with the same simple name.
                requireActivity().runWhenActivityReady(com.video.app.ui.call.OpenVideoListAction(this@VideoCallFragment))
            }
        })
        ClickBinder.bindClick(requireView().findViewById<ImageView>(R.id.iv_cool), object : ClickBinder.Callback {
            override fun call() {
                requireActivity().runWhenActivityReady(OpenTrendingAction(this@VideoCallFragment))
            }
        })
        ClickBinder.bindClick(requireView().findViewById<TextView>(R.id.tv_recommend_video), object : ClickBinder.Callback {
            override fun call() {
                requireActivity().runWhenActivityReady(OpenFeaturedAction(this@VideoCallFragment))
            }
        })
        ClickBinder.bindClick(requireView().findViewById<ImageView>(R.id.iv_classify), object : ClickBinder.Callback {
            override fun call() {
                requireActivity().runWhenActivityReady(OpenVideoListAction(this@VideoCallFragment))
            }
        })
        // The safe call skips binding the listener if the layout has no refreshLayout view.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting page before updateVideoState makes the new load start from the first
                // page.
                page = 0
                updateVideoState()
                requireActivity().runWhenActivityReady(EmptyAction)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incrementing page before the load starts means the loader, which holds this
                // fragment, sees the next page number.
                page++
                updateVideoState()
                requireActivity().runWhenActivityReady(EmptyAction2)
            }
        })
    }



    override fun getLayoutId(): Int {
        return R.layout.fragment_call_video2
    }
}
