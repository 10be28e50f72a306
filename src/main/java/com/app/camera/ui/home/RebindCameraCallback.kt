package com.app.camera.ui.home

internal class RebindCameraCallback(private val fragment: HomeCameraFragment) :
    () -> Unit {
    /**
     * Adapts the fragment's rebind step to a no-argument function.
     */
    override fun invoke() = HomeCameraFragment.rebindCamera(fragment)
}
