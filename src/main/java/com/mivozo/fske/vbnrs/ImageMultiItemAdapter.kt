/*
 * Shows photos in two row kinds, chosen by each PhotoItem's item type. Type 1 loads the image and
 * overlays a checked or unchecked mask taken from isChecked. Type 2 is a collapsed row that stays
 * in the data but is drawn with zero height. Taps on the image view go to the adapter's
 * child-click listener.
 */
package com.mivozo.fske.vbnrs

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.anfmd.cbvnd.pakdke.PhotoItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R
import org.jetbrains.anko.backgroundResource

class ImageMultiItemAdapter(data: MutableList<PhotoItem>?, screenWidth: Int) :
    BaseMultiItemQuickAdapter<PhotoItem, BaseViewHolder>(data) {
    init {
        // Maps type 1 to the full row layout and type 2 to the collapsed one. PhotoItem supplies
        // the type for each item.
        addItemType(1, R.layout.item_image_multi)
        addItemType(2, R.layout.item_image_multi_collapsed)
        addChildClickViewIds(
            R.id.image_multi_layout_cb
        )
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        when (holder.itemViewType) {
            1 -> {
                var image = holder.getView<ImageView>(R.id.image_multi_layout_cb)
                var mask = holder.getView<ImageView>(R.id.image_multi_layout_mask)
                Glide.with(context)
                    .load(item.url)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.glide_error_img)
                            .error(R.mipmap.glide_error_img)
                    )
                    .into(image)
                // The mask is set in both branches, so a recycled row never keeps the previous
                // item's check state.
                if (item.isChecked) {
                    mask.backgroundResource = R.mipmap.ic_rounded_checked_shape
                } else {
                    mask.backgroundResource = R.mipmap.ic_rounded_unchecked_shape
                }
            }

            2 -> {

                val row = holder.getView<FrameLayout>(R.id.image_multi_collapsed)
                val params: ViewGroup.LayoutParams = row.layoutParams
                // Zero height hides the row while it keeps its place in the data and its position
                // numbering.
                params.height = 0 // 高度设为0
                row.layoutParams = params
            }

        }
    }
}
