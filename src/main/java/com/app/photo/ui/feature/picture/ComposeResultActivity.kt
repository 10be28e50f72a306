/*
 * Shows a source image and lets the user switch between it and five cartoon styles produced by a
 * remote request, then saves the chosen version and opens PhotoEffectActivity with its path.
 * initViews reads the type and image path from the intent, loads the previews and binds each style
 * row to setSelectedIndex followed by refreshPreview. refreshPreview shows a cached style bitmap,
 * or calls requestStyle, which compresses the file, Base64-encodes it and uploads it. A successful
 * reply is decoded by showStyleImage into the matching bitmapStyle field. selectedIndex is the
 * shared state that display, request and save steps all read, so it must be set before
 * refreshPreview or saveComposedImage runs.
 */
package com.app.photo.ui.feature.picture

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity

import java.io.File

import app.request.ImageEffectRequest
import app.request.RequestCallback
import compressor.core.impl.CompressListener
import compressor.core.impl.ImageCompressor
import app.ui.dialog.CancelDialog
import app.ui.dialog.LoadingDialog
import app.dialog.FeatureTipDialog
import app.permission.core.core.runWhenActivityCreated
import app.permission.core.core.runWhenActivityAttached
import app.location.client.core.ClickBinder
import app.util.Base64Codec
import app.util.ImageSaver
import app.location.client.core.PermissionSettings
import app.location.client.core.ToastUtil

class ComposeResultActivity : LoadingActivity() {

    /**
     * Taken from the intent; Glide loads it as a URI, while ImageSaver.getFileByPath and
     * readFileBytes treat it as a file path.
     */
    private var imageUri: String? = null
    /**
     * Index 0 is the untouched source image; 1 to 5 each map to one cartoon style in
     * requestStyle and to one bitmapStyle field.
     */
    private var selectedIndex = 0 // 0原图,1,2,3,4,5 风格
    /**
     * Cached result for style 1, like the next four fields for styles 2 to 5; a field stays null
     * until a request for its style succeeds, and while null refreshPreview starts a new request
     * instead of showing it.
     */
    private var bitmapStyle1: Bitmap? = null
    private var bitmapStyle2: Bitmap? = null
    private var bitmapStyle3: Bitmap? = null
    private var bitmapStyle4: Bitmap? = null
    private var bitmapStyle5: Bitmap? = null
    /**
     * Created on first use by showLoadingDialog and reused for every later request; finishLoading
     * dismisses it.
     */
    private var requestLoadingDialog: LoadingDialog? = null

    /**
     * Passed on unchanged to PhotoEffectActivity and FeatureTipDialog; only this class can change
     * it.
     */
    var type = 1
        private set

    override fun getLayoutId(): Int {
        return R.layout.activity_compose_result
    }

    override fun initViews(savedInstanceState: Bundle?) {

        PermissionSettings.adjustLayout(this, findViewById<RelativeLayout>(R.id.rl))
        // Falls back to 1 when the intent carries no "type" extra.
        type = intent.getIntExtra("type", 1)
        imageUri = intent?.getStringExtra("imageUri")
        // iv_picture is the large preview that changes with the selection, while iv_yuantu is the
        // fixed thumbnail of the original row.
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
        Glide.with(this).load(imageUri).placeholder(R.mipmap.ic_picture_placeholder).into(findViewById<ImageView>(R.id.iv_yuantu))
        // Starts on the original so updateSelectionViews marks row 0 and no style request is sent
        // on open.
        selectedIndex = 0

        updateSelectionViews()

        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_save), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityCreated { saveComposedImage() }
            }
        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onCloseClicked(it)
        }

        // Each row sets the index before calling refreshPreview, because refreshPreview and
        // requestStyle read selectedIndex rather than taking a parameter; for example, tapping
        // rl_qtrmf sets 2, so the preview shows bitmapStyle2 or requests "jpcartoon".
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_yutu), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityAttached { setSelectedIndex(0); refreshPreview() }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_rmf), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityAttached { setSelectedIndex(1); refreshPreview() }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_qtrmf), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityAttached { setSelectedIndex(2); refreshPreview() }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_qtgmf), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityAttached { setSelectedIndex(3); refreshPreview() }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_fgmh), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityAttached { setSelectedIndex(4); refreshPreview() }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_mengm), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityAttached { setSelectedIndex(5); refreshPreview() }
            }
        })
    }


    /**
     * Finishing here means Back from PhotoEffectActivity does not return to this screen.
     */
    private fun openResultActivity(path: String) {
        val intent = Intent(this@ComposeResultActivity, PhotoEffectActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("imageUri", path)
        startActivity(intent)
        finish()
    }

    override fun initData() {
    }

    /**
     * Exactly one marker is visible for an index from 0 to 5, and none for any other value.
     */
    private fun updateSelectionViews() {
        findViewById<View>(R.id.view_select_0).visibility = if (selectedIndex == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (selectedIndex == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (selectedIndex == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (selectedIndex == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (selectedIndex == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (selectedIndex == 5) View.VISIBLE else View.GONE
    }


    private fun requestStyle() {
        showLoadingDialog()
        var style = ""
        // Captured before the asynchronous work so the reply can be compared against the selection
        // at the moment it arrives.
        val index = selectedIndex
        style = when (selectedIndex) {
            1 -> "jpcartoon_head"
            2 -> "jpcartoon"
            3 -> "hkcartoon"
            4 -> "classic_cartoon"
            5 -> "tccartoon"
            else -> ""
        }
        // Index 0, or any value outside 1 to 5, maps to no style; finishLoading(false) then closes
        // the dialog and shows the cancel dialog without any upload.
        if (style.isEmpty()) {
            finishLoading(false)
            return
        }
        // The source file is run through the compressor first, and the upload starts only once
        // onSuccess hands back the resulting file.
        val compressor = ImageCompressor.with(this, ImageSaver.getFileByPath(imageUri))
        compressor.setLevel(4)
        compressor.start(object : CompressListener {
            override fun onStart() {}

            override fun onError(throwable: Throwable) {
                // Compression and upload results may arrive off the main thread, so dialog and view
                // work goes through runOnUiThread.
                runOnUiThread { finishLoading(false) }
            }

            override fun onSuccess(file: File?) {
                // The compressed file's bytes, not the original's, become the Base64 request body.
                val encoded = Base64Codec.encode(ImageSaver.readFileBytes(file?.absolutePath))
                val cb = object : RequestCallback {
                    override fun error() {
                        runOnUiThread { finishLoading(false) }
                    }

                    override fun onSuccess(result: String) {
                        runOnUiThread {
                            finishLoading(true)
                            // The cache slot is chosen by selectedIndex when the reply arrives, so
                            // a reply whose style is no longer selected is dropped rather than
                            // stored and shown under the newer style.
                            if (index == selectedIndex) showStyleImage(result)
                        }
                    }
                }
                // The style name is the only argument that changes between calls; the processed
                // image comes back as a Base64 string in onSuccess.
                ImageEffectRequest().requestProcess(1, encoded, "", style, -1, "", cb)
            }
        })
    }

    /**
     * Decodes the Base64 reply into a bitmap, stores it in the slot of the current selectedIndex
     * so later visits skip the request, and shows it; for index 0 or any value outside 1 to 5
     * nothing is stored or shown.
     */
    private fun showStyleImage(base64: String) {
        when (selectedIndex) {
            1 -> {
                bitmapStyle1 = ImageSaver.toBitmap(Base64Codec.decode(base64))
                Glide.with(this).load(bitmapStyle1).into(findViewById<ImageView>(R.id.iv_picture))
            }

            2 -> {
                bitmapStyle2 = ImageSaver.toBitmap(Base64Codec.decode(base64))
                Glide.with(this).load(bitmapStyle2).into(findViewById<ImageView>(R.id.iv_picture))
            }

            3 -> {
                bitmapStyle3 = ImageSaver.toBitmap(Base64Codec.decode(base64))
                Glide.with(this).load(bitmapStyle3).into(findViewById<ImageView>(R.id.iv_picture))
            }

            4 -> {
                bitmapStyle4 = ImageSaver.toBitmap(Base64Codec.decode(base64))
                Glide.with(this).load(bitmapStyle4).into(findViewById<ImageView>(R.id.iv_picture))
            }

            5 -> {
                bitmapStyle5 = ImageSaver.toBitmap(Base64Codec.decode(base64))
                Glide.with(this).load(bitmapStyle5).into(findViewById<ImageView>(R.id.iv_picture))
            }
        }
    }

    /**
     * resetPreview runs first, so on a cache miss the old image is replaced while the request is
     * in flight rather than staying on screen under the new marker.
     */
    private fun refreshPreview() {
        resetPreview()
        when (selectedIndex) {
            0 -> Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
            1 -> if (bitmapStyle1 == null) requestStyle() else Glide.with(this).load(bitmapStyle1)
                .into(findViewById<ImageView>(R.id.iv_picture))

            2 -> if (bitmapStyle2 == null) requestStyle() else Glide.with(this).load(bitmapStyle2)
                .into(findViewById<ImageView>(R.id.iv_picture))

            3 -> if (bitmapStyle3 == null) requestStyle() else Glide.with(this).load(bitmapStyle3)
                .into(findViewById<ImageView>(R.id.iv_picture))

            4 -> if (bitmapStyle4 == null) requestStyle() else Glide.with(this).load(bitmapStyle4)
                .into(findViewById<ImageView>(R.id.iv_picture))

            5 -> if (bitmapStyle5 == null) requestStyle() else Glide.with(this).load(bitmapStyle5)
                .into(findViewById<ImageView>(R.id.iv_picture))
        }
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * Back and the close button both end up here; cancel just finishes, while confirm opens
     * FunctionalDisplayActivity with type 4 whatever this screen's type is.
     */
    override fun onBackPressed() {
        val featureTipDialog = FeatureTipDialog(this, type)
        featureTipDialog.listener = object : FeatureTipDialog.Callback {
            override fun cancel() {
                finish()
            }

            override fun onConfirm() {
                startActivity(Intent(this@ComposeResultActivity, FunctionalDisplayActivity::class.java).putExtra("type", 4))
                finish()
            }
        }
        featureTipDialog.show()
    }

    /**
     * Called on every outcome of requestStyle, whether the style is missing, compression failed,
     * the request failed or it succeeded.
     */
    private fun finishLoading(succeeded: Boolean) {
        if (!succeeded) {
            // The request failed, so the cancel dialog is shown before the
            // loading dialog closes.
            CancelDialog(this).show()
        }
        // The dialog is still null if no request has ever started, so the null check guards the
        // dismiss.
        if ((requestLoadingDialog != null) && requestLoadingDialog!!.isShowing) {
            requestLoadingDialog!!.dismiss()
        }
    }

    /**
     * One LoadingDialog instance is kept and shown again for later requests instead of being
     * created each time.
     */
    private fun showLoadingDialog() {
        if (null == requestLoadingDialog) {
            requestLoadingDialog = LoadingDialog(this)
            requestLoadingDialog!!.show()
        } else {
            requestLoadingDialog!!.show()
        }
    }

    /**
     * The original is read from imageUri, decoded and written out again through ImageSaver, then
     * announced to the media scanner; styles go through saveBitmap, which also inserts a
     * MediaStore row.
     */
    private fun saveComposedImage() {
        when (selectedIndex) {
            0 -> {
                val bytes = ImageSaver.readFileBytes(imageUri)
                val path = ImageSaver.saveBitmap(ImageSaver.toBitmap(bytes), this)
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$path")
                    )
                )
                openResultActivity(path)
            }

            1 -> saveBitmap(bitmapStyle1)
            2 -> saveBitmap(bitmapStyle2)
            3 -> saveBitmap(bitmapStyle3)
            4 -> saveBitmap(bitmapStyle4)
            5 -> saveBitmap(bitmapStyle5)
        }
    }

    /**
     * A null bitmap means the selected style was never fetched or its request failed, so a toast
     * asks the user to compose again and nothing is saved.
     */
    private fun saveBitmap(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val path = ImageSaver.saveBitmap(bitmap, this)
                val values = ContentValues()
                // Registers the saved file in MediaStore by its path with a JPEG MIME type before
                // the scan broadcast is sent.
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$path")
                    )
                )
                openResultActivity(path)
            } else {
                ToastUtil.showToast("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToast("保存失败")
        }
    }

    /**
     * Routes the close button through the same confirmation dialog as Back.
     */
    private fun onCloseClicked(view: View?) {
        onBackPressed()
    }

    /**
     * Updates the selection markers and starts a new load on the preview, replacing whatever it
     * showed, before refreshPreview loads the selected image.
     */
    private fun resetPreview() {
        updateSelectionViews()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture))
    }

}
