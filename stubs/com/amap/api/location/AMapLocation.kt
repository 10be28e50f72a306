// Stand-in for AMap's com.amap.api.location.AMapLocation (AMap location SDK is not served by Maven Central).
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location) : Location(location) {
    var errorCode: Int = LOCATION_SUCCESS
    var errorInfo: String = "success"
    var province: String = ""
    var city: String = ""
    var district: String = ""
    var aoiName: String = ""
    var poiName: String = ""
    var adCode: String = ""
    var address: String = ""

    override fun toString(): String =
        "AMapLocation(errorCode=$errorCode, errorInfo=$errorInfo, lat=$latitude, lon=$longitude, " +
            "province=$province, city=$city, district=$district, aoiName=$aoiName, adCode=$adCode)"

    companion object {
        const val LOCATION_SUCCESS = 0
        /** No location permission. */
        const val ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12
        /** No fix from any provider within the time limit. */
        const val ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13
    }
}
