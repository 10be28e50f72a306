/*
 * Shows an intro screen for one of nine photo features, chosen by the integer "type" extra, with a
 * title, a description and a Lottie animation loaded from that feature's asset folder. initViews
 * reads the extra into the type field, fills the views and binds the back and use-now buttons,
 * while the lifecycle callbacks pause, resume and cancel that same animation view. Tapping use-now
 * goes through a storage permission check and then opens the photo selection screen with the same
 * type, closing this screen. The type field is the only state carried from set-up to that
 * hand-off.
 */
package com.app.photo.ui.feature.picture

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.bramerel.editor.ui.home.select.PhotoSelectActivity
import app.permission.core.core.requireViewGroup
import app.permission.core.core.checkStoragePermission
import app.permission.core.core.runWhenActivityCreated
import app.location.client.core.ClickBinder
import app.location.client.core.PermissionSettings
import app.location.client.core.PreferenceStore

class FunctionalDisplayActivity : LoadingActivity() {

    /**
     * Holds the feature number read in initViews. It stays 1 when the intent has no "type" extra,
     * and openPhotoEditor reads it again to forward it to the selection screen.
     */
    private var type = 1

    override fun getLayoutId(): Int = R.layout.basis_activity_functional_display

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled rather than paused, so the animator stops for good once the activity is gone.
        // The view is looked up again here because the class keeps no reference to it.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Paused here and resumed in onResume, so the animation does not run while the screen
        // is hidden or covered.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        // Resumed, not played, so the first start does not replay what initViews already began,
        // while a pause without a stop (a dialog over the screen) is undone as well.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Writes true under "isFirst" every time this screen initializes, whatever the type.
        PreferenceStore.put("isFirst", true)
        PermissionSettings.adjustLayout(this, findViewById<LinearLayout>(R.id.ll_functional_display_all))
        // With a null intent this whole block is skipped: no text or animation is set, and neither
        // button gets a click handler.
        intent?.let {
            // getIntExtra falls back to 1, so a missing extra shows the first feature.
            type = it.getIntExtra("type", 1)
            // Show the title, description and animation of the selected feature
            when (type) {
                1 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "漫画脸"
                    findViewById<TextView>(R.id.functional_display_message).text = "一键生成专属你的漫画神颜"
                    // Every branch runs the same three steps in this order. The image folder is
                    // set before the animation JSON so that the images the composition references
                    // are looked up there. For example, type 3 uses display_znbm/images and
                    // display_znbm/data.json.
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_mhl/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_mhl/data.json")
                    // playAnimation starts the first run here. onResume then only resumes it, so
                    // it does not restart from the beginning.
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                2 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "老照片修复"
                    findViewById<TextView>(R.id.functional_display_message).text = "无损修复高清画质，还原你记忆中的色彩"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_lzp/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_lzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                3 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "智能变美"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能匹配美颜数值，质感人像一键get"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_znbm/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_znbm/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                4 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像年龄变换"
                    findViewById<TextView>(R.id.functional_display_message).text = "时光穿梭机，搭乘AI算法遇见不同时期的你"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_nlbh/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_nlbh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                5 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "活照片"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能图片插帧功能，让你的图片“动”起来"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_hzp/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_hzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                6 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像抠图"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能抠图，发丝级细节处理"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_rxkt/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_rxkt/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                7 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像融合"
                    findViewById<TextView>(R.id.functional_display_message).text = "趣味玩法 秒变人脸"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_rxrh/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_rxrh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                8 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "百变发型"
                    findViewById<TextView>(R.id.functional_display_message).text = "百变造型，超多发型随心换！"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_bbfx/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_bbfx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                9 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "希区柯克"
                    findViewById<TextView>(R.id.functional_display_message).text = "电影级希区柯克变焦镜头 一键演绎科幻大片"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_xqkk/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_xqkk/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
            }
            // The back arrow only finishes this screen and opens nothing else.
            ClickBinder.bindClick(
                findViewById<ImageView>(R.id.functional_display_back),
                object : ClickBinder.Callback {
                    override fun call() {
                        finish()
                    }
                })
            ClickBinder.bindClick(
                findViewById<TextView>(R.id.tv_functional_display_immediate_use),
                object : ClickBinder.Callback {
                    override fun call() {
                        // The "isFirstStorage" key is passed to checkStoragePermission.
                        // openPhotoEditor runs only if that helper invokes the block.
                        checkStoragePermission("isFirstStorage") {
                            openPhotoEditor()
                        }
                    }
                })
        }
    }

    override fun initData() {
        // Hands the fl_a_native FrameLayout to requireViewGroup. Nothing else in this class
        // touches that container.
        requireViewGroup(findViewById<FrameLayout>(R.id.fl_a_native))
    }

    /**
     * Reached only from the use-now permission callback, after initViews has already set type.
     */
    private fun openPhotoEditor() {
        runWhenActivityCreated {
            Intent(
                this@FunctionalDisplayActivity, PhotoSelectActivity::class.java
            ).apply {
                // The qualifier is needed because, inside apply, the receiver is the Intent. Its
                // own type property (Intent.getType, a String) would otherwise be picked, and that
                // would put a MIME string in the extra instead of the feature number. For example,
                // with type 3 this sends the Int 3.
                putExtra("type", this@FunctionalDisplayActivity.type)
                // Always false when the selection screen is opened from here.
                putExtra("isCameraToGallery", false)
            }.also {
                startActivity(it)
            }
            // finish comes after startActivity, so going back from the selection screen skips this
            // intro instead of returning to it.
            finish()
        }
    }
}
