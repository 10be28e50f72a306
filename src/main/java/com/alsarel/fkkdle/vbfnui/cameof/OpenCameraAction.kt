/*
 * Asks the fragment to open its camera, as a () -> Unit callback.
 */
package com.alsarel.fkkdle.vbfnui.cameof

import com.bramerel.editor.ui.process.HomeCameraFragment

class OpenCameraAction(
	private val fragment: HomeCameraFragment
) : () -> Unit {

	override fun invoke() {
		fragment.openCamera()
	}
}
