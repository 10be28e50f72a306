/*
 * Binds fusion tiles. Each row loads the item's converted image, or a fixed resource when isFusion
 * is false, labels itself with a one-based number, and highlights the row whose position equals
 * selectedPosition. The highlight is only decided in convert, so rows must be rebound after
 * selectedPosition changes.
 */
package com.mivozo.fske.vbnrs

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.anfmd.cbvnd.pakdke.FusionItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R
import app.location.client.core.CornerTransform
import app.location.client.core.ImageConverter
import org.jetbrains.anko.backgroundResource

class FusionAdapter : BaseQuickAdapter<FusionItem, BaseViewHolder>(2131427567) {
    /**
     * 选中的位置
     */
    var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: FusionItem) {
        val iv = holder.getView<ImageView>(2131231059)
        val transformation =
            CornerTransform(
                context, dpToPx(context, 10)
            )
        transformation.setCorners(
            false, false,
            false,
            false
        )
        if (item.isFusion) {
            Glide.with(context)
                .load(ImageConverter.convert(item.image))
                .dontAnimate()
                .transform(transformation)
                .into(iv)
        } else {
            Glide.with(context)
                .load(2131493089)
                .dontAnimate()
                .transform(transformation)
                .into(iv)
        }
        // Position 0 shows the number 1.
        holder.getView<TextView>(2131231544).text =
            "融合图" + (holder.adapterPosition + 1)

        // selectedPosition starts at 0, so the first row is highlighted until it is set.
        if (selectedPosition == holder.adapterPosition) {//被选中了
            holder.getView<View>(2131230950).backgroundResource = R.drawable.bg_tab_selected
        } else {//没有被选中
            holder.getView<View>(2131230950).backgroundResource = R.color.tab_unselected
        }
    }

    /**
     * Adds 0.5 before returning, so 10 dp at density 2.0 gives 20.5 rather than 20.
     */
    fun dpToPx(context: Context, dp: Int): Float {
        val density = context.resources.displayMetrics.density
        return dp * density + 0.5f
    }
}
