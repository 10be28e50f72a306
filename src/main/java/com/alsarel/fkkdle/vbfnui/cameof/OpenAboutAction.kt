/*
 * Opens AboutActivity from the fragment as a () -> Unit callback; requireActivity throws if the
 * fragment is detached.
 */
package com.alsarel.fkkdle.vbfnui.cameof

import com.bramerel.editor.ui.process.HomeCameraFragment

import android.content.Intent
import com.app.core.ui.feedback.AboutActivity

class OpenAboutAction(
	private val fragment: HomeCameraFragment
) : () -> Unit {

	override fun invoke() {
		fragment.startActivity(
			Intent(fragment.requireActivity(), AboutActivity::class.java)
		)
	}
}
