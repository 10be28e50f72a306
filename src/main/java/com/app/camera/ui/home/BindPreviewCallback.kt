/*
 * Wraps HomeCameraFragment.bindPreview for the given fragment as a no-argument function value.
 */
package com.app.camera.ui.home

import com.bramerel.editor.ui.process.HomeCameraFragment

internal class BindPreviewCallback(private val fragment: HomeCameraFragment) :
    () -> Unit {
    override fun invoke() = HomeCameraFragment.bindPreview(fragment)
}
