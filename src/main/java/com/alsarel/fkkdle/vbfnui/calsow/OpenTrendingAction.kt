package com.alsarel.fkkdle.vbfnui.calsow

import com.torteren.module.ui.call.VideoCallFragment
import com.torteren.module.ui.call.VideoListActivity2

import android.content.Intent

/**
 * Opens VideoListActivity2 on the "trending" channel, using coolChannelId as its id.
 */
class OpenTrendingAction(private val fragment: VideoCallFragment) : () -> Unit {
    override fun invoke() {
        val i = Intent(fragment.requireContext(), VideoListActivity2::class.java)
        //传给视频页的频道id
        i.putExtra("subid", fragment.coolChannelId)
        //传给视频页的频道名称
        i.putExtra("name", "炫酷")
        // Uses the shared request code 888.
        fragment.startActivityForResult(i, 888)
    }
}
