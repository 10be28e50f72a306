package com.app.photo.ui.feature.picture

import app.request.RequestCallback

/**
 * Handles compose results for the activity and switches to the UI thread before touching dialogs
 * or views.
 */
internal class ComposeCallback(private val activity: PictureTemplateActivity) : RequestCallback {

    override fun error() {
        activity.runOnUiThread { activity.showLoading(false) }
    }

    override fun onSuccess(str: String) {
        activity.runOnUiThread {
            // The loading dialog is dismissed before the result is decoded into the slot for the
            // current selection.
            activity.showLoading(true)
            activity.loadPictureFromPath(str)
        }
    }
}
