package com.torteren.module.ui.call

import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import com.umeng.analytics.MobclickAgent
import java.util.HashMap
import java.util.UUID
import common.utils.base.core.ClickHelper
import common.utils.base.core.NetworkUtils
import common.utils.base.core.PreferenceStore
import app.api.remote.ServiceFactory
import common.dialog.base.core.AgeSelectDialog
import common.support.base.core.callback.CallbackHolder

class CallVideoListActivity : BaseActivity() {

    private var adapter: RecyclerView.Adapter<*>? = null

    private class ToggleVoice(private val activity: CallVideoListActivity) : () -> Unit {
        override fun invoke() {
            try {
                // The "isNoVoice" flag records the muted state. Each call flips the player volume,
                // the icon and the stored flag together, so the three stay in step.
                if (PreferenceStore.getBoolean("isNoVoice")) {
                    VideoPlayer.setVolume(1)
                    activity.findViewById<ImageView>(R.id.iv_voice).setImageResource(2131493054)
                    PreferenceStore.put("isNoVoice", false)
                } else {
                    VideoPlayer.setVolume(0)
                    activity.findViewById<ImageView>(R.id.iv_voice).setImageResource(2131493055)
                    PreferenceStore.put("isNoVoice", true)
                }
            } catch (e: Exception) {
            }
        }
    }

    private class ClickCallEvent(private val activity: CallVideoListActivity) : ClickHelper.Callback {
        override fun run() {
            // Same as the other call clicks, except this one also logs an analytics event first.
            MobclickAgent.onEvent(activity, "szldx")
            setActionType(activity, "call")
            runHandleLaunchType(activity)
        }
    }

    private class ClickDownload(private val activity: CallVideoListActivity) : ClickHelper.Callback {
        override fun run() {
            setActionType(activity, "download")
            runHandleLaunchType(activity)
        }
    }

    private class ClickVideoConfirmed(private val activity: CallVideoListActivity) : () -> Unit {
        override fun invoke() {
            MobclickAgent.onEvent(activity, "yl")
            PreferenceStore.put("VideoClick", true)
            refreshCallSettingUi(activity)
        }
    }

    private class ClickVideo(private val activity: CallVideoListActivity) : ClickHelper.Callback {
        override fun run() {
            // Without a connection the user sees a toast and no dialog opens.
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
                return
            }
            // Playback settings are refreshed only after the age dialog confirms, not on the click
            // itself.
            AgeSelectDialog.listener(activity, ClickVideoConfirmed(activity))
        }
    }

    private class ClickCallAlt(private val activity: CallVideoListActivity) : ClickHelper.Callback {
        override fun run() {
            setActionType(activity, "call")
            runHandleLaunchType(activity)
        }
    }
    private class ClickCallAlt2(private val activity: CallVideoListActivity) : ClickHelper.Callback {
        override fun run() {
            setActionType(activity, "call")
            runHandleLaunchType(activity)
        }
    }

    private class EmptyCallback : CallbackHolder.Callback {
        override fun run() {}
    }

    /**
     * Fetches one page of up to 10 items and appends it to the shared list. A null data field
     * returns without touching the list or paging state, and any exception is swallowed, so a
     * failed load leaves the list unchanged.
     */
    suspend fun loadVideoPage(pageKey: String) {
        try {
            val params: MutableMap<String, Any?> = HashMap()
            params["a"] = pageKey
            // The non-null assertion throws when the launch type is null, and the catch below
            // turns that into a silent no-op.
            params["id"] = getLaunchType()!!
            params["px"] = getPageNum()
            params["ps"] = 10
            // A fresh random token per request: a UUID with its dashes removed, giving 32 hex
            // characters.
            params["tc"] = UUID.randomUUID().toString().replace("-", "")
            val body = ServiceFactory(4).api.colresVr(params)
            val data = body.data ?: return
            // A page shorter than the requested size of 10 is treated as the last one, so
            // scrolling is turned off; for example 7 items on a page stops further loads.
            if (data.size < 10) setScrollEnabled(this, false)
            getVideoList()?.addAll(data)
            adapter?.notifyDataSetChanged()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        private fun refreshCallSettingUi(activity: CallVideoListActivity) {
        }

        private fun setScrollEnabled(activity: CallVideoListActivity, enabled: Boolean) {
        }

        private fun setActionType(activity: CallVideoListActivity, action: String) {
        }

        private fun runHandleLaunchType(activity: CallVideoListActivity) {
        }

        private fun getLaunchType(): String? {
            return ""
        }

        private fun getPageNum(): Int {
            return 0
        }

        private fun getVideoList(): MutableList<VideoListResponse.DataDTO>? {
            return null
        }
    }
}
