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
import org.jetbrains.anko.backgroundResource

class ImageMultiItemAdapter(data: MutableList<PhotoItem>?, screenWidth: Int) :
    BaseMultiItemQuickAdapter<PhotoItem, BaseViewHolder>(data) {
    init {
        // Type 1 rows show a photo with a check mask; type 2 rows are collapsed to zero height
        // below.
        addItemType(1, 2131427436)
        addItemType(2, 2131427385)
        // Registers the image view id alongside the two item types set up just above.
        addChildClickViewIds(
            2131231031
        )
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        when (holder.itemViewType) {
            1 -> {
                var image = holder.getView<ImageView>(2131231031)
                var mask = holder.getView<ImageView>(2131231032)
                Glide.with(context)
                    .load(item.url)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(2131492882)
                            .error(2131492882)
                    )
                    .into(image)
                // The mask image follows item.isChecked, so toggling a selection needs only the
                // flag change and a rebind.
                if (item.isChecked) {
                    mask.backgroundResource = 2131492876
                } else {
                    mask.backgroundResource = 2131492877
                }
            }

            2 -> {

                val forearm = holder.getView<FrameLayout>(2131230946)
                val head: ViewGroup.LayoutParams = forearm.layoutParams
                // A zero height keeps the type 2 row in the list but takes no vertical space, so
                // it does not show.
                head.height = 0 // 高度设为0
                forearm.layoutParams = head
            }

        }
    }
}
