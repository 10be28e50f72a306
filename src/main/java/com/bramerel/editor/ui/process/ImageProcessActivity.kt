/*
 * Shows a picked image with a processing animation, compresses it and sends it base64-encoded to
 * one of five remote image-processing endpoints, selected by the integer type extra. initViews
 * stores the type and imageUri from the intent, and initData compresses that URI and builds the
 * request in the compress callback. A successful response image is decoded, saved to a file whose
 * path goes into savePath, and the animation gives way to the title bar. Tapping the forward view
 * then opens the next screen with that path. Each request runs in a coroutine kept in currentJob,
 * which onDestroy cancels, and any failure shows a toast and closes the screen.
 */
package com.bramerel.editor.ui.process

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.remote.ServiceFactory
import app.util.Base64Codec
import app.location.client.core.ClickBinder
import app.util.ImageSaver
import app.location.client.core.PermissionSettings
import app.location.client.core.PreferenceStore
import app.location.client.core.ToastUtil
import app.permission.core.core.requireViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.service.remote.bean.ImageProcessResult
import compressor.core.impl.ImageCompressor
import compressor.core.impl.CompressListener
import com.alsarel.fkkdle.vbfnui.cameof.ResultPreviewActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.net.UnknownHostException
import java.util.LinkedHashMap

class ImageProcessActivity : LoadingActivity() {
    private val handler = Handler()
    /**
     * Holds the last response. Each request method overwrites it before reading error_code and
     * image.
     */
    var result: ImageProcessResult? = null
    var imageUri: String? = null
    /**
     * Stays null until a request has been decoded and saved, and openNextScreen does nothing while
     * it is null.
     */
    var savePath: String? = null
    /**
     * Only the most recently launched request is kept here, so onDestroy can cancel just that one.
     */
    private var currentJob: Job? = null
    /*不同值代表图像处理类型
    * 1 对比度增强，2 风格转换（cartoon），3 去雾，4 stretchRestore，5 自拍动漫
    * */
    var type = 1

    override fun getLayoutId(): Int {
        return 2131427372
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val parentLayout = findViewById<LinearLayout>(R.id.ll_bg)
        PermissionSettings.adjustLayout(this, parentLayout)
        // Defaults to 1 when the extra is missing. A value outside 1–5 matches no branch in
        // onSuccess, so no request is sent.
        type = intent.getIntExtra("type", 1)
        imageUri = intent?.getStringExtra("imageUri")
        // The preview and animation start only when the extra is present. Otherwise imageUri stays
        // null and is still handed to the compressor in initData.
        intent?.getStringExtra("imageUri")?.let { loadImage(it) }
        //点击跳转下一页面
        ClickBinder.bindClick(findViewById(R.id.ly_view_un_video), object : ClickBinder.Callback {
            override fun call() {
                openNextScreen()
            }

        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        requireViewGroup(findViewById<FrameLayout>(R.id.fl_g_a_container))

    }

    override fun initData() {
        // Compression runs asynchronously, and the request is built only in onSuccess, after the
        // compressed file exists.
        val compressor = ImageCompressor.with(this, imageUri)
        compressor.setLevel(4)
        compressor.start(object : CompressListener {
            // A failed compression only dismisses loading. No request is sent and the screen stays open.
            override fun onError(e: Throwable) {
                dismissLoading()
            }

            override fun onStart() {
            }

            override fun onSuccess(file: File?) {
                // If the callback gives a null file, a null path is passed on to readFileBytes.
                val base64 = Base64Codec.encode(ImageSaver.readFileBytes(file?.absolutePath))
                // Each branch builds an insertion-ordered map with image first and access_token
                // last, sending an empty token when none is stored. Only type 2 adds option
                // "cartoon" between them.
                when (type) {
                    1 -> {
                        val params = LinkedHashMap<String, Any>()
                        // This throws inside the compress callback if encoding returned null, for
                        // example when the file could not be read.
                        params["image"] = base64!!
                        params["access_token"] = PreferenceStore.getString("access_token") ?: ""
                        getContrastEnhance(params)
                    }
                    2 -> {
                        val params = LinkedHashMap<String, Any>()
                        params["image"] = base64!!
                        params["option"] = "cartoon"
                        params["access_token"] = PreferenceStore.getString("access_token") ?: ""
                        getStyleTrans(params)
                    }
                    3 -> {
                        val params = LinkedHashMap<String, Any>()
                        params["image"] = base64!!
                        params["access_token"] = PreferenceStore.getString("access_token") ?: ""
                        getDehaze(params)
                    }
                    4 -> {
                        val params = LinkedHashMap<String, Any>()
                        params["image"] = base64!!
                        params["access_token"] = PreferenceStore.getString("access_token") ?: ""
                        getStretchRestore(params)
                    }
                    5 -> {
                        val params = LinkedHashMap<String, Any>()
                        params["image"] = base64!!
                        params["access_token"] = PreferenceStore.getString("access_token") ?: ""
                        getSelfieAnime(params)
                    }
                }
            }

        })
    }

    /**
     * Runs after a result is saved. It stops the processing animation, hides the tip and reveals
     * the top title bar.
     */
    fun showStaticResult() {
        findViewById<LottieAnimationView>(R.id.iv_composition).pauseAnimation()
        findViewById<LottieAnimationView>(R.id.iv_composition).visibility = View.GONE
        findViewById<TextView>(R.id.tv_composition_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_title_top).visibility = View.VISIBLE
    }

    /**
     * For example, type 1 with a saved path opens ImageEnhanceActivity with both the saved path
     * and the original imageUri, while types 2–5 open ResultPreviewActivity with the saved path
     * only. Any other type starts nothing, but this screen still finishes.
     */
    fun openNextScreen() {
        savePath?.let {
            when (type) {
                1 -> {
                    startActivity(Intent(this@ImageProcessActivity, ImageEnhanceActivity::class.java).apply {
                        putExtra("savePath", it)
                        putExtra("firstImage", imageUri)
                    })
                }
                2, 3, 4, 5 -> {
                    startActivity(Intent(this@ImageProcessActivity, ResultPreviewActivity::class.java).apply {
                        putExtra("savePath", it)
                    })
                }
            }
            finish()
        }
    }

    //开启进行对比度增强
    fun getContrastEnhance(map: Map<String, Any>) {
        // This scope is not tied to the activity lifecycle, so cancellation in onDestroy is the
        // only thing stopping it. The call suspends off the UI, and the code after it resumes on
        // the main thread.
        currentJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                result = ServiceFactory(3).api.contrastEnhance(map)
                // An error_code of 18 (request limit) closes the screen without decoding or
                // saving anything, so savePath stays null. The same check is repeated in every request method below.
                if (result!!.error_code == 18) {
                    finish()
                } else {
                    // The response image is decoded, turned into a bitmap and saved here. A null
                    // or undecodable image throws into the generic Exception branch, which shows
                    // the failure toast and closes the screen.
                    savePath = ImageSaver.saveBitmap(ImageSaver.toBitmap(Base64Codec.decode(result!!.image)), this@ImageProcessActivity)
                    showStaticResult()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.show("请检查网络")
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtil.show("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //开启进行风格转换（动漫化）
    fun getStyleTrans(map: Map<String, Any>) {
        // Same flow as getContrastEnhance. Only the endpoint differs, and the request map carries
        // the cartoon option.
        currentJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                result = ServiceFactory(3).api.styleTrans(map)
                if (result!!.error_code == 18) {
                    finish()
                } else {
                    savePath = ImageSaver.saveBitmap(ImageSaver.toBitmap(Base64Codec.decode(result!!.image)), this@ImageProcessActivity)
                    showStaticResult()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.show("请检查网络")
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtil.show("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //调用 stretchRestore 接口处理图像
    fun getStretchRestore(map: Map<String, Any>) {
        // Same request, save and error handling as getContrastEnhance, against the stretchRestore
        // endpoint.
        currentJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                result = ServiceFactory(3).api.stretchRestore(map)
                if (result!!.error_code == 18) {
                    finish()
                } else {
                    savePath = ImageSaver.saveBitmap(ImageSaver.toBitmap(Base64Codec.decode(result!!.image)), this@ImageProcessActivity)
                    showStaticResult()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.show("请检查网络")
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtil.show("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //开启去雾处理
    fun getDehaze(map: Map<String, Any>) {
        // Same request, save and error handling as getContrastEnhance, against the dehaze
        // endpoint.
        currentJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                result = ServiceFactory(3).api.dehaze(map)
                if (result!!.error_code == 18) {
                    finish()
                } else {
                    savePath = ImageSaver.saveBitmap(ImageSaver.toBitmap(Base64Codec.decode(result!!.image)), this@ImageProcessActivity)
                    showStaticResult()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.show("请检查网络")
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtil.show("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //开启自拍动漫
    fun getSelfieAnime(map: Map<String, Any>) {
        // Same request, save and error handling as getContrastEnhance, against the selfieAnime
        // endpoint.
        currentJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                result = ServiceFactory(3).api.selfieAnime(map)
                if (result!!.error_code == 18) {
                    finish()
                } else {
                    savePath = ImageSaver.saveBitmap(ImageSaver.toBitmap(Base64Codec.decode(result!!.image)), this@ImageProcessActivity)
                    showStaticResult()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.show("请检查网络")
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtil.show("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //加载图片
    fun loadImage(imageUri: String) {
        // Shows the original image underneath while the animation plays. The animation keeps
        // playing until showStaticResult pauses and hides it.
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
        findViewById<LottieAnimationView>(R.id.iv_composition).setAnimation("xjsm.json")
        findViewById<LottieAnimationView>(R.id.iv_composition).playAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the animation and cancels the pending request so a late response cannot save a
        // file or call finish on a destroyed screen. It also clears anything queued on the
        // handler.
        findViewById<LottieAnimationView>(R.id.iv_composition).cancelAnimation()
        currentJob?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

}
