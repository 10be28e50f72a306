package com.app.photo.ui.feature.picture

import app.request.RequestCallback

/**
 * Handles compose results for the activity and switches to the UI thread before touching dialogs
 * or views.
 */
internal class ComposeCallback(private val activity: PictureTemplateActivity, private val index: Int) : RequestCallback {

    override fun error() {
        activity.runOnUiThread { activity.finishLoading(false) }
    }

    override fun onSuccess(result: String) {
        activity.runOnUiThread {
            // The loading dialog is dismissed before the result is decoded into its slot, which
            // happens only while its selection is still the current one.
            activity.finishLoading(true)
            activity.showComposedPicture(result, index)
        }
    }
}
