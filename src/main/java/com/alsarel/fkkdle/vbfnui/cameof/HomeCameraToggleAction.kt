/*
 * Asks the fragment to toggle its camera, as a () -> Unit callback.
 */
package com.alsarel.fkkdle.vbfnui.cameof

import com.bramerel.editor.ui.process.HomeCameraFragment

class HomeCameraToggleAction(
	private val fragment: HomeCameraFragment
) : () -> Unit {

	override fun invoke() {
		fragment.toggleCamera()
	}
}
