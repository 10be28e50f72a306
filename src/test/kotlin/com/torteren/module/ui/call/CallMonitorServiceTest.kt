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
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class CallMonitorServiceTest {

    private fun callIn(state: Int): Call = Shadow.newInstanceOf(Call::class.java).also { shadowOf(it).setState(state) }

    // The current call is held statically: leave none behind for the tests that follow
    @After
    fun noCallLeft() = CallController.setCurrentCall(null)

    @Test
    fun eachCallOpensTheCallScreenWithItsState() {
        val service = Robolectric.setupService(CallMonitorService::class.java)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        service.onCallAdded(callIn(Call.STATE_RINGING))
        @Suppress("DEPRECATION")
        assertEquals(CallMonitorService.CallType.CALL_IN, app.nextStartedActivity.getSerializableExtra("type"))
        service.onCallAdded(callIn(Call.STATE_DIALING))
        @Suppress("DEPRECATION")
        assertEquals(CallMonitorService.CallType.CALL_OUT, app.nextStartedActivity.getSerializableExtra("type"))
    }
}
