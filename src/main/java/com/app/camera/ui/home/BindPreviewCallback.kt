package com.app.camera.ui.home

internal class BindPreviewCallback(private val fragment: HomeCameraFragment) :
    () -> Unit {
    /**
     * Adapts the fragment's preview binding to a no-argument function.
     */
    override fun invoke() = HomeCameraFragment.bindPreview(fragment)
}
