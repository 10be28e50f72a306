package com.alsarel.fkkdle.vbfnui.cameof

import com.bramerel.editor.ui.process.HomeCameraFragment

import kotlinx.coroutines.delay
import app.location.client.core.u3a8u3b4u3b4u3a8u3a8u3b4u3b4

class SaveAndCloseAction(
	private val fragment: HomeCameraFragment
) {

	/**
	 * Refreshes the camera, shows a toast-style message, then waits half a second before closing.
	 */
	suspend fun run() {
		fragment.refreshCamera()
		u3a8u3b4u3b4u3a8u3a8u3b4u3b4.ΨδΨΣΣΣ("已保存到相册")
		// Gives the message 500 ms on screen before the camera closes.
		delay(500)
		fragment.closeCamera()
	}
}
