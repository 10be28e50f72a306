package com.alsarel.fkkdle.vbfnui.calsow

/**
 * Opens CallVideoListActivity at one item of the fragment's current list.
 */
class DownloadAction(
    private val fragment: VideoCallFragment,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // Position should index fragment.videoList; page and roomCode are read at click time.
        CallVideoListActivity.launcher.launch(
            fragment,
            fragment.videoList,
            position,
            fragment.roomCode,
            fragment.getPage()
        )
    }
}
