/*
 * Wraps an AMap location client in a process-wide singleton that takes one-shot, high-accuracy
 * fixes with address lookup. Creating the instance builds and configures the client. setListener
 * stores the callback and restarts locating. Each fix goes to handleLocation, which fills one
 * shared LocationInfo, passes it to the listener and stops the client.
 */
package app.location.client.core

import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.common.data.bean.LocationInfo
import com.core.app.holder.AppContextHolder
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener

class LocationHelper private constructor() {
    interface OnLocationResultListener {
        fun onLocationResult(data: LocationInfo)
    }

    lateinit var mLocationClient: AMapLocationClient
    lateinit var mLocationOption: AMapLocationClientOption
    /**
     * This one object is changed in place on every fix and handed to the listener each time, so
     * fields a branch does not write keep their earlier values.
     */
    private val result: LocationInfo = LocationInfo()

    /**
     * 定位回调
     */
    private val locationListener: AMapLocationListener =
        AMapLocationListener { aMapLocation -> handleLocation(aMapLocation) }

    private var listener: OnLocationResultListener? = null

    private fun handleLocation(aMapLocation: AMapLocation?) {
        aMapLocation?.let {
            // An errorCode of 0 means the fix succeeded; any other code only sets state to 0.
            if (aMapLocation.errorCode == 0) { //可在其中解析amapLocation获取相应内容。
                Log.e("123:", "province:" + aMapLocation.province + "=city:" + aMapLocation.city + "=district" + aMapLocation.district)
                Log.e("123:", "poiName:" + aMapLocation.poiName + "=aoiName:" + aMapLocation.aoiName)
                Log.e("123:", "amapLocation:$aMapLocation")
                // An empty adCode gives state 0. Cities containing 香港 or 澳门 get the fixed codes
                // 810000 and 820000 and write only city, coordinates and state. Every other city
                // copies the full address and its own adCode.
                if (TextUtils.isEmpty(aMapLocation.adCode)) {
                    result.state = 0
                } else {
                    // 香港、澳门使用固定的区域代码
                    if (aMapLocation.city.contains("香港")) {
                        result.city = aMapLocation.city
                        result.state = 1
                        result.code = "810000"
                        result.latitude = aMapLocation.latitude
                        result.longitude = aMapLocation.longitude
                    } else if (aMapLocation.city.contains("澳门")) {
                        result.city = aMapLocation.city
                        result.state = 1
                        result.code = "820000"
                        result.latitude = aMapLocation.latitude
                        result.longitude = aMapLocation.longitude
                    } else {
                        result.province = aMapLocation.province
                        result.city = aMapLocation.city
                        result.district = aMapLocation.district
                        result.aoiName = aMapLocation.aoiName
                        result.latitude = aMapLocation.latitude
                        result.longitude = aMapLocation.longitude
                        result.state = 1
                        result.code = aMapLocation.adCode
                    }
                }
            } else {
                result.state = 0
            }
            // The listener is null until setListener is called, so results from before then reach
            // no one.
            listener?.onLocationResult(result)
        }

        // This runs even when aMapLocation is null, so the client stays idle until setListener
        // starts it again.
        mLocationClient?.let { it.stopLocation() }
    }

    fun setListener(listener: OnLocationResultListener) {
        // Setting a listener always starts a fresh fix: the client is stopped, then started.
        mLocationClient?.let {
            this.listener = listener
            it.stopLocation()
            it.startLocation()
        }
    }

    fun configureClient() {
        mLocationClient = AMapLocationClient(AppContextHolder.get())
        mLocationClient?.let { it.setLocationListener(locationListener) }

        mLocationOption = AMapLocationClientOption()
        //可根据实际情况选择定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        mLocationOption.setNeedAddress(true)
        mLocationOption.setOnceLocation(true)
        mLocationOption.setOnceLocationLatest(true)
        // Network timeout of 10000 ms, which is 10 seconds.
        mLocationOption.setHttpTimeOut(10000L)
        mLocationClient?.let { it.setLocationOption(mLocationOption) }
    }

    companion object {
        /**
         * SYNCHRONIZED makes sure only one helper, and so one client, is created even if instance
         * is first read from several threads.
         */
        private val lazyInstance: Lazy<LocationHelper> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationHelper() }
        val instance: LocationHelper
            get() = lazyInstance.value
    }

    init {
        configureClient()
    }
}
