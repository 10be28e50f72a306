/*
 * Shows one icon per CaptureHelper by mapping item.type to a drawable in the row's image view. It
 * inflates the same row layout as ToolTypeAdapter, which labels a different set of types.
 */
package com.app.editor.ui.crop

import app.sticker.client.core.model.CaptureHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class IconTypeAdapter : BaseQuickAdapter<CaptureHelper, BaseViewHolder>(2131427439) {

    override fun convert(holder: BaseViewHolder, item: CaptureHelper) {
        // Types 1 to 15 each select a fixed drawable, and every branch targets the same image
        // view. For example, type 3 sets the third branch's drawable. Any other type sets nothing,
        // so a recycled holder keeps the icon it showed before.
        if (item.type == 1) {
            holder.setImageResource(2131231058, 2131493157)
        } else if (item.type == 2) {
            holder.setImageResource(2131231058, 2131493165)
        } else if (item.type == 3) {
            holder.setImageResource(2131231058, 2131493167)
        } else if (item.type == 4) {
            holder.setImageResource(2131231058, 2131493169)
        } else if (item.type == 5) {
            holder.setImageResource(2131231058, 2131493170)
        } else if (item.type == 6) {
            holder.setImageResource(2131231058, 2131493171)
        } else if (item.type == 7) {
            holder.setImageResource(2131231058, 2131493172)
        } else if (item.type == 8) {
            holder.setImageResource(2131231058, 2131493173)
        } else if (item.type == 9) {
            holder.setImageResource(2131231058, 2131493174)
        } else if (item.type == 10) {
            holder.setImageResource(2131231058, 2131493158)
        } else if (item.type == 11) {
            holder.setImageResource(2131231058, 2131493159)
        } else if (item.type == 12) {
            holder.setImageResource(2131231058, 2131493160)
        } else if (item.type == 13) {
            holder.setImageResource(2131231058, 2131493161)
        } else if (item.type == 14) {
            holder.setImageResource(2131231058, 2131493162)
        } else if (item.type == 15) {
            holder.setImageResource(2131231058, 2131493163)
        }
    }
}
