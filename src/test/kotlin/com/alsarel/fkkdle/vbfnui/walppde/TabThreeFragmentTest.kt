/*
 * Tests the wallpaper tab inside MainActivity and defines top-level helpers that
 * WallpaperActivityTest also uses. showTab opens the tab, openFirstWallpaper waits for the grid
 * and taps its first item, and waitFor polls the main looper. One test runs against StandInServer,
 * which tearDown stops after every test. The other test removes the network so the no-network view
 * shows.
 */
package com.alsarel.fkkdle.vbfnui.walppde

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.standin.StandInServer
import com.app.camera.ui.MainActivity
import com.dh.camera.memorizing.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TabThreeFragmentTest {

    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun browse_showsCatalogueWallpapers_andTapOpensWallpaper() {
        StandInServer.start()
        val started = openFirstWallpaper(showTab())
        // The tap must start WallpaperActivity, identified by its component class name.
        assertEquals(WallpaperActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun noNetwork_showsNoNetworkMessage() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the tab treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        val activity = showTab()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.ll_wallpaper_no_network).visibility)
        activity.requireViewById<View>(R.id.tv_wallpaper_retry).performClick()
        // Retrying while still offline shows the connection-error toast.
        assertEquals("网络连接异常！", ShadowToast.getTextOfLatestToast())
    }
}

/** The wallpaper tab as MainActivity shows it, from a start with no stored call-show key. */
fun showTab(): FragmentActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // ll_three is the third tab button. Idling lets the fragment transaction that shows the tab
    // finish.
    main.requireViewById<View>(R.id.ll_three).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return main
}

/** Waits for the tab's grid to fill, taps its first wallpaper and returns the intent it started. */
fun openFirstWallpaper(tab: FragmentActivity): Intent {
    val grid = tab.requireViewById<RecyclerView>(R.id.rcv_wallpaper)
    // The grid fills after the catalogue loads, so this polls until the adapter has items.
    waitFor { grid.adapter!!.itemCount > 0 }
    // Measures and lays out the grid at 1080 by 1920 so view holders exist. Without a layout pass,
    // findViewHolderForAdapterPosition returns null.
    grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
    grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    return shadowOf(tab).nextStartedActivity
}

/** Idles the main looper until [done] holds (work on other threads posts back to it). */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // Fails with "timed out" once timeoutMs (10 seconds by default) passes without done
        // holding.
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Sleeps first and then idles, so results posted during the sleep run before done is
        // checked again.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
