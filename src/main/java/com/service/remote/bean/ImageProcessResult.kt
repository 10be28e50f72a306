package com.service.remote.bean

/**
 * Answer of the image-processing calls: the processed picture as Base64.
 */
class ImageProcessResult {
    var log_id: Long = 0
    /**
     * Base64 text, not bytes; decode it before showing the picture.
     */
    var image: String? = null
    var error_code: Int? = null
    var error_msg: String? = null
}
