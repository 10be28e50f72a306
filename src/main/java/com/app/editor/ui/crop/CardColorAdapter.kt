/*
 * Binds each ColorItem to a row: the card's background is parsed from item.color, and the
 * selection marker is visible only when isSelected is true.
 */
package com.app.editor.ui.crop

import android.graphics.Color
import androidx.cardview.widget.CardView
import app.sticker.client.core.model.ColorItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CardColorAdapter : BaseQuickAdapter<ColorItem, BaseViewHolder>(2131427534) {

    override fun convert(holder: BaseViewHolder, item: ColorItem) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        holder.getView<CardView>(2131230841).setCardBackgroundColor(Color.parseColor(item.color))
        holder.setVisible(2131231094, item.isSelected!!)
    }
}
