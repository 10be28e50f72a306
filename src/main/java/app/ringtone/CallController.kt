/*
 * Wraps a telecom call held in a companion field shared by every instance, so callers can answer
 * it, hang it up or watch an outgoing call, posting "pickUp" and "hangUp" CallEvents on the
 * default EventBus. setCurrentCall must run before answer, hangUp or dial, or they do nothing.
 */
package app.ringtone

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.telecom.Call
import android.telecom.VideoProfile
import android.util.Log
import androidx.annotation.RequiresApi
import org.greenrobot.eventbus.EventBus

@RequiresApi(Build.VERSION_CODES.M)
class CallController(context: Context) {

    private var audioManager: AudioManager? = null


    init {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun enableSpeaker() {
        audioManager?.let {
            // Sets in-call mode before turning the speaker on; after release() the manager is null
            // and this does nothing.
            it.mode = AudioManager.MODE_IN_CALL
            it.isSpeakerphoneOn = true
        }
    }

    fun answer() {
        Log.e("call show", "SPLAEZXZ answer")
        currentCall?.let {
            it.answer(VideoProfile.STATE_AUDIO_ONLY)
            enableSpeaker()
            EventBus.getDefault().post(CallEvent.of("pickUp"))
        }
    }

    /**
     * Clears the shared call for every instance, not only this one, so answer, hangUp and dial
     * become no-ops everywhere.
     */
    fun release() {
        currentCall = null
        audioManager = null
    }

    /**
     * For a call being dialled: "pickUp" is posted once the other side answers and "hangUp" once
     * the call ends.
     */
    fun dial() {
        currentCall?.registerCallback(object : Call.Callback() {
            override fun onStateChanged(call: Call, state: Int) {
                if (state == Call.STATE_ACTIVE) {
                    EventBus.getDefault().post(CallEvent.of("pickUp"))
                } else if (state == Call.STATE_DISCONNECTED) {
                    // Unregistering on disconnect keeps this callback from firing again for the
                    // ended call.
                    call.unregisterCallback(this)
                    EventBus.getDefault().post(CallEvent.of("hangUp"))
                }
            }
        })
    }

    fun hangUp() {
        Log.e("call show", "SPLAEZXZ disconnect")
        currentCall?.let {
            it.disconnect()
            EventBus.getDefault().post(CallEvent.of("hangUp"))
        }
    }

    companion object {
        private var currentCall: Call? = null
        fun setCurrentCall(call: Call?) {
            currentCall = call
        }
    }
}
