// Stand-in for AMap's com.amap.api.location.AMapLocationClient: answers from the platform's
// LocationManager (last or next fix) and Geocoder (address; the postal code serves as the area code).
package com.amap.api.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import java.util.Locale
import java.util.concurrent.Executors

class AMapLocationClient(context: Context) {
    private val context: Context = context.applicationContext ?: context
    private val main = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private var started = false
    private var session = 0
    private var updates: LocationListener? = null

    fun setLocationListener(l: AMapLocationListener) { listener = l }

    fun setLocationOption(o: AMapLocationClientOption) { option = o }

    fun isStarted(): Boolean = started

    /**
     * Reports one result per start and then stays started until stopLocation, while the real AMap
     * client keeps locating at its interval unless once-location is set; locationMode and the once
     * flags are never read here.
     */
    fun startLocation() {
        if (started) return
        started = true
        val current = ++session
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            fail(current, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限")
            return
        }
        val last = manager.getProviders(true)
            .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
        if (last != null) {
            resolve(current, last)
            return
        }
        val providers = manager.getProviders(true)
        if (providers.isEmpty()) {
            fail(current, AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "没有可用的定位方式")
            return
        }
        val l = LocationListener { location ->
            stopUpdates(manager)
            resolve(current, location)
        }
        updates = l
        providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, l, Looper.getMainLooper()) }
        // Here httpTimeOut limits the wait for a first fix, whereas AMap applies it to its network
        // requests.
        main.postDelayed({
            if (updates === l) {
                stopUpdates(manager)
                fail(current, AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位超时")
            }
        }, option.httpTimeOut)
    }

    fun stopLocation() {
        started = false
        session++
        stopUpdates(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun stopUpdates(manager: LocationManager) {
        updates?.let { manager.removeUpdates(it) }
        updates = null
    }

    private fun fail(current: Int, code: Int, info: String) {
        val result = AMapLocation(Location(LocationManager.GPS_PROVIDER))
        result.errorCode = code
        result.errorInfo = info
        deliver(current, result)
    }

    /** Looks the address up off the main thread, then reports on the main thread. */
    private fun resolve(current: Int, location: Location) {
        // Coordinates stay as the platform gives them, whereas the real AMap client reports GCJ-02
        // coordinates in mainland China.
        val result = AMapLocation(location)
        if (!option.isNeedAddress || !Geocoder.isPresent()) {
            deliver(current, result)
            return
        }
        geocoder.execute {
            val address: Address? = runCatching {
                @Suppress("DEPRECATION")
                geocoder(context).getFromLocation(location.latitude, location.longitude, 1)
                    ?.firstOrNull()
            }.getOrNull()
            if (address != null) {
                result.province = address.adminArea ?: ""
                result.city = address.locality ?: address.adminArea ?: ""
                result.district = address.subLocality ?: ""
                result.aoiName = address.featureName ?: ""
                result.poiName = address.premises ?: ""
                result.adCode = address.postalCode ?: ""
                result.address = address.getAddressLine(0) ?: ""
            }
            deliver(current, result)
        }
    }

    private fun deliver(current: Int, result: AMapLocation) {
        main.post {
            if (current == session) listener?.onLocationChanged(result)
        }
    }

    companion object {
        private var shared: Geocoder? = null

        /** The device's geocoder, one for the app. */
        @Synchronized
        internal fun geocoder(context: Context): Geocoder =
            shared ?: Geocoder(context.applicationContext ?: context, Locale.CHINA).also { shared = it }

        private val geocoder = Executors.newSingleThreadExecutor { r -> Thread(r, "amap-geocoder").apply { isDaemon = true } }
    }
}
