/*
 * Launches LocalVideoActivity with no extras for a result under request code 888, so its result
 * reaches the fragment; OpenLocalVideoAction runs it through runWhenActivityReady.
 */
package com.alsarel.fkkdle.vbfnui.calsow

import com.torteren.module.ui.call.VideoCallFragment
import com.torteren.module.ui.call.LocalVideoActivity

import org.jetbrains.anko.internals.AnkoInternals

class StartLocalVideoAction(private val fragment: VideoCallFragment) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        fragment.startActivityForResult(
            AnkoInternals.createIntent(
                activity,
                LocalVideoActivity::class.java,
                arrayOf()
            ), 888
        )
    }
}
