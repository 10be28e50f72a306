/*
 * Checks how LocationHelper turns a geocoded address into a LocationInfo state and area code, and
 * how the home camera fragment's location button shows the place name. The @Before hook grants
 * fine location and feeds a GPS fix to the shadow LocationManager. Each case then sets the address
 * the geocoder returns and polls the main looper until the result arrives.
 */
package app.location.client.core

import android.Manifest
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.app.camera.ui.MainActivity
import com.bramerel.editor.ui.process.HomeCameraFragment
import com.common.data.bean.LocationInfo
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.amap.api.location.AMapLocationClient
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {

    @Before
    fun fix() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A fix at 22.3, 114.2 stamped with the current time.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.3
            longitude = 114.2
            time = System.currentTimeMillis()
        })
    }

    /**
     * postal may be null to model an address with no postal code. place fills featureName, which
     * the button test reads back.
     */
    private fun address(city: String, postal: String?, place: String = "") = Address(Locale.CHINA).apply {
        locality = city
        postalCode = postal
        featureName = place
    }

    /**
     * Polls up to 200 times with a 10 ms sleep, about two seconds at most. If done never holds it
     * returns without error and leaves the caller's assert to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /** State and area code reported for a fix whose address is [a]. */
    private fun resultFor(a: Address): Pair<Int, String?> {
        // The geocoder is primed before the listener is registered so that the result delivered to
        // it uses this address.
        shadowOf(AMapLocationClient.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(listOf(a))
        var got: Pair<Int, String?>? = null
        LocationHelper.instance.setListener(object : LocationHelper.OnLocationResultListener {
            override fun onLocationResult(data: LocationInfo) { got = data.state to data.code }
        })
        // got is written by the listener, and waitFor idles the main looper between its checks.
        waitFor { got != null }
        return got!!
    }

    @Test
    fun locationResultRules() {
        // An address without a postal code gives state 0. Only the state is asserted in that case.
        assertEquals(0, resultFor(address("北京市", null)).first)
        // Hong Kong and Macau addresses map to 810000 and 820000 instead of their own postal
        // codes. A mainland address keeps its postal code as the area code, as 518000 shows.
        assertEquals(1 to "810000", resultFor(address("香港特别行政区", "999077")))
        assertEquals(1 to "820000", resultFor(address("澳门特别行政区", "999078")))
        assertEquals(1 to "518000", resultFor(address("深圳市", "518000")))
    }

    @Test
    fun locationButtonShowsThePlace() {
        shadowOf(AMapLocationClient.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(listOf(address("深圳市", "518000", "科技园")))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails unless exactly one HomeCameraFragment is attached.
        val f = main.supportFragmentManager.fragments.single { it is HomeCameraFragment } as HomeCameraFragment
        f.requireView().findViewById<View>(R.id.ll_weizhi).performClick()
        val label = f.requireView().findViewById<TextView>(R.id.home_camera_location_text)
        waitFor { label.text.toString() == "科技园" }
        assertEquals("科技园", label.text.toString())
        // The place name is also stored under location_city_aoiname.
        assertEquals("科技园", PreferenceStore.getString("location_city_aoiname"))
    }
}
