package com.alsarel.fkkdle.vbfnui.calsow.benad

import java.io.Serializable

/**
 * One page of videos of a category (p/q_colres_vr).
 */
class VideoListResponse {
    var data: List<DataDTO>? = null

    /**
     * Serializable so one entry can be put into an Intent or Bundle.
     */
    class DataDTO : Serializable {
        var id: String? = null
        var title: String? = null
        var imgUrl: String? = null
        var videoUrl: String? = null
        var duration: Int = 0
    }
}
