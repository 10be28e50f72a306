/*
 * Starts VideoListActivity2 for a result from the given fragment, passing its hot channel id and a
 * fixed name, as a callable no-argument action.
 */
package com.video.app.ui.call

import android.content.Intent
import com.torteren.module.ui.call.VideoCallFragment
import com.torteren.module.ui.call.VideoListActivity2

class OpenVideoListAction(
    private val fragment: VideoCallFragment
): () -> Unit {

    override fun invoke() {
        // The result returns to this fragment's onActivityResult under request code 888.
        fragment. startActivityForResult(
            Intent(fragment. requireContext(), VideoListActivity2::class.java)
                .apply {
                    putExtra("subid", fragment.hotChannelId)
                    putExtra("name", "最热")
                },
            888
        )
    }

}
