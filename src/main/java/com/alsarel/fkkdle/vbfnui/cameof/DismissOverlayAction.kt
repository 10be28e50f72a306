/*
 * Asks the fragment to dismiss its overlay, as a () -> Unit callback.
 */
package com.alsarel.fkkdle.vbfnui.cameof

import com.bramerel.editor.ui.process.HomeCameraFragment

class DismissOverlayAction(
	private val fragment: HomeCameraFragment
) : () -> Unit {

	override fun invoke() {
		fragment.dismissOverlay()
	}
}
