package com.video.call.ui.home.bean

/**
 * Category tree of the video catalogue (p/q_col_sub).
 */
class ListResponse {
    var data: DataDTO? = null

    class DataDTO {
        var cols: List<ColsDTO>? = null

        class ColsDTO {
            /**
             * Compared as a string, as with "318629" in loadChannelIds.
             */
            var id: String? = null
            var name: String? = null
            /**
             * Same type nested: this category's sub-categories, null when absent.
             */
            var cols: List<ColsDTO>? = null
            // Set by the screens for the highlighted category; not sent by the server.
            var selected: Boolean = false
        }
    }
}
