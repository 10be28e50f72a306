package com.anfmd.cbvnd.pakdke

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One tile of a picture grid: type 1 is a photo at [url], type 2 a collapsed tile, type 4 the
 * camera tile.
 */
class PhotoItem(val url: String, private val type: Int) : MultiItemEntity {

    /**
     * For tiles that hold no photo, such as the camera tile; url is then empty.
     */
    constructor(type: Int) : this("", type)

    var isChecked: Boolean = false

    override val itemType: Int
        get() = type
}
