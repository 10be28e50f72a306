/*
 * Shows a strip of images loaded from URL strings, each with a delete button. A tap reports the
 * row's current position to the registered OnDeleteListener, and any removal is left to that
 * listener.
 */
package com.mivozo.fske.vbnrs

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R
import app.location.client.core.ClickBinder

class DeletableAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_deletable_image) {
    private var listener: OnDeleteListener? = null

    fun setListener(listener: OnDeleteListener) {
        this.listener = listener
    }

    /** Shows [urls] as the checked strip. */
    fun updateData(urls: List<String>) {
        // Copies the list so the adapter holds its own mutable list, separate from the caller's.
        setList(ArrayList(urls))
    }
    override fun convert(holder: BaseViewHolder, item: String) {
        val options = RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.glide_error_img)
            .error(R.mipmap.glide_error_img)
        Glide.with(context)
            .load(item)
            .apply(options)
            .into(holder.getView<ImageView>(R.id.deletable_image))
        // The position is read when the button is tapped, not when the row is bound, so it stays
        // right after rows above it shift. With no listener set, the tap does nothing.
        ClickBinder.bindClick(holder.getView<View>(R.id.deletable_delete),
            object : ClickBinder.Callback {
                override fun call() {
                    if (listener != null) {
                        listener?.delete(holder.adapterPosition)
                    }
                }
            })
    }

    interface OnDeleteListener {
        fun delete(position: Int)
    }
}
