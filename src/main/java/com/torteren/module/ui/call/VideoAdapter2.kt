package com.torteren.module.ui.call

import android.widget.ImageView
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import app.location.client.core.PreferenceStore
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R

/**
 * Grid item of a catalogue video: cover, title and a tag on the one set as the call show.
 */
class VideoAdapter2 : BaseQuickAdapter<VideoListResponse.DataDTO, BaseViewHolder>(R.layout.adapter_video2_item) {

    init {
        // The call-show tab opens a video through a click on its cover
        addChildClickViewIds(R.id.iv_cover)
    }

    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataDTO) {
        Glide.with(context).load(item.imgUrl).into(holder.getView<ImageView>(R.id.iv_cover))
        // A missing title sets empty text, so a recycled holder never keeps the previous title.
        holder.setText(R.id.tv_name, item.title ?: "")
        // Shown only when the ids match; a null id never matches, even when nothing is stored.
        holder.setVisible(R.id.iv_tag, item.id != null && item.id == PreferenceStore.getString(CALL_VIDEO_ID))
    }

    companion object {
        // Id of the catalogue video last set as the call show
        const val CALL_VIDEO_ID = "CallPhoneVideoId"
    }
}
