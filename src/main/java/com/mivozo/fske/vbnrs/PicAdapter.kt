/*
 * Shows local picture files in a grid. When editable is true, it overlays a check image on each
 * tile, and the check state is looked up in checkedStates by adapter position. Rows whose file is
 * missing are left unbound.
 */
package com.mivozo.fske.vbnrs

import android.view.View
import android.widget.ImageView
import com.anfmd.cbvnd.pakdke.PicItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R
import java.io.File

class PicAdapter protected constructor() : BaseQuickAdapter<PicItem, BaseViewHolder>(0, null) {

    var editable = false

    /**
     * Keyed by adapter position. It must be assigned before any row binds with editable true,
     * because it is lateinit.
     */
    lateinit var checkedStates: Map<Int, Boolean>

    override fun convert(holder: BaseViewHolder, item: PicItem) {
        // Only files that exist are loaded. For a missing file, neither the image nor the check
        // view is touched.
        if (File(item.picUrl).exists()) {
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.glide_error_img)
                .error(R.mipmap.glide_error_img)
            Glide.with(context)
                .load(item.picUrl)
                .apply(options)
                .into(holder.getView<ImageView>(2131231081))


            if (editable) {
                val checkBox = holder.getView<ImageView>(2131231047)
                checkBox.visibility = View.VISIBLE

                // A position absent from the map counts as unchecked, the same as an explicit
                // false.
                if (checkedStates.containsKey(holder.adapterPosition)) {
                    val isChecked = checkedStates[holder.adapterPosition]!!
                    if (isChecked) {
                        Glide.with(context)
                            .load(context.resources.getDrawable(R.mipmap.ic_rounded_checked_shape))
                            .into(checkBox)
                    } else {
                        Glide.with(context)
                            .load(context.resources.getDrawable(R.mipmap.ic_rounded_unchecked_shape))
                            .into(checkBox)
                    }
                } else {
                    Glide.with(context)
                        .load(context.resources.getDrawable(R.mipmap.ic_rounded_unchecked_shape))
                        .into(checkBox)
                }

            } else {
                // Outside edit mode the check view is hidden with GONE, so it takes no space.
                holder.getView<ImageView>(2131231047).visibility = View.GONE
            }
        }

    }

}
