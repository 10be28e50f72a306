package com.common.data.bean

/**
 * The location result handed to listeners: state 1 = a usable place (code = area code),
 * state 0 = no result.
 */
class LocationInfo {
    var state: Int = 0
    var code: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var aoiName: String? = null
    /**
     * With state 0 these stay 0.0 and carry no position.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
