package com.alsarel.fkkdle.vbfnui.walppde

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.standin.StandInServer
import app.location.client.core.PreferenceStore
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
    fun noNetwork_showsNoNetworkMessage() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        val activity = showTab()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.ll_wallpaper_no_network).visibility)
        activity.requireViewById<View>(R.id.tv_wallpaper_retry).performClick()
        assertEquals("网络连接异常！", ShadowToast.getTextOfLatestToast())
    }
}

/** The wallpaper tab as the app shows it, with a call-show key stored by an earlier run. */
fun showTab(): FragmentActivity {
    PreferenceStore.put("callshow_key", "test-key")
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction()
        .add(android.R.id.content, TabThreeFragment()).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/** Idles the main looper until [done] holds (work on other threads posts back to it). */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
