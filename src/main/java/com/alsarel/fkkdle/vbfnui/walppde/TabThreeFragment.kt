package com.alsarel.fkkdle.vbfnui.walppde

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.ServiceFactory
import app.location.client.core.ClickBinder
import app.location.client.core.Logger
import app.location.client.core.NetworkUtil
import app.location.client.core.PermissionSettings
import app.location.client.core.ToastUtil
import app.permission.core.core.fetchCallShowKey
import com.alsarel.fkkdle.vbfnui.bansme.BaseFragment
import com.dh.camera.memorizing.R
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 壁纸 tab: a grid of wallpapers from the catalogue's "壁纸" column; a tap opens
 * WallpaperActivity with the wallpaper's image URL.
 */
class TabThreeFragment : BaseFragment() {

    private var adapter: WallpaperAdapter? = null
    private var wallpaperJob: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_three
    }

    override fun initView() {
        PermissionSettings.adjustLayout(requireActivity(), requireView().findViewById<View>(R.id.tv_wallpaper_title)!!)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rcv_wallpaper)!!
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        adapter = WallpaperAdapter()
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            WallpaperActivity.launch(requireContext(), adapter!!.getItem(position))
        }
        ClickBinder.bindClick(requireView().findViewById(R.id.tv_wallpaper_retry)!!, ClickBinder.Callback {
            updateNetworkStatus(true)
        })
        updateNetworkStatus()
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        wallpaperJob?.cancel()
        super.onDestroyView()
    }

    /**
     * With a network the grid is shown and loaded; without one the no-network view is shown, and
     * the retry button also toasts the message.
     */
    private fun updateNetworkStatus(isNeedToast: Boolean = false) {
        if (NetworkUtil.isConnected()) {
            showNoNetwork(false)
            requestWallpapers()
        } else {
            showNoNetwork(true)
            if (isNeedToast) ToastUtil.show(getString(R.string.wallpaper_no_network))
        }
    }

    private fun showNoNetwork(show: Boolean) {
        val view = view ?: return
        view.findViewById<RecyclerView>(R.id.rcv_wallpaper)!!.visibility = if (show) View.GONE else View.VISIBLE
        view.findViewById<LinearLayout>(R.id.ll_wallpaper_no_network)!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Finds the "壁纸" column in the catalogue (as the call-show tab finds its columns) and shows
     * the image of each of its items. A failed request shows the no-network view.
     */
    private fun requestWallpapers() {
        fetchCallShowKey { key ->
            wallpaperJob?.cancel()
            wallpaperJob = CoroutineScope(Dispatchers.IO).launch {
                val urls = try {
                    val api = ServiceFactory(4).api
                    val column = api.colSub(params(key, CATALOGUE_ID, 0, 20)).data?.cols
                        ?.firstOrNull { it.name == COLUMN_NAME }
                    if (column?.id == null) {
                        emptyList()
                    } else {
                        api.colresVr(params(key, column.id!!, 0, PAGE_SIZE)).data.orEmpty()
                            .mapNotNull { it.imgUrl }
                    }
                } catch (e: Exception) {
                    Logger.d("wallpaper list failed: $e")
                    null
                }
                withContext(Dispatchers.Main) {
                    if (urls == null) {
                        showNoNetwork(true)
                    } else {
                        adapter?.setList(urls)
                    }
                }
            }
        }
    }

    private fun params(key: String, id: String, page: Int, size: Int): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["a"] = key
        map["id"] = id
        map["px"] = page
        map["ps"] = size
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        return map
    }

    companion object {
        private const val CATALOGUE_ID = "318633"
        private const val COLUMN_NAME = "壁纸"
        private const val PAGE_SIZE = 30
    }
}
