package app.sticker

import com.chad.library.adapter.base.entity.MultiItemEntity

class LocationItem(
    type: Int, selected: Boolean,
    title: String,
) : MultiItemEntity {
    /**
     * Set only through the constructor; the initial values below are overwritten in init.
     */
    var type: Int = 1
        private set
    /**
     * Stays -1 until a caller assigns it.
     */
    var startIndex: Int = -1
    var title: String = ""
        private set
    var endIndex: Int = -1
    var selected: Boolean = false

    /** The card's selection mark in the watermark picker (the same flag as [selected]). */
    var isSelected: Boolean
        @JvmName("isSelectedCard") get() = selected
        @JvmName("setSelectedCard") set(value) { selected = value }

    /** The time the card shows, written when a location result arrives. */
    var locationTime: String? = null

    init {
        this.type = type
        this.selected = selected
        this.title = title
    }

    override val itemType: Int get() {
        return this.type
    }

}
