package com.bramerel.editor.ui.home.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import app.location.client.core.ClickBinder
import app.location.client.core.PermissionSettings
import app.location.client.core.ToastUtil
import app.util.ImageSaver
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.dh.camera.memorizing.R

/**
 * Camera screen opened from the photo picker's camera tile: shows the back camera's preview and,
 * on the shutter, saves the frame as a picture and returns its path as "imageUri".
 */
class ComicCameraActivity : LoadingActivity() {

    private var controller: LifecycleCameraController? = null

    override fun getLayoutId(): Int = R.layout.activity_comic_camera

    override fun initViews(savedInstanceState: Bundle?) {
        PermissionSettings.adjustLayout(this, findViewById<RelativeLayout>(R.id.rl_comic_camera_top))
        controller = LifecycleCameraController(this).also {
            // Bound to this activity's lifecycle, so the camera starts and stops with the screen.
            it.bindToLifecycle(this)
            findViewById<PreviewView>(R.id.comic_camera_preview).controller = it
        }
        findViewById<ImageView>(R.id.iv_comic_camera_close).setOnClickListener { finish() }
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_comic_camera_take), ClickBinder.Callback { takePicture() })
    }

    override fun initData() {
    }

    /** Saves the current frame; without a frame (camera not streaming) it tells the user so. */
    fun takePicture() {
        // The preview's current frame; null until the camera streams.
        val frame = findViewById<PreviewView>(R.id.comic_camera_preview).bitmap
        if (frame == null) {
            ToastUtil.show("拍照失败")
            return
        }
        val path = ImageSaver.saveBitmap(frame, this)
        // Recycled once saved; this frame is not drawn again.
        frame.recycle()
        // The path goes back only when the caller asked with isTake; otherwise the picture is just
        // saved.
        if (intent.getBooleanExtra("isTake", false)) {
            setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", path))
        }
        finish()
    }

    override fun onDestroy() {
        // Releases the camera before the activity goes.
        controller?.unbind()
        super.onDestroy()
    }
}
