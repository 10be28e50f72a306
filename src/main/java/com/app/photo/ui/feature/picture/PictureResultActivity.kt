/*
 * Shows a picture and asks a remote image-effect request to transform it, then lets the user save
 * the returned image. The `type` extra picks the path: 7 compresses and sends two images, and any
 * other value sends one image with `targetAge`. A loading dialog opens when processing starts and
 * is closed by `finishLoading` on every outcome. `displayBitmap` stores the decoded result in
 * `bitmap`, which the save button reads. Saving records the file path in stored preferences, opens
 * the preview screen and closes this one.
 */
package com.app.photo.ui.feature.picture

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import android.widget.ImageView
import android.widget.TextView

import java.io.File

import app.ui.dialog.AgeSelectDialog
import app.ui.dialog.CancelDialog
import app.ui.dialog.LoadingDialog
import app.dialog.FeatureTipDialog
import app.request.ImageEffectRequest
import app.request.RequestCallback
import app.location.client.core.PermissionSettings
import app.location.client.core.ToastUtil
import app.location.client.core.ClickBinder
import app.util.ImageSaver
import app.location.client.core.PreferenceStore
import app.util.Base64Codec
import compressor.core.impl.ImageCompressor
import compressor.core.impl.MultiCompressListener
import compressor.core.impl.CompressListener
import app.permission.core.core.runWhenActivityReady
import app.permission.core.core.runWhenActivityCreated

/**
 * Result screen whose picture is replaced by each successful response; choosing a new age sends
 * the request again.
 */
class PictureResultActivity : LoadingActivity() {
    /**
     * Defaults to 1 when the intent lacks the extra; 4 shows the age label, 7 takes the two-image
     * path, and the value is also forwarded to the back and preview navigation.
     */
    private var type = 1
    /**
     * Sent with single-image requests; the picker preselects position 0 for 5 and position 1 for
     * any other value.
     */
    private var targetAge = 5
    private var imageUri: String? = null
    /**
     * Read only on the type 7 path, as the second image to compress.
     */
    private var imageUriOne: String? = null
    /**
     * Stays null until a request succeeds, so saving before then only shows a toast.
     */
    private var bitmap: Bitmap? = null
    private var agePicker: AgeSelectDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_result
    }

    override fun initData() {

    }

    @SuppressLint("SetTextI18n")
    override fun initViews(savedInstanceState: Bundle?) {
        val root = findViewById<RelativeLayout>(R.id.rl_picture_lzpxf_all)
        PermissionSettings.adjustLayout(this, root)

        // Without an intent every field keeps its default.
        intent?.let {
            type = it.getIntExtra("type", 1)
            targetAge = it.getIntExtra("target_age", 5)
            imageUri = it.getStringExtra("imageUri")
            imageUriOne = it.getStringExtra("imageUri_one")
        }

        // Only type 4 shows the age label; types 7 and all others hide it.
        if (type == 4) {
            tv_picture_lzpxf_age_select.text = "${targetAge}岁的你"
            tv_picture_lzpxf_age_select.visibility = View.VISIBLE
        } else if (type == 7) {
            tv_picture_lzpxf_age_select.visibility = View.GONE
        } else {
            tv_picture_lzpxf_age_select.visibility = View.GONE
        }
        // The request starts before Glide loads the original, so the original stays on screen
        // until `displayBitmap` replaces it.
        processImages()
        Glide.with(this)
            .load(imageUri)
            .into(iv_picture_lzpxf_picture)

        ClickBinder.bindClick(
            tv_picture_lzpxf_age_select,
            object : ClickBinder.Callback {
                override fun call() {
                    runWhenActivityReady {
                        // A new dialog is built on each click and replaces the previous reference.
                        agePicker = AgeSelectDialog(this@PictureResultActivity)
                        agePicker?.setOnAgeSelectListener(object : AgeSelectDialog.OnAgeSelectListener {
                            override fun onAgeSelected(age: Int) {
                                targetAge = age
                                tv_picture_lzpxf_age_select.text = "${targetAge}岁的你"
                                tv_picture_lzpxf_age_select.visibility = View.VISIBLE
                                // Each chosen age shows the loading dialog and sends a fresh
                                // request with the new `targetAge`.
                                processImages()
                            }
                        })
                        agePicker?.show()
                        // The preselection runs after `show()`, once the dialog is open.
                        if (targetAge == 5) {
                            agePicker?.selectPosition(0)
                        } else {
                            agePicker?.selectPosition(1)
                        }
                    }
                }
            }
        )

        ClickBinder.bindClick(
            tv_picture_lzpxf_save,
            object : ClickBinder.Callback {
                override fun call() {
                    runWhenActivityCreated {
                        // Passes whatever `bitmap` holds at click time, which may be null before
                        // any success.
                        saveToGallery(bitmap)
                    }
                }
            }
        )
        iv_picture_lzpxf_close.setOnClickListener {
            onCloseClicked(it)
        }

    }

    /**
     * Created on first use by `showLoadingDialog` and reused for every later request.
     */
    private var requestLoadingDialog: LoadingDialog? = null

    // Prepares the source image(s) and requests the processed result
    private fun processImages() {
        showLoadingDialog()
        // Both images are compressed together and sent in one request; `targetAge` is replaced by
        // -1 here.
        if (type == 7) {
            // Clearing first keeps the list at exactly the two current files when this method runs
            // again.
            imageFiles.clear()
            val file= ImageSaver.getFileByPath(imageUri)
            imageFiles.add(file)
            val file1= ImageSaver.getFileByPath(imageUriOne)
            imageFiles.add(file1)
            ImageCompressor.with(this, imageFiles).apply {
                setLevel(4)
                start(object : MultiCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(results: List<File>?) {
                        // The first result is encoded as `base1` and the second as `base3`; they
                        // reach the request in swapped order, `base3` before `base1`.
                        val base = ImageSaver.readFileBytes(results?.get(0)?.absolutePath)
                        val base1 = Base64Codec.encode(base)

                        val base2 = ImageSaver.readFileBytes(results?.get(1)?.absolutePath)
                        val base3 = Base64Codec.encode(base2)
                        ImageEffectRequest().requestProcess(
                            type,
                            base3,
                            base1,
                            "",
                            -1,
                            "",
                            object : RequestCallback {
                                override fun onSuccess(result: String) {
                                    // Each callback moves to the UI thread before touching dialogs
                                    // or views.
                                    runOnUiThread {
                                        finishLoading(true)
                                        displayBitmap(result)
                                    }
                                }

                                override fun error() {
                                    runOnUiThread {
                                        finishLoading(false)
                                    }
                                }
                            })
                    }

                    override fun onError(throwable: Throwable) {
                        runOnUiThread {
                            finishLoading(false)
                        }
                    }
                })
            }
        } else {
            ImageCompressor.with(this, ImageSaver.getFileByPath(imageUri)).apply {
                setLevel(4)
                start(object : CompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(result: File?) {
                        val base = ImageSaver.readFileBytes(result?.absolutePath)
                        // This path uses Android's `Base64` with `NO_WRAP`, so the string has no
                        // line breaks, while the two-image path uses `Base64Codec`.
                        val base1 = Base64.encodeToString(base, Base64.NO_WRAP)
                        ImageEffectRequest().requestProcess(
                            type,
                            base1,
                            "",
                            "",
                            targetAge,
                            "",
                            object : RequestCallback {
                                override fun onSuccess(result: String) {
                                    runOnUiThread {
                                        finishLoading(true)
                                        displayBitmap(result)
                                    }
                                }

                                override fun error() {
                                    runOnUiThread {
                                        finishLoading(false)
                                    }
                                }
                            })
                    }

                    override fun onError(throwable: Throwable) {
                        runOnUiThread {
                            finishLoading(false)
                        }
                    }
                })
            }
        }

    }

    /**
     * Every success, request error and compression error ends here, so the loading dialog is
     * dismissed whatever happens.
     */
    private fun finishLoading(succeeded: Boolean) {
        // A screen already closed gets no failure dialog, which its gone window could not show.
        if (succeeded == false && !isFinishing) {
            CancelDialog(this@PictureResultActivity).show()
        }
        requestLoadingDialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
    }

    private fun showLoadingDialog() {
        // Builds the dialog only once; later calls show the same instance again.
        requestLoadingDialog.let {
            if (it == null) {
                val dialog = LoadingDialog(this)
                requestLoadingDialog = dialog
                dialog.show()
            } else {
                it.show()
            }
        }
    }
    /**
     * Shared by successive `processImages` runs, which is why that method clears it.
     */
    private var imageFiles=ArrayList<File>()
    private fun onCloseClicked(v: android.view.View) {
        onBackPressed()
    }

    /**
     * Replaces the default back action with a tip dialog; confirm and cancel both finish this
     * screen, and only confirm opens another one.
     */
    override fun onBackPressed() {
        FeatureTipDialog(this, type).apply {
            listener = object : FeatureTipDialog.Callback {
                override fun onConfirm() {
                    startActivity(
                        Intent(
                            this@PictureResultActivity,
                            FunctionalDisplayActivity::class.java
                        ).apply {
                            putExtra(
                                "type", when (this@PictureResultActivity.type) {
                                    2 -> 1
                                    4 -> 8
                                    else -> 1
                                }
                            )
                        }
                    )
                    finish()
                }

                override fun cancel() {
                    finish()
                }
            }
            show()
        }
    }


    /**
     * Hands the saved file path and the current type to the preview screen, then finishes so back
     * does not return here.
     */
    fun openPreview(filePath: String) {
        val intent = Intent(
            this@PictureResultActivity,
            PhotoEffectActivity::class.java
        ).apply {
            putExtra("type", this@PictureResultActivity.type)
            putExtra("imageUri", filePath)
        }
        startActivity(intent)
        finish()
    }

    fun saveToGallery(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                // A null path would fail at the `!!` below; the catch turns that into the
                // save-failed toast.
                val path = ImageSaver.saveBitmap(bitmap, this)
                val mediaValues = android.content.ContentValues().apply {
                    put("_data", path)
                    put("mime_type", "image/jpeg")
                }
                // Asks the media scanner to index the new file so it appears in the gallery.
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        android.net.Uri.parse("file://$path")
                    )
                )
                // The newest saved image goes to the front of the stored list
                var list: MutableList<String> = ArrayList()
                // The stored list is read, changed and written back: for [a, b] the result is
                // [new, a, b], and for an empty list it is [new].
                list = PreferenceStore.getInstance().getDataList<String>("templates")
                if (list.size > 0) {
                    list.add(0, path!!)
                } else {
                    list = ArrayList()
                    list.add(path!!)
                }
                PreferenceStore.getInstance().setDataList("templates", list)
                // Runs only after the list is written, so the preview opens with the path already
                // recorded.
                openPreview(path)
            } else {
                ToastUtil.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.show("保存失败")
        }
    }

    /**
     * Each access calls `findViewById` again; the views are not cached.
     */
    private val tv_picture_lzpxf_age_select: TextView get() = findViewById(R.id.tv_picture_lzpxf_age_select)
    private val iv_picture_lzpxf_picture: ImageView get() = findViewById(R.id.iv_picture_lzpxf_picture)
    private val tv_picture_lzpxf_save: View get() = findViewById(R.id.tv_picture_lzpxf_save)
    private val iv_picture_lzpxf_close: View get() = findViewById(R.id.iv_picture_lzpxf_close)

    fun displayBitmap(result: String?) {
        // Decodes the Base64 response into the bitmap that saving later uses, then shows it in the
        // same image view as the original.
        bitmap = ImageSaver.toBitmap(Base64Codec.decode(result))
        Glide.with(this)
            .load(bitmap)
            .into(iv_picture_lzpxf_picture)
    }
}
