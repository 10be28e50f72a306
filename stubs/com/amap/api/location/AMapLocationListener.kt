// Stand-in for AMap's com.amap.api.location.AMapLocationListener (AMap location SDK is not served by Maven Central).
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
