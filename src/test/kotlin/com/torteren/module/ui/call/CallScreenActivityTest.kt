package com.torteren.module.ui.call

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.api.remote.standin.StandInServer
import app.ringtone.CallEvent
import com.dh.camera.memorizing.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallScreenActivityTest {

    @After
    fun tearDown() = StandInServer.stop()

    private fun notificationText(): String? {
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(nm).allNotifications.lastOrNull()?.extras?.getCharSequence("android.text")?.toString()
    }

    @Test
    fun incomingCall_showsNumberAndPlace_thenTimerRunsUntilHangUp() {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // what CallMonitorService does for a ringing call
        CallScreenActivity.start2(app, "13800138000", CallMonitorService.CallType.CALL_IN)
        val intent = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(CallScreenActivity::class.java, intent).setup().get()
        assertEquals("138-0013-8000", screen.requireViewById<TextView>(R.id.tv_call_number).text)
        assertEquals("来电", screen.requireViewById<TextView>(R.id.tv_call_number_label).text)
        assertEquals("来电 13800138000", notificationText())
        val place = screen.requireViewById<TextView>(R.id.tv_call_loc)
        waitUntil { place.text.isNotEmpty() }
        assertTrue(place.text.startsWith("北京北京"))

        EventBus.getDefault().post(CallEvent.of("pickUp"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        val label = screen.requireViewById<TextView>(R.id.tv_call_number_label)
        assertEquals("通话中：00:02", label.text)
        assertEquals("通话中 00:02", notificationText())

        EventBus.getDefault().post(CallEvent.of("hangUp"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("通话中：00:02", label.text)
    }

    @Test
    fun dialFromTelLink_pickUpPlacesTheCall() {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:13912345678"))
            .setClass(RuntimeEnvironment.getApplication(), CallScreenActivity::class.java)
        val screen = Robolectric.buildActivity(CallScreenActivity::class.java, intent).setup().get()
        assertEquals("139-1234-5678", screen.requireViewById<TextView>(R.id.tv_call_number).text)
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.ll_call_1).visibility)
        screen.requireViewById<View>(R.id.iv_phone_pick_up).performClick()
        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:13912345678", call.dataString)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun linkWithoutNumber_opensWithoutOne() {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("voicemail"))
            .setClass(RuntimeEnvironment.getApplication(), CallScreenActivity::class.java)
        val screen = Robolectric.buildActivity(CallScreenActivity::class.java, intent).setup().get()
        assertEquals("", screen.requireViewById<TextView>(R.id.tv_call_number).text.toString())
    }
}
