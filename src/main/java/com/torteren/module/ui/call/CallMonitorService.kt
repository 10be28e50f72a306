package com.torteren.module.ui.call

import android.os.Build
import android.telecom.Call
import android.telecom.InCallService
import androidx.annotation.RequiresApi
import app.ringtone.CallController
import app.ringtone.CallEvent
import core.app.activity.stack.ActivityStackManager
import org.greenrobot.eventbus.EventBus
import shared.util.common.tools.CallNotifier
import java.io.Serializable

/**
 * The system hands every call to this service while the app is the default dialer: the call goes
 * to CallController and the call screen opens for it.
 */
@RequiresApi(Build.VERSION_CODES.M)
class CallMonitorService : InCallService() {

    enum class CallType : Serializable {
        CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        CallController.setCurrentCall(call)
        // For a tel: handle this is the bare number; null when details or handle is missing.
        val phone = call.details?.handle?.schemeSpecificPart
        // The type is taken from the call's state at the moment it is added.
        CallScreenActivity.start(this, phone, typeOf(call))
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        // Cleared first, so nothing acts on the ended call while the screen closes.
        CallController.setCurrentCall(null)
        // The screen stops its timer, the call's notification goes, then the screen closes
        EventBus.getDefault().post(CallEvent.of("hangUp"))
        CallNotifier.cancel(application)
        ActivityStackManager.getInstance().getActivity(CallScreenActivity::class.java)?.finish()
    }

    companion object {
        // A ringing call is incoming, one already talking is active, any other is being dialled
        @Suppress("DEPRECATION")
        fun typeOf(call: Call): CallType = when (call.state) {
            Call.STATE_RINGING -> CallType.CALL_IN
            Call.STATE_ACTIVE -> CallType.CALL_ACTIVE
            else -> CallType.CALL_OUT
        }
    }
}
