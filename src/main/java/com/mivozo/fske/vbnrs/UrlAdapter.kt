package com.mivozo.fske.vbnrs

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class UrlAdapter : BaseQuickAdapter<String, BaseViewHolder>(2131427440) {
    /**
     * Each item is an image path or URL; load failures show the same placeholder drawable.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        val options = RequestOptions()
            .centerCrop()
            .placeholder(2131492882)
            .error(2131492882)
        Glide.with(context)
            .load(item)
            .apply(options)
            .into(holder.getView<ImageView>(2131231033))
    }

}
