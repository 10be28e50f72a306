// Stand-in for AMap's com.amap.api.location.AMapLocationClientOption (AMap location SDK is not served by Maven Central).
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    /**
     * The stub client reads only isNeedAddress and httpTimeOut.
     */
    var locationMode: AMapLocationMode = AMapLocationMode.Hight_Accuracy
        private set
    var isNeedAddress: Boolean = true
        private set
    var isOnceLocation: Boolean = false
        private set
    var isOnceLocationLatest: Boolean = false
        private set
    var httpTimeOut: Long = 30_000L
        private set

    fun setLocationMode(mode: AMapLocationMode): AMapLocationClientOption = apply { locationMode = mode }
    fun setNeedAddress(need: Boolean): AMapLocationClientOption = apply { isNeedAddress = need }
    fun setOnceLocation(once: Boolean): AMapLocationClientOption = apply { isOnceLocation = once }
    fun setOnceLocationLatest(latest: Boolean): AMapLocationClientOption = apply { isOnceLocationLatest = latest }
    fun setHttpTimeOut(millis: Long): AMapLocationClientOption = apply { httpTimeOut = millis }
}
