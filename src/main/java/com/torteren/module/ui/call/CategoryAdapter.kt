/*
 * Binds category entries to rows built from adapter_category_item. Each named entry's text goes
 * into tv_select, coloured red when the entry is selected and black when it is not. The selected
 * entry's name is also copied into tv_name_selected, which is cleared for unselected entries.
 */
package com.torteren.module.ui.call

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R
import com.video.call.ui.home.bean.ListResponse

class CategoryAdapter :
    BaseQuickAdapter<ListResponse.DataDTO.ColsDTO, BaseViewHolder>(R.layout.adapter_category_item, null) {
    override fun convert(holder: BaseViewHolder, item: ListResponse.DataDTO.ColsDTO) {
        // TextUtils.isEmpty is true for both null and an empty name, so such entries set nothing
        // in the row.
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_select, item.name)

            if (item.selected) {
                holder.setTextColor(R.id.tv_select, context.resources.getColor(R.color.red))
                holder.setText(R.id.tv_name_selected, item.name)
            } else {
                holder.setTextColor(R.id.tv_select, context.resources.getColor(R.color.black))
                holder.setText(R.id.tv_name_selected, "")
            }
        }
    }
}
