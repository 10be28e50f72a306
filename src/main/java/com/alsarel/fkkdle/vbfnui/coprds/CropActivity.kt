/*
 * Lets the user crop one image, passed as a URI string in the intent, either as a single region
 * (crop_type 1) or as a grid of pieces (crop_type 9). It then saves each resulting bitmap and
 * announces its file to the media scanner. initViews reads the extras, sets the title and queues
 * CropView setup with post, so setup runs after initViews has returned. The save button calls
 * saveCrop, which takes bitmaps from CropView, writes them through broadcastMediaScan, recycles
 * them, releases the view and finishes the activity.
 */
package com.alsarel.fkkdle.vbfnui.coprds

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.location.client.core.ClickBinder
import app.util.ImageSaver
import app.location.client.core.PermissionSettings
import app.location.client.core.ToastUtil
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity

class CropActivity : LoadingActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }
    /**
     * Defaults to 1 when the extra is missing. Only 1 and 9 have a title and a save branch; any
     * other value keeps the layout's title, and saving does nothing.
     */
    private var cropType: Int = 1
    private var imageUri = ""
    override fun initViews(savedInstanceState: Bundle?) {// 全面屏顶部适配
        PermissionSettings.adjustLayout(this, findViewById(R.id.rl_top))
        PermissionSettings.setStatusBarDark(this)
        cropType = intent.getIntExtra("crop_type", 1)
        // getStringExtra returns null when the extra is absent, and orEmpty() then leaves the
        // field empty, which decodes to no image.
        imageUri=intent.getStringExtra("imageUri").orEmpty()

        when (cropType) {
            1 -> findViewById<TextView>(R.id.tv_title).text = "裁剪"
            9 -> findViewById<TextView>(R.id.tv_title).text = "九宫格裁剪"
        }

        findViewById<CropView>(R.id.crop_view).post { setupCropView() }
        ClickBinder.bindClick(findViewById(R.id.iv_button_save), object : ClickBinder.Callback {
            override fun call() {
               saveCrop()
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClick(it)
        }

    }

    private fun setupCropView() {
        // The crop type is set before the image. Both values come from fields that initViews
        // filled before this posted block runs.
        findViewById<CropView>(R.id.crop_view).setCropType(cropType)
        findViewById<CropView>(R.id.crop_view).setImgUris(imageUri)
    }

    /**
     * On failure a toast is shown and the screen stays open. On success every bitmap is saved and
     * recycled, the view is released and the activity finishes.
     */
    private fun saveCrop() {
        if (cropType == 1) {
            val cropBitmap = findViewById<CropView>(R.id.crop_view).getCropBitmap()
            if (cropBitmap != null) {
                broadcastMediaScan(cropBitmap)
                // Recycled as soon as broadcastMediaScan returns, so the bitmap must not be
                // touched after this line.
                cropBitmap.recycle()
                findViewById<CropView>(R.id.crop_view).release()
                ToastUtil.show("裁剪完成")
                finish()
            } else {
                ToastUtil.show("裁剪失败了")
            }
        } else if (cropType == 9) {
            val crop9Bitmap = findViewById<CropView>(R.id.crop_view).getCrop9Bitmap()

            if (crop9Bitmap!!.size > 0) {
                // A list of n pieces gives n saves and n scan broadcasts, in list order.
                for (i in crop9Bitmap.indices) {
                    broadcastMediaScan(crop9Bitmap[i])
                    crop9Bitmap[i].recycle()
                }
                findViewById<CropView>(R.id.crop_view).release()
                ToastUtil.show("裁剪完成")
                finish()
            } else {
                ToastUtil.show("裁剪失败了")
            }
        }
    }

    private fun broadcastMediaScan(bitmap: Bitmap?) {
        // Only the broadcast is inside the try. An exception thrown while saving propagates to
        // saveCrop.
        val path = ImageSaver.saveBitmap(
            bitmap,
            this
        )
        try {
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$path")
                )
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Left empty because all setup happens in initViews.
     */
    override fun initData() {
    }

    /**
     * Finishes without calling release on CropView, unlike the two save paths.
     */
    private fun onBackClick(view: View) {
        finish()
    }


}
