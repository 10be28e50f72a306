/*
 * Lets the user preview a picture, given by file path, in its original form and in five generated
 * styles, then save one and open it in the editor. Tapping a tile sets selectedIndex and calls
 * loadSelectedPicture, which either shows a cached bitmap or calls composeImage. composeImage
 * compresses the file, Base64-encodes it and sends it through ImageEffectRequest; the reply
 * returns through ComposeCallback to finishLoading and showComposedPicture. The five bitmap fields
 * are a per-style cache that only showComposedPicture fills. selectedIndex is shared state that
 * decides which slot a reply lands in and what saveSelectedImage writes.
 */
package com.app.photo.ui.feature.picture

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.bramerel.editor.ui.home.select.PhotoSelectActivity

import java.io.File

import app.request.ImageEffectRequest
import app.ui.dialog.CancelDialog
import app.ui.dialog.LoadingDialog
import app.permission.core.core.runWhenActivityCreated
import app.dialog.FeatureTipDialog
import app.util.Base64Codec as Base64Utils
import app.location.client.core.ClickBinder
import app.util.ImageSaver
import app.location.client.core.PreferenceStore
import app.location.client.core.PermissionSettings
import app.location.client.core.ToastUtil
import compressor.core.impl.CompressListener
import compressor.core.impl.ImageCompressor

class PictureTemplateActivity : LoadingActivity() {
    /**
     * Read from the launching intent's "type" extra, defaulting to 1, and forwarded unchanged to
     * FeatureTipDialog, ImageEffectRequest and the editor.
     */
    private var type = 1
    /**
     * Source picture location; Glide displays it, and ImageSaver reads it as a file path both for
     * compression and for saving the original.
     */
    private var imageUri: String? = null
    /**
     * Created on first use by showLoadingDialog and reused for every later request; finishLoading
     * only dismisses it and never clears the field.
     */
    private var requestLoadingDialog: LoadingDialog? = null
    /**
     * Cache slots for styles 1 to 5. Each stays null until a reply for that style arrives while it
     * is still selected, and a null slot makes loadSelectedPicture send a request.
     */
    private var firstBitmap: Bitmap? = null
    private var secondBitmap: Bitmap? = null
    private var thirdBitmap: Bitmap? = null
    private var fourthBitmap: Bitmap? = null
    private var fifthBitmap: Bitmap? = null
    /**
     * 0 is the original picture and 1 to 5 are the styles; it always reflects the tile tapped
     * last, not the tile a pending request was sent for.
     */
    private var selectedIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_template
    }

    /**
     * Back never leaves directly: the tip dialog decides, and both of its choices finish this
     * screen, with confirm first opening the photo picker with type 14.
     */
    public override fun onBackPressed() {
        val dialog = FeatureTipDialog(this, type)
        dialog.listener = object : FeatureTipDialog.Callback {
            override fun onConfirm() {
                startActivity(Intent(this@PictureTemplateActivity, PhotoSelectActivity::class.java)
                        .putExtra("type", 14))
                finish()
            }

            override fun cancel() {
                finish()
            }
        }
        dialog.show()
    }

    override fun initData() {}

    override fun initViews(bundle: Bundle?) {
        PermissionSettings.adjustLayout(this, findViewById<RelativeLayout>(R.id.rl_picture_bbfx_all))
        val intent = intent
        // Without an intent, type stays 1 and imageUri stays null.
        if (intent != null) {
            type = intent.getIntExtra("type", 1)
            imageUri = intent.getStringExtra("imageUri")
        }
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
        // The original also fills the original tile's thumbnail, which shows a placeholder until
        // it loads.
        Glide.with(this).load(imageUri).placeholder(R.mipmap.ic_picture_placeholder).into(findViewById<ImageView>(R.id.iv_picture_bbfx_yuantu))
        // The screen starts on the original, so only the first marker is shown.
        selectedIndex = 0
        updateSelectionViews()
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_picture_bbfx_save), object : ClickBinder.Callback {
            override fun call() {
                saveSelectedImage()
            }
        })
        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener { onBackPressed() }
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_yuantu), object : ClickBinder.Callback {
            override fun call() {
                // Each tile handler sets the index before loading, because loadSelectedPicture and
                // everything it calls read selectedIndex rather than taking a parameter.
                selectedIndex = 0
                loadSelectedPicture()
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_liuhai), object : ClickBinder.Callback {
            override fun call() {
                selectedIndex = 1
                loadSelectedPicture()
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_changfa), object : ClickBinder.Callback {
            override fun call() {
                selectedIndex = 2
                loadSelectedPicture()
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_liuchang), object : ClickBinder.Callback {
            override fun call() {
                selectedIndex = 3
                loadSelectedPicture()
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_zengfa), object : ClickBinder.Callback {
            override fun call() {
                selectedIndex = 4
                loadSelectedPicture()
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_zhifa), object : ClickBinder.Callback {
            override fun call() {
                selectedIndex = 5
                loadSelectedPicture()
            }
        })
    }

    /**
     * Exactly one selection marker is visible.
     */
    fun updateSelectionViews() {
        findViewById<View>(R.id.view_select_0).visibility = if (selectedIndex == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (selectedIndex == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (selectedIndex == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (selectedIndex == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (selectedIndex == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (selectedIndex == 5) View.VISIBLE else View.GONE
    }

    fun loadSelectedPicture() {
        runWhenActivityCreated {
            // The markers are refreshed here first, so the tapped tile is marked even while its
            // style is still being composed.
            resetPicture()
            val imageView = findViewById<ImageView>(R.id.iv_picture_bbfx_picture)
            // Styles not generated yet are requested from the compose service.
            when (selectedIndex) {
                0 -> Glide.with(this).load(imageUri).into(imageView)
                // Example: tapping tile 2 the first time finds secondBitmap null and calls
                // composeImage; tapping it again after a successful reply loads the cached bitmap
                // without a request.
                1 -> if (firstBitmap == null) {
                    composeImage()
                } else {
                    Glide.with(this).load(firstBitmap).into(imageView)
                }
                2 -> if (secondBitmap == null) {
                    composeImage()
                } else {
                    Glide.with(this).load(secondBitmap).into(imageView)
                }
                3 -> if (thirdBitmap == null) {
                    composeImage()
                } else {
                    Glide.with(this).load(thirdBitmap).into(imageView)
                }
                4 -> if (fourthBitmap == null) {
                    composeImage()
                } else {
                    Glide.with(this).load(fourthBitmap).into(imageView)
                }
                5 -> if (fifthBitmap == null) {
                    composeImage()
                } else {
                    Glide.with(this).load(fifthBitmap).into(imageView)
                }
            }
        }
    }

    fun resetPicture() {
        updateSelectionViews()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
    }

    fun composeImage() {
        // The dialog is shown before the option check, so every early return must dismiss it
        // again, which the finishLoading(false) below does.
        showLoadingDialog()
        var option = ""
        // Taken before any asynchronous work starts, since selectedIndex can change before the
        // reply comes back.
        val index = selectedIndex
        // Maps selection to the service option, for example selection 5 sends "901"; selection 0
        // or any other value leaves option empty.
        when (selectedIndex) {
            1 -> option = "0"
            2 -> option = "1"
            3 -> option = "2"
            4 -> option = "3"
            5 -> option = "901"
        }
        if (option.isEmpty()) {
            finishLoading(false)
            return
        }
        // The compressed copy, not the file at imageUri, is what gets encoded and uploaded.
        val compressor = ImageCompressor.with(this, ImageSaver.getFileByPath(imageUri))
        compressor.setLevel(4)
        compressor.start(object : CompressListener {
            override fun onStart() {}

            override fun onError(throwable: Throwable) {
                // A compression error ends like a failed request: failure dialog plus dismissed
                // loading dialog, run on the UI thread.
                runOnUiThread { finishLoading(false) }
            }

            override fun onSuccess(file: File?) {
                val encoded = Base64Utils.encode(ImageSaver.readFileBytes(file?.absolutePath))
                // The result arrives through ComposeCallback with the selection it was made for,
                // so a result whose selection changed during the request is dropped, not filed
                // under the newer style.
                ImageEffectRequest().requestProcess(type, encoded, "", "", -1, option, ComposeCallback(this@PictureTemplateActivity, index))
            }
        })
    }

    /**
     * base64 is the image data; it is decoded, cached in the slot for the current selection, and
     * displayed, unless index, the selection it was made for, is no longer
     * the current one.
     */
    fun showComposedPicture(base64: String, index: Int) {
        // A dropped reply leaves its slot null, so reselecting that style sends a new request.
        if (index != selectedIndex) return
        // Here index equals selectedIndex, so the reply is always cached in the slot it was
        // requested for.
        when (selectedIndex) {
            1 -> {
                firstBitmap = ImageSaver.toBitmap(Base64Utils.decode(base64))
                Glide.with(this).load(firstBitmap).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            2 -> {
                secondBitmap = ImageSaver.toBitmap(Base64Utils.decode(base64))
                Glide.with(this).load(secondBitmap).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            3 -> {
                thirdBitmap = ImageSaver.toBitmap(Base64Utils.decode(base64))
                Glide.with(this).load(thirdBitmap).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            4 -> {
                fourthBitmap = ImageSaver.toBitmap(Base64Utils.decode(base64))
                Glide.with(this).load(fourthBitmap).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            5 -> {
                fifthBitmap = ImageSaver.toBitmap(Base64Utils.decode(base64))
                Glide.with(this).load(fifthBitmap).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
        }
    }

    fun saveSelectedImage() {
        runWhenActivityCreated {
            when (selectedIndex) {
                // The original is decoded from the file at imageUri, saved as a new copy,
                // announced to the media scanner and opened in the editor; unlike a style, it is
                // not added to the stored "templates" list and is not inside a try/catch.
                0 -> {
                    val saveNewPath = ImageSaver.saveBitmap(ImageSaver.toBitmap(ImageSaver.readFileBytes(imageUri)), this@PictureTemplateActivity)
                    sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://$saveNewPath")))
                    openEditor(saveNewPath)
                }
                // A style that was never composed passes null, which saveBitmapToGallery reports
                // with a toast instead of saving.
                1 -> saveBitmapToGallery(firstBitmap)
                2 -> saveBitmapToGallery(secondBitmap)
                3 -> saveBitmapToGallery(thirdBitmap)
                4 -> saveBitmapToGallery(fourthBitmap)
                5 -> saveBitmapToGallery(fifthBitmap)
            }
        }
    }

    fun openEditor(path: String) {
        // Finishing here means every successful save closes this screen after the editor starts.
        startActivity(Intent(this@PictureTemplateActivity, PhotoEffectActivity::class.java).putExtra("type", type).putExtra("imageUri", path))
        finish()
    }

    // Hides the loading dialog; when the request failed, a failure dialog is shown as well.
    fun finishLoading(succeeded: Boolean) {
        if (!succeeded) {
            CancelDialog(this).show()
        }
        if (requestLoadingDialog != null && requestLoadingDialog!!.isShowing) {
            requestLoadingDialog!!.dismiss()
        }
    }

    fun showLoadingDialog() {
        // The dialog is built only once; later calls show the same instance again.
        if (requestLoadingDialog == null) {
            requestLoadingDialog = LoadingDialog(this)
            requestLoadingDialog!!.show()
            return
        }
        requestLoadingDialog!!.show()
    }

    /**
     * Writes the bitmap to storage, announces it to the media scanner, records its path in the
     * "templates" list in PreferenceStore and opens it in the editor. Any exception on the way,
     * including from the editor launch, is caught and reported with a toast.
     */
    fun saveBitmapToGallery(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val imagePath = ImageSaver.saveBitmap(bitmap, this)
                val contentValues = ContentValues()
                contentValues.put("_data", imagePath)
                contentValues.put("mime_type", "image/jpeg")
                sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.parse("file://$imagePath")))
                var savedPaths: MutableList<String> = ArrayList()
                savedPaths = PreferenceStore.getInstance().getDataList<String>("templates")
                // New paths go to index 0, so the list is newest first: [b, a] becomes [c, b, a].
                // An empty stored list is replaced by a fresh one holding only the new path.
                if (savedPaths.size > 0) {
                    savedPaths.add(0, imagePath!!)
                } else {
                    savedPaths = ArrayList<String>()
                    savedPaths.add(imagePath!!)
                }
                PreferenceStore.getInstance().setDataList("templates", savedPaths)
                openEditor(imagePath)
                return
            }
            // Reached only for a null bitmap, that is, a style whose compose reply was never
            // stored.
            ToastUtil.show("图像合成失败，请重新合成")
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.show("保存失败")
        }
    }

    /**
     * Each getter returns its cache slot as it stands, null until that style's reply was shown.
     */
    fun getFirstBitmap(): Bitmap? {
        return firstBitmap
    }

    fun getSecondBitmap(): Bitmap? {
        return secondBitmap
    }

    fun getThirdBitmap(): Bitmap? {
        return thirdBitmap
    }

    fun getFourthBitmap(): Bitmap? {
        return fourthBitmap
    }

    fun getFifthBitmap(): Bitmap? {
        return fifthBitmap
    }
}
