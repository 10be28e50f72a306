package com.alsarel.fkkdle.vbfnui.calsow

import app.shared.ui.dialog.AgeSelectDialog

/**
 * Shows the age dialog first; local video starts only from its callback.
 */
class OpenLocalVideoAction(private val fragment: VideoCallFragment) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        AgeSelectDialog.show(activity, StartLocalVideoAction(fragment))
    }
}
