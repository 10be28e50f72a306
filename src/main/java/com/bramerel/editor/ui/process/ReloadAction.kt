/*
 * Each call simply asks the fragment to run bindPreview again.
 */
package com.bramerel.editor.ui.process

class ReloadAction(private val fragment: HomeCameraFragment) : () -> Unit {
    override fun invoke() {
        fragment.bindPreview()
    }
}
