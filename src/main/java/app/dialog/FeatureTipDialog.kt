/*
 * Shows a yes/no prompt offering one of several photo features, and the mode given at construction
 * picks the prompt text. BaseFullDialog drives it through the overridden hooks: getLayoutId
 * supplies the layout, and initViews fills in the text and wires the two buttons. Each button
 * first notifies the optional listener and then dismisses the dialog.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.permission.core.core.requireViewGroup
import com.dh.camera.memorizing.R

class FeatureTipDialog(context: Activity, private var mode: Int) : BaseFullDialog(context) {

    /**
     * Kept nullable so initViews can skip the container setup when it is absent; nothing shown
     * here clears it.
     */
    private var context: Activity? = context
    // layout resource id
    private val layoutId = R.layout.dialog_feature_tip

    interface Callback {
        fun cancel()
        fun onConfirm()
    }
    var listener: Callback? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getTitleView(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getHeaderView(): Nothing? {
        return null
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        val activity = context
        if (activity != null) {
            val viewGroup = findViewById<FrameLayout>(R.id.fl_container)
            activity.requireViewGroup(viewGroup, 1)
        }
        // The constants are not consecutive (1, 2, 4, 8, 14), and a mode matching none of them
        // leaves the layout's own content text.
        when (mode) {
            CHANGE_YEAR -> {
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "是否体验“年龄变换”？让照片带你穿梭未来"
            }
            SMOOTHING_FACE ->{
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "是否体验“漫画脸”？快来变身高颜值漫画主"
            }
            CHANGE_HAIRSTYLE -> {
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "是否体验“百变发型”？海量发型一键随心切"
            }
            CHANGE_SKY -> {
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "是否体验“贴图”？超多创意贴纸让照片更生"
            }
            COLLAGE_PHOTO_MODE -> {
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "是否体验“老照片修复”？让照片焕发记忆中的色彩～"
            }
        }

        // Tapping bt_cancle reports onConfirm and bt_quit reports cancel; with no listener set,
        // both only dismiss.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        findViewById<ImageView>(R.id.bt_quit).setOnClickListener {
            listener?.cancel()
            dismiss()
        }
    }



    companion object {
        const val CHANGE_HAIRSTYLE = 4
        const val CHANGE_YEAR = 1
        const val SMOOTHING_FACE = 2
        const val CHANGE_SKY = 8
        const val COLLAGE_PHOTO_MODE = 14

    }


}
