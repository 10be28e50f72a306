/*
 * Shows a splash screen that stores agreement page addresses, asks for agreement consent on first
 * launch, then fetches account keys and opens the camera main screen after a delay. initViews
 * drives the flow: initAgreements runs first, then scheduleMain runs at once when consent was
 * already recorded, or else a dialog's agree path records consent, initializes the app context
 * holder and calls scheduleMain. Results are written to PreferenceStore under fixed keys rather
 * than returned. Pending delayed navigation is cancelled in onDestroy.
 */
package com.app.client.main.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.app.camera.ui.MainActivity
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.core.app.holder.AppContextHolder
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.config.app.settings.AgreementState
import app.api.remote.ServiceFactory
import lib.ui.view.common.dialog.AgeSelectDialog
import app.location.client.core.ChannelUtil
import app.location.client.core.PreferenceStore

class SplashActivity : LoadingActivity() {

    val handler = Handler()
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Clears activities above an existing MainActivity in the task, then finishes the splash so
     * back navigation does not return to it.
     */
    val toMainRunnable = Runnable {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        // Removing queued callbacks stops toMainRunnable from starting MainActivity if the splash
        // is destroyed within the 3000 ms delay.
        handler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
    }

    // Back is ignored while the splash screen is shown
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initData() {}

    // The baidu channel uses fixed agreement pages; other channels load them from the server
    fun initAgreements() {
        if (ChannelUtil.getChannelName(this) == "baidu") {
            PreferenceStore.put("privacy_agreement", "https://h5.acmecorp.example/protocol-config/ykxj/79f13343b7db4f00837d948cfe9fecd2.html")
            PreferenceStore.put("user_agreement", "https://h5.acmecorp.example/protocol-config/ykxj/f5a2e76dddaa484e8fd5a157ab167031.html")
            PreferenceStore.put("sdk_list_agreement", "https://h5.acmecorp.example/protocol-config/ykxj/422d7ea39afe448898c771c2d5652ef5.html")
            PreferenceStore.put("detailed_list_agreement", "https://h5.acmecorp.example/protocol-config/ykxj/30e43258fc7541edb9b37721a28d9364.html")
        } else {
            // The request runs off the main thread and is not awaited, so navigation does not wait
            // for it; an exception or a code other than 200 leaves earlier stored values
            // unchanged.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val resp = ServiceFactory(2).api.getConfig()
                    val list = resp.data
                    if (resp.code == 200 && list != null) {
                        // Protocol type 1 maps to privacy, 2 to user, 7 to the SDK list and 8 to
                        // the detailed list; other types and null entries are skipped, and a later
                        // entry of the same type overwrites an earlier one.
                        list.forEach {
                            if (it?.protocolType == 1) PreferenceStore.put("privacy_agreement", it.protocolUrl)
                            if (it?.protocolType == 2) PreferenceStore.put("user_agreement", it.protocolUrl)
                            if (it?.protocolType == 7) PreferenceStore.put("sdk_list_agreement", it.protocolUrl)
                            if (it?.protocolType == 8) PreferenceStore.put("detailed_list_agreement", it.protocolUrl)
                        }
                    }
                } catch (e: Exception) {}
            }
        }
    }

    fun fetchAccount() {
        // Each callback stores its values under its own keys, writing them as received even when
        // null.
        KeyInfro.getAcccount("ykxj", false, "acmecorp", object : AccountCallBack() {
            override fun jishuInfro(callshowKey: String?) {
                PreferenceStore.put("callshow_key", callshowKey)
            }
            override fun zijieInfro(ak: String?, sk: String?) {
                PreferenceStore.put("ak", ak)
                PreferenceStore.put("sk", sk)
            }
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initAgreements()
        // Previously recorded consent skips the dialog.
        if (AgreementState.isAgreed()) {
            scheduleMain()
        } else {
            AgeSelectDialog.show(this, object : AgeSelectDialog.Callback() {
                // Rejecting closes the splash without scheduling navigation.
                override fun onReject() { finish() }
                override fun onAgree() {
                    // Consent is stored so later launches skip the dialog; on this path the holder
                    // is initialized only after agreement.
                    AgreementState.setAgreed(true)
                    (AppContextHolder.get() as AppContextHolder).initialize()
                    scheduleMain()
                }
            })
        }
    }

    fun scheduleMain() {
        fetchAccount()
        // The account fetch is started but not awaited; navigation runs 3000 ms later on the
        // handler's looper.
        handler.postDelayed(toMainRunnable, 3000)
    }
}
