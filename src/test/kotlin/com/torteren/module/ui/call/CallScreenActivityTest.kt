/*
 * Drives CallScreenActivity through an incoming call from CallMonitorService, dial links, quick
 * SMS replies, the speaker and mute. Calls come from callOf, whose adapter records each telecom
 * request by method name, so a tap is checked by the request it produced. The main looper's clock
 * is moved with idleFor to advance the call timer. Several tests start StandInServer before a
 * screen opens, and tearDown stops it after every test. notificationText reads the posted
 * notification back, so the call's state can be followed outside the screen too.
 */
package com.torteren.module.ui.call

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.widget.VideoView
import app.location.client.core.PreferenceStore
import app.ringtone.PermissionDialog
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import android.net.Uri
import android.telephony.SmsManager
import android.os.Looper
import android.telecom.Call
import android.view.View
import android.widget.TextView
import app.api.remote.standin.StandInServer
import com.dh.camera.memorizing.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

    /**
     * Returns the text of the most recently posted notification, taken from its android.text
     * extra, or null once no notification is left; the call-ended check relies on that null.
     */
    private fun notificationText(): String? {
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(nm).allNotifications.lastOrNull()?.extras?.getCharSequence("android.text")?.toString()
    }

    @Test
    fun incomingCall_showsNumberAndPlace_answerAndHangUpAreTapped_theNotificationEndsWithTheCall() {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(CallMonitorService::class.java)
        val telecom = mutableListOf<String>()
        val call = callOf("13800138000", Call.STATE_RINGING, telecom)
        service.onCallAdded(call)
        // The screen is built from the intent the service started, so it gets exactly the extras
        // CallMonitorService put in.
        val screen = Robolectric.buildActivity(CallScreenActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The eleven digits are grouped 3-4-4 for display, so 13800138000 becomes 138-0013-8000.
        assertEquals("138-0013-8000", screen.requireViewById<TextView>(R.id.tv_call_number).text)
        assertEquals("来电", screen.requireViewById<TextView>(R.id.tv_call_number_label).text)
        assertEquals("来电 13800138000", notificationText())
        val place = screen.requireViewById<TextView>(R.id.tv_call_loc)
        // The place text arrives asynchronously after the screen opens, so the looper is idled
        // until it appears rather than read at once.
        waitUntil { place.text.isNotEmpty() }
        assertTrue(place.text.startsWith("北京北京"))

        val pickUp = screen.requireViewById<View>(R.id.iv_phone_pick_up)
        val hangUp = screen.requireViewById<View>(R.id.iv_phone_hang_up)
        assertTrue(pickUp.isShown)
        pickUp.performClick()
        // Answering must reach telecom as a single answerCall request and nothing else.
        assertEquals(listOf("answerCall"), telecom)
        // Advancing the main looper by 2.1 s lets the timer count two whole seconds, so both the
        // label and the notification read 00:02 and the extra 0.1 s is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        val label = screen.requireViewById<TextView>(R.id.tv_call_number_label)
        assertEquals("通话中：00:02", label.text)
        assertEquals("通话中 00:02", notificationText())
        // talking: answer is gone, hang-up stays
        assertFalse(pickUp.isShown)
        assertTrue(hangUp.isShown)

        hangUp.performClick()
        assertEquals("disconnectCall", telecom.last())
        // Three more seconds pass after hang-up and the label still reads 00:02, so hanging up
        // stops the timer before telecom reports the call removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("通话中：00:02", label.text)
        // The notification goes and the screen finishes only after the service hears that the call
        // was removed.
        service.onCallRemoved(call)
        assertNull(notificationText())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun dialFromTelLink_pickUpPlacesTheCall() {
        // An ACTION_DIAL tel: link opens the screen directly, with no telecom call behind it.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:13912345678"))
            .setClass(RuntimeEnvironment.getApplication(), CallScreenActivity::class.java)
        val screen = Robolectric.buildActivity(CallScreenActivity::class.java, intent).setup().get()
        assertEquals("139-1234-5678", screen.requireViewById<TextView>(R.id.tv_call_number).text)
        // With no call in progress the ll_call_1 row stays gone.
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.ll_call_1).visibility)
        screen.requireViewById<View>(R.id.iv_phone_pick_up).performClick()
        // On a dial link, pick-up hands the number to the system as ACTION_CALL with the same tel:
        // URI and then finishes the screen.
        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:13912345678", call.dataString)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun linkWithoutNumber_opensWithoutOne() {
        // A URI with no tel: scheme must still open the screen, with the number view left empty.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("voicemail"))
            .setClass(RuntimeEnvironment.getApplication(), CallScreenActivity::class.java)
        val screen = Robolectric.buildActivity(CallScreenActivity::class.java, intent).setup().get()
        assertEquals("", screen.requireViewById<TextView>(R.id.tv_call_number).text.toString())
    }

    /**
     * Opens the screen the way the app does, through CallScreenActivity.start, and then builds the
     * activity from the intent that call recorded, with StandInServer running.
     */
    private fun openScreen(type: CallMonitorService.CallType): CallScreenActivity {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        CallScreenActivity.start(app, "13800138000", type)
        return Robolectric.buildActivity(CallScreenActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun smsWithPermission_opensQuickReplies_andSendsTheChosenOne() {
        // SEND_SMS is granted up front, so tapping SMS goes straight to the reply list and no
        // permission is asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS)
        val screen = openScreen(CallMonitorService.CallType.CALL_IN)
        screen.requireViewById<View>(R.id.tv_sms).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("短信回复", shadowOf(dialog).title)
        // Picking the first reply sends it as a text to the caller's number, which is checked on
        // the SmsManager shadow.
        dialog.listView.performItemClick(null, 0, 0)
        val sent = shadowOf(screen.getSystemService(SmsManager::class.java)).lastSentTextMessageParams
        assertEquals("13800138000", sent.destinationAddress)
    }

    @Test
    fun smsRefused_showsTheSmsPermissionSteps() {
        // SEND_SMS is denied, so the tap has to ask for it at runtime.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS)
        val screen = openScreen(CallMonitorService.CallType.CALL_IN)
        screen.requireViewById<View>(R.id.tv_sms).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.SEND_SMS), asked.requestedPermissions.toList())
        // The permission result is fed back by hand as denied, since Robolectric shows no system
        // prompt; the screen then shows PermissionDialog in mode 1 with the SMS step.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        val steps = ShadowDialog.getLatestDialog() as PermissionDialog
        assertEquals(1, steps.mode)
        assertTrue(steps.findViewById<TextView>(R.id.tv_content).text.endsWith("启用发送短信 "))
    }

    @Test
    fun speaker_turnsOnAtFullVolume_thenOffRestoringTheVolume() {
        val screen = openScreen(CallMonitorService.CallType.CALL_OUT)
        assertTrue(screen.requireViewById<View>(R.id.iv_phone_hang_up).isShown)
        val audio = screen.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The voice-call volume starts at 3, so restoring it when the speaker turns off can be
        // told apart from the maximum.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0)
        val speaker = screen.requireViewById<TextView>(R.id.tv_ysq)
        // Turning the speaker on switches its icon, sets speakerphone on and raises the voice-call
        // volume to the stream maximum.
        speaker.performClick()
        assertEquals(R.mipmap.btn_ysq07, shadowOf(speaker.compoundDrawables[1]).createdFromResId)
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        Thread.sleep(2100) // the button ignores repeat taps for two seconds
        // Turning it off switches the icon back and restores the earlier volume, 3 rather than the
        // maximum.
        speaker.performClick()
        assertEquals(R.mipmap.btn_ysq08, shadowOf(speaker.compoundDrawables[1]).createdFromResId)
        assertFalse(audio.isSpeakerphoneOn)
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
    }

    @Test
    fun muteTappedWhileTheVideoLoads_keepsTheRingingVideoSilent() {
        val video = "/sdcard/call.mp4"
        // A stored video path makes the incoming-call screen play that video while the phone
        // rings.
        PreferenceStore.put("CallPhoneVideo", video)
        val screen = openScreen(CallMonitorService.CallType.CALL_IN)
        val mute = screen.requireViewById<TextView>(R.id.tv_voice)
        // Mute is tapped before the video is prepared, so the screen has to keep the setting and
        // apply it later.
        mute.performClick()
        assertEquals("取消静音", mute.text.toString())
        assertEquals(R.mipmap.btn_voice2, shadowOf(mute.compoundDrawables[1]).createdFromResId)
        // The shadow player needs media info for the path, here 20 s long with no preparation
        // delay, before prepare can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(20_000, 0))
        val player = MediaPlayer().apply { setDataSource(video); prepare() }
        // The prepared callback is fired by hand with this player; the screen starts it and,
        // because mute was already on, plays it at volume 0.
        shadowOf(screen.requireViewById<VideoView>(R.id.videoView)).onPreparedListener.onPrepared(player)
        assertTrue(player.isPlaying)
        assertEquals(0f, shadowOf(player).leftVolume, 0f)
    }
}
