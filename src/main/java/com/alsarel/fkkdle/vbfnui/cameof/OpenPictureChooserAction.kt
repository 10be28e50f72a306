/*
 * Starts PictureChooseActivity from the fragment as a () -> Unit callback; requireActivity throws
 * when no activity is attached.
 */
package com.alsarel.fkkdle.vbfnui.cameof

import com.bramerel.editor.ui.process.PictureChooseActivity

import com.bramerel.editor.ui.process.HomeCameraFragment

import android.content.Intent

class OpenPictureChooserAction(
	private val fragment: HomeCameraFragment
) : () -> Unit {

	override fun invoke() {
		fragment.startActivity(
			Intent(fragment.requireActivity(), PictureChooseActivity::class.java)
		)
	}
}
