/*
 * Shows each string item as the text of tv_name in an adapter_tag_item row.
 */
package com.torteren.module.ui.call

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R

class TagAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_tag_item, null) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
    }
}
