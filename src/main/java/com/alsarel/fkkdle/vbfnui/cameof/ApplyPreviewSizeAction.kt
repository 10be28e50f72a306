/*
 * Cycles the fragment's camera preview through four sizes at its current width and keeps the
 * proportion icon and label colours in step. As a () -> Unit it can serve as a click callback.
 * Each call reads the preview height, stores the next size, rebinds the preview only with camera
 * permission, and always refreshes the layout.
 */
package com.alsarel.fkkdle.vbfnui.cameof

import com.bramerel.editor.ui.process.HomeCameraFragment

import android.Manifest
import android.content.pm.PackageManager
import android.util.Size
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dh.camera.memorizing.R
import org.jetbrains.anko.imageResource

class ApplyPreviewSizeAction(
	private val fragment: HomeCameraFragment
) : () -> Unit {

	override fun invoke() {
		// Switches the preview to the next aspect ratio based on the current height
		val previewHeight = fragment.getPreviewSize().height
		// Heights are checked against the same truncated products this method stores, so a height
		// it set earlier compares equal; with width 1080 and a ratio of 1.5, both sides are 1620.
		if (previewHeight == (fragment.getRatio4to3() * fragment.getPreviewWidth()).toInt()) {
			fragment.setPreviewSize(Size(fragment.getPreviewWidth(), fragment.getPreviewWidth()))
			val button = fragment.requireView()
				.findViewById<ImageView>(R.id.home_camera_image_proportion)
			button.imageResource = R.mipmap.camera_ratio_1_1
			fragment.requireView()
				.findViewById<TextView>(R.id.home_camera_image_Cropping)
				.setTextColor(fragment.resources.getColor(R.color.camera_label))
		} else {
			// The cycle runs 4:3, 1:1, 16:9, full, and the first match wins, so a maximum height
			// equal to a ratio height counts as that ratio.
			if (previewHeight == fragment.getPreviewWidth()) {
				fragment.setPreviewSize(Size(
					fragment.getPreviewWidth(),
					(fragment.getRatio16to9() * fragment.getPreviewWidth()).toInt()
				))
				val button = fragment.requireView()
					.findViewById<ImageView>(R.id.home_camera_image_proportion)
				button.imageResource = R.mipmap.camera_ratio_16_9
				fragment.requireView()
					.findViewById<TextView>(R.id.home_camera_image_Cropping)
					.setTextColor(fragment.resources.getColor(R.color.camera_label))
			} else if (previewHeight == (fragment.getRatio16to9() * fragment.getPreviewWidth()).toInt()) {
				fragment.setPreviewSize(Size(
					fragment.getPreviewWidth(),
					fragment.getMaxPreviewHeight()
				))
				val button = fragment.requireView()
					.findViewById<ImageView>(R.id.home_camera_image_proportion)
				button.imageResource = R.mipmap.camera_ratio_full
				fragment.requireView()
					.findViewById<TextView>(R.id.home_camera_image_Cropping)
					.setTextColor(fragment.resources.getColor(R.color.camera_label))
				// Only the full-height branch recolours the special-effects label; the other
				// branches leave it unchanged.
				fragment.requireView()
					.findViewById<TextView>(R.id.home_camera_image_special_effects)
					.setTextColor(fragment.resources.getColor(R.color.camera_label_on_preview))
			} else {
				// Any unmatched height, such as the maximum height, resets to 4:3.
				fragment.setPreviewSize(Size(
					fragment.getPreviewWidth(),
					(fragment.getRatio4to3() * fragment.getPreviewWidth()).toInt()
				))
				val button = fragment.requireView()
					.findViewById<ImageView>(R.id.home_camera_image_proportion)
				button.imageResource = R.mipmap.camera_ratio_4_3
				fragment.requireView()
					.findViewById<TextView>(R.id.home_camera_image_Cropping)
					.setTextColor(fragment.resources.getColor(R.color.camera_label))
			}
		}

		val hasCameraPermission =
			ContextCompat.checkSelfPermission(
				fragment.requireActivity(),
				Manifest.permission.CAMERA
			) == PackageManager.PERMISSION_GRANTED
		// Without permission the new size is still stored and the layout refreshed, but the
		// preview is not rebound.
		if (hasCameraPermission) {
			fragment.bindPreview()
		}
		fragment.refreshLayout()
	}
}
