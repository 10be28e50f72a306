package com.alsarel.fkkdle.vbfnui.calsow

import com.torteren.module.ui.call.VideoCallFragment
import com.torteren.module.ui.call.VideoListActivity2

import android.content.Intent

/**
 * Opens VideoListActivity2 on the "latest" channel, using latestChannelId as its id.
 */
class OpenLatestAction(private val fragment: VideoCallFragment) : () -> Unit {
    override fun invoke() {
        val i = Intent(fragment.requireContext(), VideoListActivity2::class.java)
        //传给视频页的频道id
        i.putExtra("subid", fragment.latestChannelId)
        //传给视频页的频道名称
        i.putExtra("name", "最新")
        // Request code 888 is shared by every list action, so results look alike.
        fragment.startActivityForResult(i, 888)
    }
}
