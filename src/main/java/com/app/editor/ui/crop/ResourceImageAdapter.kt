/*
 * Works like ImageAdapter but with its own row layout and image view: each Int item is shown as
 * the image resource.
 */
package com.app.editor.ui.crop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ResourceImageAdapter : BaseQuickAdapter<Int, BaseViewHolder>(2131427550) {

    override fun convert(holder: BaseViewHolder, resId: Int) {
        holder.setImageResource(2131231098, resId)
    }
}
