/*
 * Shows each URL string as a center-cropped image, with the same placeholder image while loading
 * and as the error image on failure.
 */
package com.mivozo.fske.vbnrs

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R

class UrlAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_url_image) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // Built on every bind, with the same options the delete strip uses.
        val options = RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.glide_error_img)
            .error(R.mipmap.glide_error_img)
        Glide.with(context)
            .load(item)
            .apply(options)
            .into(holder.getView<ImageView>(R.id.url_image))
    }

}
