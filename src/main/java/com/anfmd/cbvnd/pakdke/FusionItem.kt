package com.anfmd.cbvnd.pakdke

/**
 * One row of the fusion list: once fused, image holds the result (Base64 or a path).
 */
data class FusionItem(var isFusion: Boolean = false, var image: String? = null)
