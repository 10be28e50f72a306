/*
 * Checks that CallMonitorService starts the call screen for each call telecom adds, with an intent
 * that names the call's number and its direction. Two calls go through one service: a ringing call
 * must come out as CALL_IN and a dialing call as CALL_OUT, and each is read from the next activity
 * the application saw started.
 */
package com.torteren.module.ui.call

import android.telecom.Call
import app.ringtone.CallController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallMonitorServiceTest {

    // The current call is held statically: leave none behind for the tests that follow
    @After
    fun noCallLeft() = CallController.setCurrentCall(null)

    @Test
    fun eachCallOpensTheCallScreenWithItsStateAndNumber() {
        val service = Robolectric.setupService(CallMonitorService::class.java)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        service.onCallAdded(callOf("13800138000", Call.STATE_RINGING))
        var screen = app.nextStartedActivity
        @Suppress("DEPRECATION")
        assertEquals(CallMonitorService.CallType.CALL_IN, screen.getSerializableExtra("type"))
        assertEquals("13800138000", screen.getStringExtra("phone"))
        // The second call is added to the same service, so its own started intent shows that
        // nothing from the first call carries over into it.
        service.onCallAdded(callOf("13912345678", Call.STATE_DIALING))
        screen = app.nextStartedActivity
        @Suppress("DEPRECATION")
        assertEquals(CallMonitorService.CallType.CALL_OUT, screen.getSerializableExtra("type"))
        assertEquals("13912345678", screen.getStringExtra("phone"))
    }
}
