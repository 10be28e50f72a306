package com.alsarel.fkkdle.vbfnui.calsow

import com.torteren.module.ui.call.VideoCallFragment
import com.torteren.module.ui.call.CallVideoListActivity

/**
 * Opens CallVideoListActivity at one item of the fragment's current list.
 */
class DownloadAction(
    private val fragment: VideoCallFragment,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // Position should index fragment.videoList; page and hotChannelId are read at click time.
        CallVideoListActivity.launcher.launch(
            fragment,
            fragment.videoList,
            position,
            fragment.hotChannelId,
            fragment.page
        )
    }
}
