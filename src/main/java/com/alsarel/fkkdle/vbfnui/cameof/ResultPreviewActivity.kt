/*
 * Shows a captured image whose file path comes from the "savePath" intent extra and lets the user
 * either save it or leave. The completion button acts on its current label: while it reads "保存", a
 * tap saves the image once through the media store; with any other label, the tap finishes the
 * activity. After a successful save, a delayed runnable on the shared handler hides the loading
 * indicator and changes the label to "完成", so the next tap closes the screen. onDestroy drops any
 * pending runnable.
 */
package com.alsarel.fkkdle.vbfnui.cameof

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.dialog.QuitDialog
import app.location.client.core.ClickBinder
import app.location.client.core.PreferenceStore
import app.location.client.core.PermissionSettings
import app.permission.core.core.runWhenActivityCreated
import com.bumptech.glide.Glide
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity

class     ResultPreviewActivity : LoadingActivity() {

    /**
     * Set only from the intent in initViews. When the extra is absent this stays null and every
     * save path is skipped.
     */
    var savePath: String? = null
        private set
    /**
     * Becomes true at the start of a save attempt, before the insert, so a failed insert still
     * blocks any later retry.
     */
    var saved = false
        private set
    private var quitDialog: QuitDialog? = null
    private val handler = Handler()
    /**
     * Held as a single instance so removeCallbacks can find and cancel an earlier post of it.
     */
    private val finishRunnable = Runnable { onSaveFinished() }

    override fun getLayoutId(): Int = R.layout.activity_result_preview
    override fun initViews(bundle: Bundle?) {
        val titleBar = findViewById<RelativeLayout>(R.id.rl_title)
        PermissionSettings.adjustLayout(this, titleBar)

        savePath = getIntent().getStringExtra("savePath")

        val ivNowPicture = this.findViewById<ImageView>(R.id.iv_now_picture)
        Glide.with(this).load(savePath).into(ivNowPicture)
    }

    override fun initData() {
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
                onCloseClick(it)
        }

        val tvComplte = this.findViewById<TextView>(R.id.tv_complte)

        ClickBinder.bindClick(tvComplte, object : ClickBinder.Callback {
            override fun call() {
                if (tvComplte.getText() == "保存") {
                    runWhenActivityCreated {
                        if (savePath != null) {
                            if (!saved) {
                                saveToMediaStore()
                            }

                        }

                    }

                } else {
                    finish()
                }
            }
        })
    }

    private fun onSaveFinished() {
        dismissLoading()
        val tv_complte = this.findViewById<TextView>(R.id.tv_complte)
        tv_complte.text = "完成"
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
    }

    private fun onCloseClick(view: View) {
        if (quitDialog == null) {
            quitDialog = QuitDialog(this)
        }
        // One dialog is reused across clicks, and its callback is replaced on each click.
        val dialog = quitDialog!!
        dialog.callback = object : QuitDialog.Callback {
            override fun onConfirm() {
                finish()
            }


        }

        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a finishRunnable still pending, so onSaveFinished does not run on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null)
    }

    // Registers the saved image with the media store and puts its path first in the stored template list
    private fun saveToMediaStore() {
        saved = true
        if (savePath != null) {
            showLoading(R.string.common_loading_saving)
            try {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, savePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // If the insert returns null, the non-null assertion throws, and the catch below
                // treats it as a failed save.
                val uri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values)!!
                // Asks the media scanner to index the file through a file URI built from the same
                // path.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$savePath")))


            } catch (e: Exception) {
                e.printStackTrace()
                // On a failed insert the path is not stored and no success is shown.
                dismissLoading()
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                return
            }
            var templates = mutableListOf<String>()
            templates = PreferenceStore.getInstance().getDataList<String>("templates")
            // Puts the new path first, so the newest entry leads. For example, two stored paths
            // become three, with savePath at index 0. An empty stored list is replaced by a fresh
            // one-item list.
            if (templates.size > 0) {
                templates.add(0, savePath!!)
            } else {
                templates = mutableListOf()
                templates.add(savePath!!)
            }
            PreferenceStore.getInstance().setDataList("templates", templates)
            // Cancels any earlier post, so only one delayed finish runs, 2000 ms after this save.
            handler.removeCallbacks(finishRunnable)
            handler.postDelayed(finishRunnable, 2000)
        }
    }
}
