package com.anfmd.cbvnd.pakdke

/**
 * One saved picture of a thumbnail list, by its file path.
 */
data class PicItem(var picUrl: String = "")
