/*
 * Uses the same binding as CardColorAdapter, with a different row layout: the card is tinted from
 * item.color and the marker shows only for selected items.
 */
package com.app.editor.ui.crop

import android.graphics.Color
import androidx.cardview.widget.CardView
import app.sticker.client.core.model.ColorItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ColorBadgeAdapter : BaseQuickAdapter<ColorItem, BaseViewHolder>(2131427551) {

    override fun convert(holder: BaseViewHolder, item: ColorItem) {
        holder.getView<CardView>(2131230841).setCardBackgroundColor(Color.parseColor(item.color))
        holder.setVisible(2131231094, item.isSelected!!)
    }
}
