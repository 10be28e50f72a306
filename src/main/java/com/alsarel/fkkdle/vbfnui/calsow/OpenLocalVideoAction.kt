/*
 * Wraps StartLocalVideoAction in the activity's runWhenActivityReady call, which decides when the
 * local-video screen actually launches.
 */
package com.alsarel.fkkdle.vbfnui.calsow

import com.torteren.module.ui.call.VideoCallFragment

import app.permission.core.core.runWhenActivityReady

class OpenLocalVideoAction(private val fragment: VideoCallFragment) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        activity.runWhenActivityReady(StartLocalVideoAction(fragment))
    }
}
