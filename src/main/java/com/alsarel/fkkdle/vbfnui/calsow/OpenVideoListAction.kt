/*
 * Launches VideoListActivity with no extras for a result under request code 888, the same code the
 * other list-opening actions use, so its result reaches the fragment's onActivityResult.
 */
package com.alsarel.fkkdle.vbfnui.calsow

import com.torteren.module.ui.call.VideoCallFragment
import com.torteren.module.ui.call.VideoListActivity2
import com.torteren.module.ui.call.VideoListActivity

import org.jetbrains.anko.internals.AnkoInternals

class OpenVideoListAction(private val fragment: VideoCallFragment) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        fragment.startActivityForResult(
            AnkoInternals.createIntent(
                activity,
                VideoListActivity::class.java,
                arrayOf()
            ), 888
        )
    }
}
