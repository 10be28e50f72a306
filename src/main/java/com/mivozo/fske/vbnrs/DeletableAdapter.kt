package com.mivozo.fske.vbnrs

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.location.client.core.ClickBinder

class DeletableAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(2131427433) {
    private var listener: OnDeleteListener? = null

    fun setListener(listener: OnDeleteListener) {
        this.listener = listener
    }

    /** Shows [urls] as the checked strip. */
    fun updateData(urls: List<String>) {
        setList(ArrayList(urls))
    }
    override fun convert(holder: BaseViewHolder, item: String) {
        val options = RequestOptions()
            .centerCrop()
            .placeholder(2131492882)
            .error(2131492882)
        Glide.with(context)
            .load(item)
            .apply(options)
            .into(holder.getView<ImageView>(2131231030))
        // The listener is set on every bind, and position is read at click time so it stays right
        // after rows shift.
        ClickBinder.bindClick(holder.getView<View>(2131231046),
            object : ClickBinder.Callback {
                override fun call() {
                    if (listener != null) {
                        // Position can be NO_POSITION (-1) if the row was removed before the click
                        // is handled.
                        listener?.delete(holder.adapterPosition)
                    }
                }
            })
    }

    /**
     * Removing the item from the list is left to the implementer.
     */
    interface OnDeleteListener {
        fun delete(position: Int)
    }
}
