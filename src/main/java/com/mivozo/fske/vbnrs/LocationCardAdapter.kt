/*
 * Binds location cards whose item type picks one of fifteen card layouts; every type gets the
 * selection background and the item's own time. Most types also show an area name read from
 * PreferenceStore at bind time, with a fixed fallback text when the stored value is null or empty.
 * Type 2 adds a note built from the app name, type 7 shows a city title from TitleProvider
 * instead, and type 11 adds stored latitude and longitude. Items supply only selection and time,
 * so every card of one type shows the same stored location data.
 */
package com.mivozo.fske.vbnrs

import android.content.Context
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.camera.memorizing.R
import app.location.client.core.PreferenceStore
import app.location.client.core.TitleProvider
import app.sticker.LocationItem

/** The stored location fields (keys location_city_*), as the cards read them. */
fun PreferenceStore.getDataStr(key: String): String? = getString(key)

/**
 * The context parameter is not declared as a property, so convert cannot see it; the context used
 * there is the one inherited from the base adapter.
 */
class LocationCardAdapter(context: Context) : BaseMultiItemQuickAdapter<LocationItem, BaseViewHolder>(null) {

    var displayMode = 3

    // BaseMultiItemQuickAdapter inflates the layout registered under the item's type, and convert
    // switches on that same number, so a new card needs both a registration here and a branch in
    // convert.
    init {
        addItemType(1, R.layout.location_dialog_little)
        addItemType(2, R.layout.location_dialog_note)
        addItemType(3, R.layout.location_dialog_love)
        addItemType(4, R.layout.location_dialog_light)
        addItemType(5, R.layout.location_dialog_tree)
        addItemType(6, R.layout.location_dialog_mirror)
        addItemType(7, R.layout.location_dialog_girl)
        addItemType(8, R.layout.location_dialog_old)
        addItemType(9, R.layout.location_dialog_eggs)
        addItemType(10, R.layout.location_dialog_build)
        addItemType(11, R.layout.location_dialog_vip)
        addItemType(12, R.layout.location_dialog_mete)
        addItemType(13, R.layout.location_dialog_small)
        addItemType(14, R.layout.location_dialog_summer)
        addItemType(15, R.layout.location_dialog_short)
        displayMode = displayMode
    }

    // Runs on every bind, including rebinds of recycled holders, so each branch sets each view it
    // fills rather than relying on earlier state.
    override fun convert(holder: BaseViewHolder, item: LocationItem) {
        when (holder.itemViewType) {
            1 -> {
                // Resource 0 removes the background, so an unselected item bound into a holder
                // that last showed a selected card loses the highlight.
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                // The area name is read from PreferenceStore on every bind rather than from the
                // item. All cards of these types show the same current name, and a store update
                // only appears after a rebind.
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                // isNullOrEmpty treats a missing key and a stored empty value alike, so both show
                // the fixed fallback text.
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
            2 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                // The note is a fixed prefix followed by the app name from string resources, so it
                // does not change with the item or the stored location.
                holder.setText(R.id.tv_location_notetext, "铭记这一刻- -${context.getString(R.string.app_name)}")
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
            3 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
            4 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
            5 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
            // Types 6, 9 and 15 fill only the background and the time; the rest of their layouts
            // shows what was inflated.
            6 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)

            }
            7 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                // Type 7 takes its title from TitleProvider and does not read PreferenceStore.
                holder.setText(R.id.tv_location_city, TitleProvider.getCityTitle())
            }
            8 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
            9 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)

            }
            10 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
            11 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
                // Coordinates are shown as the stored strings, without parsing or rounding.
                var latitude = PreferenceStore.getDataStr("location_city_latitude")
                var longitude = PreferenceStore.getDataStr("location_city_longitude")
                // If either value is null or empty, both fields show "--", so one coordinate never
                // appears without the other; for example, latitude "30.5" with an empty longitude
                // gives "--" and "--".
                if (latitude.isNullOrEmpty() || longitude.isNullOrEmpty()) {
                    holder.setText(R.id.tv_location_Lat, "--")
                    holder.setText(R.id.tv_location_Lon, "--")
                } else {
                    holder.setText(R.id.tv_location_Lat, latitude.toString())
                    holder.setText(R.id.tv_location_Lon, longitude.toString())
                }
            }
            12 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
            13 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
            14 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
            15 -> {
                holder.setBackgroundResource(
                    R.id.iv_location_Bg,
                    if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)

            }
            else -> {
                // Any view type outside 1 to 15 is bound like the area-name cards: background,
                // time and stored area name.
                holder.setBackgroundResource(
                    R.id.iv_location_Bg, if (item.isSelected) R.drawable.camera_card_selected else 0
                )
                holder.setText(R.id.tv_location_time, item.locationTime)
                var aoiName = PreferenceStore.getDataStr("location_city_aoiname")
                if (aoiName.isNullOrEmpty()) { aoiName = "我在这里" }
                holder.setText(R.id.tv_location_Name, aoiName)
            }
        }
    }
}
