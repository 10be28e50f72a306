/*
 * Shows photo items, a collapsed add entry and a camera tile; each photo draws a checked or
 * unchecked mark from one of two position-keyed maps, chosen by displayMode. The screen fills the
 * maps with setChecked or setSelected and empties both with clearSelection. None of these notify
 * the adapter, so marks change on screen only after the caller rebinds. Photos load through Glide,
 * and taps on the photo and camera views come back as child clicks.
 */
package com.mivozo.fske.vbnrs

import android.widget.FrameLayout
import android.widget.ImageView
import com.anfmd.cbvnd.pakdke.PhotoItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R
import android.app.Activity

class PhotoAdapter(val activity: Activity, items: MutableList<PhotoItem>, mode: Int) : BaseMultiItemQuickAdapter<PhotoItem, BaseViewHolder>(items) {
    /**
     * Afterwards every photo draws unchecked at its next bind; rows already on screen keep their
     * old marks until they are rebound.
     */
    fun clearSelection() {
        checkedPositions.clear()
        selectedPositions.clear()
    }

    /**
     * Keys are adapter positions, not items, so after an insert or removal a mark stays with the
     * position and shows on whichever photo now sits there.
     */
    fun setChecked(position: Int, checked: Boolean) {
        checkedPositions[position] = checked
    }

    /**
     * Feeds the map that convert reads in displayMode 7.
     */
    fun setSelected(position: Int, selected: Boolean) {
        selectedPositions[position] = selected
    }

    override fun convert(helper: BaseViewHolder, item: PhotoItem) {
        when(helper.itemViewType) {
            1 -> {
                // The placeholder and the error image are the same, so a tile looks the same while
                // loading and after a failed load.
                val options = RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img).error(R.mipmap.glide_error_img)
                Glide.with(context).load(item.url).apply(options).into(helper.getView<ImageView>(R.id.view))

                // logic of selection
                val delImg = helper.getView<ImageView>(R.id.btn_delete)

                // Modes 1 to 6 and 8 read checkedPositions, and mode 7 reads selectedPositions;
                // any other mode, including the default 0, sets no mark here.
                when (displayMode) {
                    1, 2, 3, 4, 5, 6, 8 -> {
                        if (checkedPositions.size == 0) {
                            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_rounded_unchecked_shape)).into(delImg)
                        } else {
                            // The loop variable is not read, so each pass loads the same image,
                            // and the result depends only on this holder's entry. With {0=true,
                            // 3=false}, position 0 is checked, while position 3 and position 5 (no
                            // entry) are unchecked.
                            for (index in checkedPositions.entries) {
                                if (checkedPositions.containsKey(helper.adapterPosition)) {
                                    val isSelect = checkedPositions[helper.adapterPosition]!!
                                    if (isSelect) {
                                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_rounded_checked_shape)).into(delImg)
                                    } else {
                                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_rounded_unchecked_shape)).into(delImg)
                                    }
                                } else {
                                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_rounded_unchecked_shape)).into(delImg)
                                }
                            }
                        }
                    }
                    7 -> {
                        if (selectedPositions.size == 0) {
                            Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_rounded_unchecked_shape)).into(delImg)
                        } else {
                            for (index in selectedPositions.entries) {
                                if (selectedPositions.containsKey(helper.adapterPosition)) {
                                    val isSelect = selectedPositions[helper.adapterPosition]!!
                                    if (isSelect) {
                                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_rounded_checked_shape)).into(delImg)
                                    } else {
                                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_rounded_unchecked_shape)).into(delImg)
                                    }
                                } else {
                                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_rounded_unchecked_shape)).into(delImg)
                                }
                            }
                        }
                    }
                }
            }

            2 -> {
                val fl = helper.getView<FrameLayout>(R.id.fl_add)
                val lp = fl.layoutParams
                // Writing the params back makes the frame lay out again, so the entry takes no
                // space though its item stays in the list.
                lp.height = 0 // collapse the add entry
                fl.layoutParams = lp
            }
        }
    }
    lateinit var selectedPositions: MutableMap<Int, Boolean>
    lateinit var checkedPositions: MutableMap<Int, Boolean>
    /**
     * This is declared above init, so its initializer runs first and init then replaces it with
     * mode; a declaration placed below init would reset the value to 0.
     */
    var displayMode = 0

    init {
        // 1 photo, 2 collapsed add entry, 4 camera tile; taps on the photo and the camera tile
        // reach the screen as child clicks.
        addItemType(1, R.layout.item_photo_select)
        addItemType(2, R.layout.item_photo_add)
        // Type 4 has no branch in convert, so the camera tile shows its layout as inflated.
        addItemType(4, R.layout.item_photo_camera)
        addChildClickViewIds(R.id.iv_photo, R.id.iv_camera)
        displayMode = mode
        selectedPositions = mutableMapOf()
        checkedPositions = mutableMapOf()
    }
}
