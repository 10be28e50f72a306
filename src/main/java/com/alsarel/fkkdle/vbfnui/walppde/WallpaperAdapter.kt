package com.alsarel.fkkdle.vbfnui.walppde

import android.widget.ImageView
import base.image.core.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R

/**
 * Each item is a wallpaper image URL, shown as a thumbnail.
 */
class WallpaperAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_wallpaper) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // show() keeps a placeholder colour in the cell while the image loads and when it fails.
        ImageLoader.get().load(item).show().into(holder.getView<ImageView>(R.id.iv_wallpaper))
    }
}
