/*
 * Binds local video items to rows. Each row gets a MediaStore thumbnail or a placeholder as its
 * cover, a duration label, and a tag icon. The tag is shown when the item's contentUri text equals
 * the stored "CallPhoneVideo" preference. When the app is not the default dialer, binding any row
 * first resets that preference to an empty string.
 */
package com.torteren.module.ui.call

import android.provider.MediaStore
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R
import app.ringtone.LocalVideoItem
import app.ringtone.core.common.util.RoundedCornersTransform
import app.ringtone.isDefaultDialer
import app.location.client.core.PreferenceStore

class VideoAdapter : BaseQuickAdapter<LocalVideoItem, BaseViewHolder>(R.layout.adapter_video_item) {
    override fun convert(holder: BaseViewHolder, item: LocalVideoItem) {
        // A cover thumbnail is loaded only for items with a contentUri.
        if (item.contentUri != null) {
            // The thumbnail is looked up by item.id in MINI_KIND size. A null bitmap skips the
            // Glide load entirely.
            MediaStore.Video.Thumbnails.getThumbnail(
                context.contentResolver,
                item.id, MediaStore.Video.Thumbnails.MINI_KIND, null
            )?.let {
                Glide.with(context)
                    .load(it)
                    .transform(RoundedCornersTransform(12))
                    .into(holder.getView<ImageView>(R.id.iv_cover))
            }
        } else {
            // A recycled row drops the cover of the item it showed before
            Glide.with(context).clear(holder.getView<ImageView>(R.id.iv_cover))
            holder.setImageResource(R.id.iv_cover, R.drawable.call_cover_placeholder)
        }
        // Only the seconds part of the millisecond duration is shown, for example 7500 gives 7 and
        // so "00:07", and 42000 gives "00:42".
        var second = item.duration / 1000 % 60
        if (second < 10) {
            holder.setText(R.id.tv_name, "00:0$second")
        } else {
            holder.setText(R.id.tv_name, "00:$second")
        }

        // This reset runs before the comparison below, so the tag is checked against the empty
        // string.
        if (!isDefaultDialer(context)) {
            PreferenceStore.put("CallPhoneVideo", "")
        }

        // A null contentUri becomes the text "null" here.
        if ("${item.contentUri}" == PreferenceStore.getString("CallPhoneVideo")) {
            holder.setVisible(R.id.iv_tag, true)
        } else {
            holder.setVisible(R.id.iv_tag, false)
        }
    }
}
