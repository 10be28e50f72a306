/*
 * Each list item is itself a drawable resource id. It is set directly on the row's image view
 * rather than used as an index.
 */
package com.app.editor.ui.crop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ImageAdapter : BaseQuickAdapter<Int, BaseViewHolder>(2131427438) {

    override fun convert(holder: BaseViewHolder, resId: Int) {
        holder.setImageResource(2131231057, resId)
    }
}
