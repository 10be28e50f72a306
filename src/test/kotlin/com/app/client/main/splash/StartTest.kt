/*
 * Checks the launch flow from SplashActivity to MainActivity and MainActivity's tab switching,
 * with StandInServer started before every test. SplashActivity's setup shows a consent
 * AlertDialog. Accepting it and advancing the looper three seconds starts MainActivity, while
 * refusing it finishes the splash. The tab tests read which fragment in fl_tab_content is not
 * hidden, checking that exactly one tab fragment is visible, including after recreation.
 */
package com.app.client.main.splash

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.app.camera.ui.MainActivity
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import app.api.remote.standin.StandInServer
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun server() {
        StandInServer.start()
    }

    /**
     * Valid only right after SplashActivity setup, while the consent dialog is the latest dialog.
     */
    private fun consentDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun consentGivenOpensMainWithThreeTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        consentDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // idleFor advances the looper clock by three seconds so the splash's delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        // Built from the splash's own intent, so any extras it carries reach MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three).map { main.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("相机", "来电秀", "壁纸"), tabs)
        // single() fails if no tab fragment or more than one is visible, so this also checks that
        // switching hides the previous tab.
        val shown = { main.supportFragmentManager.fragments.single { it.id == R.id.fl_tab_content && !it.isHidden }.javaClass.simpleName }
        assertEquals("HomeCameraFragment", shown())
        main.findViewById<View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("VideoCallFragment", shown())
        main.findViewById<View>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("TabThreeFragment", shown())
    }

    @Test
    fun consentRefusedFinishesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        consentDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling lets the refusal's finish take effect.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun recreatedMainShowsOneTabAndStillSwitches() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate() restores fragments from saved state. The filter form lists every visible tab
        // fragment, so a restored second tab showing next to the camera tab would appear as two
        // names.
        val main = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = { main.supportFragmentManager.fragments.filter { it.id == R.id.fl_tab_content && !it.isHidden }.map { it.javaClass.simpleName } }
        // After recreation the camera tab is shown, even though the second tab was selected
        // before.
        assertEquals(listOf("HomeCameraFragment"), shown())
        main.findViewById<View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Switching must still work and leave only the second tab visible.
        assertEquals(listOf("VideoCallFragment"), shown())
    }
}
