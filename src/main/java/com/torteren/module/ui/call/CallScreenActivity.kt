/*
 * Runs the full-screen call screen for incoming, outgoing, already active and not yet placed
 * calls. initViews takes the number and CallType from a "tel:" data URI or from extras, registers
 * this screen for CallEvent on EventBus and binds each button to a CallController. initData then
 * picks the layout and action for the type. A "pickUp" event starts a one-second Handler tick that
 * updates the label and notification, and "hangUp" or onDestroy stops it. Speaker and mute state
 * live in fields that the toggles flip while they swap the button icons.
 */
package com.torteren.module.ui.call

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.RequiresApi
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.torteren.module.ui.call.CallMonitorService.CallType
import com.core.app.holder.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ringtone.CallController
import app.ringtone.CallEvent
import app.ringtone.PermissionDialog
import shared.call.screen.view.support.PermissionSettings
import app.ringtone.TimeFormatter
import app.api.remote.ServiceFactory
import com.tbruyelle.rxpermissions2.Permission
import app.request.core.PermissionDialogBuilder
import shared.util.common.tools.CallNotifier
import app.location.client.core.ClickBinder
import app.location.client.core.Logger
import app.location.client.core.PreferenceStore

/**
 * 通话界面
 */
@RequiresApi(api = Build.VERSION_CODES.M)
class CallScreenActivity : LoadingActivity() {

    /**
     * Stays null when the intent has neither a data URI with a colon nor a "phone" extra. In that
     * case initData skips the region lookup.
     */
    private var phone: String? = null
    /**
     * Chooses the layout in initData, the pick-up action, the finish in onPause and the branch in
     * onDestroy. When it is null, none of the initData branches match.
     */
    private var type: CallMonitorService.CallType? = null

    /**
     * Extras use the keys "type" and "phone", which initViews reads back when the intent has no
     * data URI.
     */
    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service.
         * The type travels as a Serializable extra and initViews casts it back.
         */
        fun start(context: Context, phone: String?, type: CallMonitorService.CallType?, time: Int = 0) {
            val intent = Intent(context, CallScreenActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("type", type)
            intent.putExtra("phone", phone)
            // Seconds the call has already lasted, for a screen reopened on an active call
            intent.putExtra("time", time)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_call
    }

    override fun initViews(savedInstanceState: Bundle?) {
        Log.e("call show","initView " + intent.data)
        // Registered once per instance here. It is unregistered only in endCallInternal.
        EventBus.getDefault().register(this)

        // Created before any button or initData can use it. answerCall, endCall, initData and
        // onDestroy all dereference it with !! and throw if it is missing.
        callHelper = CallController(this)

        if (intent != null) {
            // A data URI always means a number still to be dialed. callSeconds keeps its default
            // of 0 on this path.
            if (intent.data != null) {
                // For a data URI such as "tel:13800000000", splitting on ":" gives ["tel",
                // "13800000000"]. A URI without a colon gives one element and no number.
                var data =
                    (if (intent != null && intent.data != null) intent.data.toString() else null)!!
                var split = data.split(":")
                if (split.size > 1) {
                    phone = split.get(1)
                    type = CallMonitorService.CallType.CALL_MAKE
                }
            } else {
                // The extras path is the one used by start().
                phone = intent.getStringExtra("phone")
                type = intent.getSerializableExtra("type") as CallMonitorService.CallType?
                callSeconds = intent.getIntExtra("time", 0)
            }

        }

        // Hides the navigation bar. Sticky immersive mode brings it back only briefly after a
        // swipe.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        setupWindowFlags()

        // 动态调整视频布局
        setupVideoLayout()

        // 接听
        val pickUpButton = findViewById<ImageView>(R.id.iv_phone_pick_up)
        // For CALL_MAKE the number goes to the system ACTION_CALL intent, which places the call
        // directly and needs the CALL_PHONE permission. Every other type answers through the
        // controller.
        ClickBinder.bindClick(pickUpButton, object : ClickBinder.Callback {
            override fun call() {
                if (type == CallType.CALL_MAKE) {
                    // 主动打电话
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:${phone}")
                    startActivity(intent)
                    // onPause would also finish a CALL_MAKE screen once the dialer covers it.
                    finish()
                } else {
                    answerCall()
                }
            }

        })

        // 拒绝
        val hangUpButton = findViewById<ImageView>(R.id.iv_phone_hang_up)
        ClickBinder.bindClick(hangUpButton, object : ClickBinder.Callback {
            override fun call() {
                // Hanging up does not change the UI here. The screen reacts only when a "hangUp"
                // CallEvent arrives.
                endCall()
            }
        })

        // Uses a plain click listener rather than ClickBinder, unlike the other buttons.
        findViewById<TextView>(R.id.tv_voice).setOnClickListener { v -> onVoiceClick(v) }

        // 发短信
        val smsButton = findViewById<TextView>(R.id.tv_sms)

        ClickBinder.bindClick(smsButton, object : ClickBinder.Callback {
            override fun call() {
                // SMS needs SEND_SMS first. handleSmsPermission decides what opens next.
                requestSmsPermission()
            }
        })

        // 扬声器
        val speakerButton = findViewById<TextView>(R.id.tv_ysq)
        ClickBinder.bindClick(speakerButton, object : ClickBinder.Callback {
            override fun call() {

                Logger.d("call voice $speakerOn")
                // The flag tracks only the button state, starts false, and is not read back from
                // AudioManager.
                if (!speakerOn) {
                    speakerOn = true
                    enableSpeaker()
                } else {
                    speakerOn = false
                    disableSpeaker()
                }

            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("call show","onDestroy")
        // A screen opened on an active call clears its intent and type and releases the
        // controller. It does not stop the timer or unregister from EventBus here.
        if (type == CallMonitorService.CallType.CALL_ACTIVE) {
            setIntent(null)
            type = null
            callHelper!!.release()
        } else {
            endCallInternal()
        }
        // Cancelling the job keeps a pending region lookup from writing into views after
        // destruction.
        locationJob?.cancel()
    }

    /**
     * A null token removes every queued tick. Resetting the counter makes the next timer start
     * from zero.
     */
    private fun endCallInternal() {
        timerHandler.removeCallbacksAndMessages(null)
        callSeconds = 0
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread whichever thread posted it, so the view
     * changes it triggers are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(callEvent: CallEvent) {
        Log.e("call show","event value "+ callEvent.value)

        if (callEvent.value == "pickUp") {
            onCallAnswered()
        } else if (callEvent.value == "hangUp") {
            endCallInternal()
        }
    }

    /**
     * The new intent is neither stored nor read, so phone and type keep the values from the first
     * launch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("call show","onNewIntent")
    }

    override fun onPause() {
        super.onPause()
        // A screen for a number still to be dialed closes as soon as anything covers it, for
        // example the dialer started by pick-up.
        if (type == CallType.CALL_MAKE && !isFinishing) {
            finish()
        }
    }

    /**
     * Leaves only the number and the call buttons for a call that has not been placed yet.
     */
    private fun showCallingLayout() {
        findViewById<View>(R.id.rl_video).visibility = View.GONE
        findViewById<View>(R.id.tv_voice).visibility = View.GONE
        findViewById<View>(R.id.tv_ysq).visibility = View.GONE
        findViewById<View>(R.id.ll_call_1).visibility = View.GONE
    }

    // 设置窗口标志
    private fun setupWindowFlags() {
        // The flags and the mask are identical, so all four flags are set and none are cleared.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
    }

    /**
     * Holds the voice-call volume captured by enableSpeaker before it raises the volume to
     * maximum. For example, a volume of 4 out of 7 is saved as 4, raised to 7, and restored to 4
     * by disableSpeaker.
     */
    private var savedVolume = 0

    // 关闭扬声器
    private fun disableSpeaker() {
        try {
            val drawableTop: Drawable = resources.getDrawable(R.mipmap.btn_ysq08)
            drawableTop.setBounds(
                0,
                0,
                drawableTop.minimumWidth,
                drawableTop.minimumHeight
            )
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, drawableTop, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            if (audioManager.isSpeakerphoneOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0)
            }
        } catch (e: Exception) {
            //ignore
        }
    }

    // 设置视频布局
    private fun setupVideoLayout() {
        // Filling the parent and aligning to all four edges stretches the video over the whole
        // container.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        findViewById<VideoView>(R.id.videoView).layoutParams = params
    }

    // 显示视频回调
    private fun showVideoPlayback() {
        // The path comes from the "CallPhoneVideo" preference. A null or empty path hides the
        // video panel, while the call buttons in ll_call_3 are shown either way.
        val videoSavePath = PreferenceStore.getString("CallPhoneVideo")
        Logger.d("videoSavePath $videoSavePath")
        if (TextUtils.isEmpty(videoSavePath)) {
            findViewById<View>(R.id.rl_video).visibility = View.GONE
        } else {
            findViewById<View>(R.id.rl_video).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).setVideoPath(videoSavePath)
            findViewById<VideoView>(R.id.videoView).start()
        }
        findViewById<TextView>(R.id.tv_bh).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<View>(R.id.ll_call_3).visibility = View.VISIBLE
        // Preparation is asynchronous, so playback, looping and the mute state are applied only
        // once the player exists.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { player ->
            mediaPlayer = player
            player?.start()
            player?.isLooping = true
            // Applies a mute chosen before preparation, because onVoiceClick silences only a
            // player that is already playing.
            if (mediaPlayer!!.isPlaying && muted) mediaPlayer!!.setVolume(0f, 0f)
            player!!.setOnInfoListener(VideoInfoListener(this@CallScreenActivity))
        }
    }

    // 隐藏视频播放
    private fun hideVideoPlayback() {
        // Stops only a playing video. The panel is hidden and the speaker button shown in every
        // case.
        if (findViewById<VideoView>(R.id.videoView).isPlaying) {
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        }
        findViewById<View>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_call_3).visibility = View.GONE
    }

    /**
     * Counts the seconds shown in the label and the notification. It is seeded from the "time"
     * extra, so a reopened screen continues counting, and endCallInternal resets it.
     */
    var callSeconds = 0

    // 接通来电后
    private fun onCallAnswered() {
        hideVideoPlayback()
        // The first tick fires one second after answering, so the label first shows 1 second.
        timerHandler.sendEmptyMessageDelayed(100, 1000)
    }

    // 处理计时器
    private val timerHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                // Clears any other queued tick first, so a second start collapses into one chain.
                // For example, with ticks queued at 1.0 s and 1.2 s, the one at 1.0 s removes the
                // other and the count rises once per second.
                removeMessages(100)
                callSeconds++
                val callNumberLabel: TextView? =
                    findViewById<TextView>(R.id.tv_call_number_label)
                callNumberLabel?.text = "通话中：" + TimeFormatter.format(callSeconds)
                // Refreshes the call notification with the elapsed seconds on every tick.
                CallNotifier.show(
                    AppContextHolder.get(),
                    2, phone, callSeconds
                )
                // Re-arming inside the handler keeps the count going until endCallInternal removes
                // the pending message.
                sendEmptyMessageDelayed(100, 1000)
            }
        }
    }

    /**
     * Switches to in-call mode and saves the current voice volume on every call. It turns the
     * speakerphone on and raises the volume to maximum only when the speakerphone was off.
     */
    private fun enableSpeaker() {
        try {
            val drawableTop: Drawable = resources.getDrawable(R.mipmap.btn_ysq07)
            drawableTop.setBounds(
                0,
                0,
                drawableTop.minimumWidth,
                drawableTop.minimumHeight
            )
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, drawableTop, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_IN_CALL
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            if (!audioManager.isSpeakerphoneOn) {
                audioManager.mode = AudioManager.MODE_IN_CALL
                audioManager.isSpeakerphoneOn = true
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    0
                )
            }
        } catch (e: Exception) {
            //ignore
        }
    }

    /**
     * Set once in initViews and released in onDestroy for active calls.
     */
    private var callHelper: CallController? = null

    private fun answerCall() {
        callHelper!!.answer()
    }

    private fun endCall() {
        callHelper!!.hangUp()
    }


    @SuppressLint("CheckResult")
    private fun requestSmsPermission() {
        // The result arrives through the onResult callback.
        PermissionDialogBuilder(this).permissions(Manifest.permission.SEND_SMS)
            .onResult { permission -> handleSmsPermission(permission) }
    }

    private fun handleSmsPermission(permission: Permission) {
        if (permission.granted) {
            // With permission granted, a dialog opens for the current number. Otherwise a
            // permission dialog is shown instead.
            PermissionSettings(this, phone).show()
        } else {
            PermissionDialog(this, 1).show()
        }
    }

    /**
     * Kept so onDestroy can cancel an unfinished lookup.
     */
    var locationJob: Job? = null
    private fun getPhoneAddress() {
        // Runs on the main dispatcher so the result can be written straight into the view. Any
        // failure, including a null phone hitting !!, is swallowed and leaves the label unchanged.
        locationJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: HashMap<String, Any?> = HashMap()
                params["number"] = phone!!
                val location =
                    ServiceFactory(5).api.phoneArea(params)

                try {
                    if (location.data != null) {
                        // Province and city are joined directly and the sp value follows a space.
                        // For example, "P", "C" and "S" give "PC S".
                        findViewById<TextView>(R.id.tv_call_loc).text =
                            location.data?.province + location.data?.city + " " + location.data?.sp
                    }
                } catch (e: Exception) {

                }

            } catch (e: Exception) {

            }
        }
    }

    /**
     * Splits an 11-character number 3-4-4, so "13800000000" becomes "138-0000-0000". Any other
     * length, or an empty or null value, is returned unchanged.
     */
    private fun formatPhoneNumber(number: String?): String? {
        var result: String? = number
        if (!TextUtils.isEmpty(number)) {
            if (number!!.length == 11) {
                val part1: String = number.substring(0, 3)
                val part2: String = number.substring(3, 7)
                val part3: String = number.substring(7)
                result = "$part1-$part2-$part3"
            }
        }
        return result
    }

    private var speakerOn: Boolean = false

    private var muted: Boolean = false

    /**
     * Stays null until the video is prepared. It is used to apply mute and unmute to the ringing
     * video.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Flips muted together with the icon and the label. The clicked view is not used.
     */
    private fun onVoiceClick(v: View) {
        try {
            if (!muted) {
                // Muting only silences the ringing video.
                if (mediaPlayer?.isPlaying == true) mediaPlayer!!.setVolume(0f, 0f)
                val drawableTop: Drawable = resources.getDrawable(R.mipmap.btn_voice2)
                drawableTop.setBounds(
                    0,
                    0,
                    drawableTop.minimumWidth,
                    drawableTop.minimumHeight
                )
                findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(
                    null,
                    drawableTop,
                    null,
                    null
                )
                findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                findViewById<TextView>(R.id.tv_voice).text = "取消静音"
                muted = true
            } else {
                // Restores full volume only while the video is playing.
                if (mediaPlayer?.isPlaying == true) mediaPlayer!!.setVolume(1f, 1f)
                val drawableTop: Drawable = resources.getDrawable(R.mipmap.btn_voice)
                drawableTop.setBounds(
                    0,
                    0,
                    drawableTop.minimumWidth,
                    drawableTop.minimumHeight
                )
                findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(
                    null,
                    drawableTop,
                    null,
                    null
                )
                findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                findViewById<TextView>(R.id.tv_voice).text = "静音"
                muted = false
            }
        } catch (e: Exception) { //ignore
        }
    }

    override fun initData() {
        // initViews must already have set phone and type, because the branches below read them.
        val phoneNumber = formatPhoneNumber(phone)
        findViewById<TextView>(R.id.tv_call_number).text = phoneNumber

        // An incoming call plays the ringing video. An outgoing call hides it and dials through
        // the controller. An active call starts the timer at once from callSeconds. A call not yet
        // placed shows the reduced layout.
        if (type == CallMonitorService.CallType.CALL_IN) {
            findViewById<TextView>(R.id.tv_call_number_label).text = "来电"
            showVideoPlayback()
            CallNotifier.notify(
                AppContextHolder.get(),
                1, phone
            )
        } else if (type == CallMonitorService.CallType.CALL_OUT) {
            findViewById<TextView>(R.id.tv_call_number_label).text = "呼叫中···"
            hideVideoPlayback()
            callHelper!!.dial()
            CallNotifier.notify(
                AppContextHolder.get(),
                3, phone
            )
        } else if (type == CallMonitorService.CallType.CALL_ACTIVE) {
            onCallAnswered()
        } else if (type == CallType.CALL_MAKE) {
            showCallingLayout()
        }

        // The region lookup runs only when a number is known.
        if (phone != null) {
            getPhoneAddress()
        }

    }
}
