package com.alsarel.fkkdle.vbfnui.walppde

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alsarel.fkkdle.vbfnui.bansme.BaseFragment
import com.dh.camera.memorizing.R

/**
 * 壁纸 tab: a grid of wallpapers; a tap opens WallpaperActivity with the wallpaper's URL.
 */
class TabThreeFragment : BaseFragment() {

    private var adapter: WallpaperAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_three
    }

    override fun initView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rcv_wallpaper)!!
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        adapter = WallpaperAdapter()
        recyclerView.adapter = adapter
    }

    override fun initData() {
    }
}
