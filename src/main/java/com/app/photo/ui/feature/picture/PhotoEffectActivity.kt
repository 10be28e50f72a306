/*
 * Intro screen for one photo effect, chosen by the integer "type" extra, which defaults to 1.
 * initViews loads the image from the "imageUri" extra with Glide and sets the close button to
 * finish. It then picks a background drawable, title and tagline for types 1, 2, 4, 8 and 14. A
 * click on the next area starts a follow-up screen with a remapped type and finishes this one.
 * Views are fetched through a per-id cache that lasts as long as the activity.
 */
package com.app.photo.ui.feature.picture

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.bramerel.editor.ui.home.select.PhotoSelectActivity

import app.location.client.core.ClickBinder
import app.location.client.core.PermissionSettings

class PhotoEffectActivity : LoadingActivity() {

    private var imageUri: String? = null
    /**
     * Anyone can read this, but only this class can write it. It is set from the intent in
     * initViews and read again by the click callback.
     */
    var type = 1
        private set

    override fun getLayoutId() = R.layout.activity_fkvzmu

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        PermissionSettings.adjustLayout(this, getCachedView(R.id.rl) as RelativeLayout)
        // A missing extra gives 1. Any value other than 1, 2, 4, 8 or 14 keeps the background and
        // texts from the layout and makes the click below do nothing.
        type = intent.getIntExtra("type", 1)
        imageUri = intent?.getStringExtra("imageUri")
        Glide.with(this).load(imageUri).into(getCachedView(R.id.iv_picture) as ImageView)
        (getCachedView(R.id.iv_close) as ImageView).setOnClickListener { finish() }
        // Each case sets the same three views; only the drawable and the two strings differ.
        when (type) {
            1 -> {
                (getCachedView(R.id.ll_next_bg) as LinearLayout).setBackgroundResource(
                    R.drawable.fngeoe
                )
                (getCachedView(R.id.tv_title) as TextView).text = "年龄变换"
                (getCachedView(R.id.tv_content) as TextView).text = "让照片带你穿梭未来和过去"
            }
            2 -> {
                (getCachedView(R.id.ll_next_bg) as LinearLayout).setBackgroundResource(
                    R.drawable.fkkonh
                )
                (getCachedView(R.id.tv_title) as TextView).text = "漫画脸"
                (getCachedView(R.id.tv_content) as TextView).text = "快来变身高颜值漫画主人公"
            }
            4 -> {
                (getCachedView(R.id.ll_next_bg) as LinearLayout).setBackgroundResource(
                    R.drawable.fnoldy
                )
                (getCachedView(R.id.tv_title) as TextView).text = "百变发型"
                (getCachedView(R.id.tv_content) as TextView).text = "海量发型一键随心切换"
            }
            8 -> {
                (getCachedView(R.id.ll_next_bg) as LinearLayout).setBackgroundResource(
                    R.drawable.fksogt
                )
                (getCachedView(R.id.tv_title) as TextView).text = "贴图"
                (getCachedView(R.id.tv_content) as TextView).text = "超多创意贴纸让照片更生动"
            }
            14 -> {
                (getCachedView(R.id.ll_next_bg) as LinearLayout).setBackgroundResource(
                    R.drawable.fkwcxc
                )
                (getCachedView(R.id.tv_title) as TextView).text = "老照片修复"
                (getCachedView(R.id.tv_content) as TextView).text = "让照片焕发记忆中的色彩"
            }
        }
        // The callback reads type at click time. Since its setter is private and only initViews
        // writes it, the value matches the branch chosen above.
        ClickBinder.bindClick(
            getCachedView(R.id.ll_next_bg) as LinearLayout,
            object : ClickBinder.Callback {
                override fun call() {
                    when (type) {
                        // Type 1 forwards to FunctionalDisplayActivity with type 4. Types are not
                        // passed through unchanged: 2 becomes 1, 4 becomes 8, and 14 becomes 2.
                        1 -> {
                            startActivity(
                                Intent(
                                    this@PhotoEffectActivity,
                                    FunctionalDisplayActivity::class.java
                                ).putExtra(
                                    "type", 4
                                )
                            )
                            // Finishing after each start removes this intro from the back stack,
                            // so pressing back from the next screen skips it.
                            finish()
                        }
                        2 -> {
                            startActivity(
                                Intent(
                                    this@PhotoEffectActivity,
                                    FunctionalDisplayActivity::class.java
                                ).putExtra("type", 1)
                            )
                            finish()
                        }
                        4 -> {
                            startActivity(
                                Intent(
                                    this@PhotoEffectActivity,
                                    FunctionalDisplayActivity::class.java
                                ).putExtra(
                                    "type", 8
                                )
                            )
                            finish()
                        }
                        // Type 8 is the only case that opens PhotoSelectActivity. It passes type
                        // 14 in a local intent that shadows the activity's own intent.
                        8 -> {
                            val intent =
                                Intent(this@PhotoEffectActivity, PhotoSelectActivity::class.java)
                            intent.putExtra("type", 14)
                            startActivity(intent)
                            finish()
                        }
                        14 -> {
                            startActivity(
                                Intent(
                                    this@PhotoEffectActivity,
                                    FunctionalDisplayActivity::class.java
                                ).putExtra("type", 2)
                            )
                            finish()
                        }
                    }
                }
            })
    }

    override fun initData() {}
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * The non-local return keeps a null lookup from being stored. This map is never cleared in
     * this class.
     */
    fun getCachedView(viewIdRes: Int): View? =
        viewCache.getOrPut(viewIdRes) { findViewById(viewIdRes) ?: return null }

}
