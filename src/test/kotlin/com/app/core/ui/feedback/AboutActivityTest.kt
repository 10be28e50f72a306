/*
 * Tests the about screen's rows against StandInServer: the version label, detail page, cb_switch
 * checkbox, privacy link, update check, account deletion and consent revocation. setUp records the
 * server's base url, from which the saved privacy url and the update's download link are built,
 * and initializes AppContextHolder before each test. click idles the main looper after each tap so
 * posted dialogs and activity starts are in place before the next step.
 */
package com.app.core.ui.feedback

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.remote.standin.StandInServer
import app.dialog.UpdateDialog
import app.location.client.core.PreferenceStore
import com.app.client.main.splash.SplashActivity
import com.app.ui.web.WebActivity
import com.core.app.holder.AppContextHolder
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    private lateinit var baseUrl: String

    @Before
    fun setUp() {
        // start returns the base url. The expected privacy and download urls below are built from
        // it.
        baseUrl = StandInServer.start()
        (AppContextHolder.get() as AppContextHolder).initialize()
    }

    private fun launch() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    private fun click(view: View?) {
        view!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aboutShowsTheVersionOpensTheDetailAndKeepsTheSwitch() {
        val activity = launch()
        assertEquals("V 1.0.0", activity.findViewById<TextView>(R.id.tv_version).text.toString())
        click(activity.findViewById(R.id.rl_about))
        assertEquals(AboutDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click(activity.findViewById<CheckBox>(R.id.cb_switch))
        // Checking the box stores true under person_p.
        assertTrue(PreferenceStore.get("person_p"))
    }

    @Test
    fun privacyAgreementOpensTheSavedUrlInTheWebPage() {
        // The privacy row opens the url saved under privacy_agreement.
        PreferenceStore.put("privacy_agreement", baseUrl + "h5/privacy.html")
        val activity = launch()
        click(activity.findViewById(R.id.rl_ys))
        // The started intent is replayed into a real WebActivity so the test can check its title
        // and the url its WebView loaded.
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(baseUrl + "h5/privacy.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun updateCheckShowsTheNewerVersionFromTheServer() {
        val activity = launch()
        click(activity.findViewById(R.id.rl_update))
        // The version check's answer arrives asynchronously, so this polls for up to ten seconds.
        // The cast below fails if no UpdateDialog arrived.
        val end = System.currentTimeMillis() + 10_000
        while (ShadowDialog.getLatestDialog() !is UpdateDialog && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        assertTrue(dialog.isShowing)
        // The server reports 1.1.0, which is newer than the app's 1.0.0, so the dialog offers it.
        assertEquals("发现新版本 V1.1.0", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        click(dialog.findViewById(R.id.tv_update))
        // The update button opens the download page through the intent's data url and dismisses
        // the dialog.
        assertEquals(baseUrl + "h5/download.html", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun deletingTheAccountLogsOutAndExitsAfterThreeSeconds() {
        PreferenceStore.put("person_p", true)
        val activity = launch()
        click(activity.findViewById(R.id.rl_delete))
        // Deletion takes two confirmations. The first dialog's sure opens a second dialog, whose
        // confirming title is checked next.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure))
        assertEquals("确认注销", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure))
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // The activity is still open right after the toast. Only after three seconds of looper
        // time does it finish, and person_p then reads false.
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
        assertFalse(PreferenceStore.get("person_p"))
    }

    @Test
    fun revokingConsentExitsAfterThreeSecondsAndTheNextLaunchAsksAgain() {
        // Consent is accepted first so that there is consent to revoke.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        val activity = launch()
        click(activity.findViewById(R.id.rl_delete_user))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure))
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
        // A new splash launch shows the consent dialog again, which shows that revoking cleared
        // the stored consent.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }
}
