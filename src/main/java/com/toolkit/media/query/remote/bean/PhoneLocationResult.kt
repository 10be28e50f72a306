package com.toolkit.media.query.remote.bean

/**
 * Answer of phonearea.php: where a number is registered and its carrier.
 */
class PhoneLocationResult {
    var code: Int = 0
    /**
     * Null when the answer has no data; check before reading fields.
     */
    var data: DataDTO? = null

    class DataDTO {
        var province: String? = null
        var city: String? = null
        var sp: String? = null
    }
}
