/*
 * Fills the row layout shared with IconTypeAdapter with an icon and a label for three tool types:
 * 4 "meeting notes", 7 "exclusive calendar" and 6 "time watermark".
 */
package com.app.editor.ui.crop

import app.sticker.client.core.model.CaptureHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ToolTypeAdapter : BaseQuickAdapter<CaptureHelper, BaseViewHolder>(2131427439) {

    override fun convert(holder: BaseViewHolder, item: CaptureHelper) {
        // Any other type sets neither icon nor text, so the row keeps what the layout or a
        // recycled holder already shows.
        when (item.type) {
            4 -> {
                holder.setImageResource(2131231058, 2131493164)
                holder.setText(2131231543, "会议记录")
            }
            7 -> {
                holder.setImageResource(2131231058, 2131493166)
                holder.setText(2131231543, "专属日历")
            }
            6 -> {
                holder.setImageResource(2131231058, 2131493168)
                holder.setText(2131231543, "时间水印")
            }
        }

    }
}
