/*
 * Shows call-show videos handed over by intent in a vertical pager that snaps one page at a time.
 * It plays whichever video settles on screen and fetches further pages from the server when the
 * last one is reached. Buttons download the video on show, then either install it as the call
 * video and ringtone or copy it to the public Movies folder. A companion reference to the live
 * screen lets the page loader read its category, page counter and list.
 */
package com.torteren.module.ui.call

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import app.location.client.core.ToastUtil
import app.permission.core.core.fetchCallShowKey
import app.ringtone.AudioSplitter
import app.ringtone.CallEvent
import app.ringtone.PermissionChecker
import app.ringtone.ResultDialog
import app.ringtone.RingtoneSetter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import java.io.File
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import com.umeng.analytics.MobclickAgent
import java.util.HashMap
import java.util.UUID
import app.location.client.core.ClickBinder
import app.location.client.core.NetworkUtil
import app.location.client.core.PreferenceStore
import app.api.remote.ServiceFactory
import app.permission.core.core.runWhenActivityReady
import com.alsarel.fkkdle.vbfnui.bansme.BaseActivity

/**
 * The list, position, category and page come only from the intent extras built by Launcher, so the
 * screen should be opened through start or launcher.
 */
class CallVideoListActivity : BaseActivity() {

    /**
     * Held so loadVideoPage can refresh the pager after appending a page; null until initViews
     * creates it.
     */
    private var adapter: RecyclerView.Adapter<*>? = null

    // The videos paged through, the one on show, its category (the request id) and the last page loaded
    private var videoList: MutableList<VideoListResponse.DataDTO> = ArrayList()
    /**
     * Index into videoList of the page on show; the scroll listener updates it once a new page
     * fills the screen.
     */
    private var position = 0
    private var subId: String? = null
    private var page = 0
    /**
     * Cleared once a page shorter than ten items arrives, which stops loadMoreIfLast for good;
     * only that path changes it, and only to false.
     */
    private var scrollEnabled = true
    /**
     * Set by the click handlers just before handleAction runs; "call" installs the video, and any
     * other value saves it to the gallery.
     */
    private var actionType: String? = null
    /**
     * The in-flight page request; loadMoreIfLast checks it so two requests never run at once, and
     * onDestroy cancels it.
     */
    private var loadJob: Job? = null
    /**
     * These jobs run in ad hoc scopes that are not tied to the lifecycle, so onDestroy must cancel
     * them itself.
     */
    private var actionJob: Job? = null

    override fun getLayoutId(): Int = R.layout.activity_call_video_list

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun initViews(savedInstanceState: Bundle?) {
        // Registers this screen as the one the companion's getters read.
        active = this
        (intent.getSerializableExtra(EXTRA_LIST) as? ArrayList<VideoListResponse.DataDTO>)?.let { videoList = it }
        // Missing extras fall back to position 0 and page 0.
        position = intent.getIntExtra(EXTRA_POSITION, 0)
        subId = intent.getStringExtra(EXTRA_SUB_ID)
        page = intent.getIntExtra(EXTRA_PAGE, 0)

        val pager = findViewById<RecyclerView>(R.id.rcv_preview)
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        pager.layoutManager = manager
        PagerSnapHelper().attachToRecyclerView(pager)
        adapter = PreviewAdapter(videoList)
        pager.adapter = adapter
        // Jumps straight to the tapped video; the snap helper keeps later flings to one page each.
        manager.scrollToPosition(position)
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                // Only a fully visible page counts, so a page caught half-way does not replace the
                // current one.
                val shown = manager.findFirstCompletelyVisibleItemPosition()
                // No fully visible page, or a settle back onto the same page, leaves playback and
                // loading untouched.
                if (shown == RecyclerView.NO_POSITION || shown == position) return
                position = shown
                playCurrent()
                loadMoreIfLast()
            }
        })

        // Muted state kept from the last visit
        val muted = PreferenceStore.getBoolean("isNoVoice")
        // Volume 0 mutes and 1 restores sound; ToggleVoice flips the same preference later.
        VideoPlayer.setVolume(if (muted) 0 else 1)
        findViewById<ImageView>(R.id.iv_voice).setImageResource(if (muted) R.mipmap.call_voice_off else R.mipmap.call_voice_on)
        // Every button goes through ClickBinder; the set-call, answer and hang-up buttons all end
        // in handleAction with the "call" action.
        ClickBinder.bindClick(findViewById(R.id.iv_voice), ClickBinder.Callback { ToggleVoice(this).invoke() })
        ClickBinder.bindClick(findViewById(R.id.tv_set_call), ClickBinder.Callback { ClickCallEvent(this).run() })
        ClickBinder.bindClick(findViewById(R.id.tv_download), ClickBinder.Callback { ClickDownload(this).run() })
        ClickBinder.bindClick(findViewById(R.id.tv_preview), ClickBinder.Callback { ClickVideo(this).run() })
        ClickBinder.bindClick(findViewById(R.id.iv_call_answer), ClickBinder.Callback { ClickAnswer(this).run() })
        ClickBinder.bindClick(findViewById(R.id.iv_call_hang_up), ClickBinder.Callback { ClickHangUp(this).run() })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * Posting to the pager delays the work until after its first layout pass, when a view holder
     * for the start position exists.
     */
    override fun initData() {
        // The pager lays out first; the video on show starts after that
        findViewById<RecyclerView>(R.id.rcv_preview).post {
            playCurrent()
            loadMoreIfLast()
        }
    }

    override fun onDestroy() {
        // Stops the shared player before the screen and its views go away.
        VideoPlayer.stop()
        loadJob?.cancel()
        actionJob?.cancel()
        // Clears the reference only if no newer instance has replaced it, so a second open screen
        // keeps its own.
        if (active === this) active = null
        super.onDestroy()
    }

    /**
     * Returns without playing when the list has no item at this index or the page's view is not
     * laid out yet; both playback and volume go through VideoPlayer.
     */
    private fun playCurrent() {
        val item = videoList.getOrNull(position) ?: return
        val holder = findViewById<RecyclerView>(R.id.rcv_preview).findViewHolderForAdapterPosition(position) ?: return
        VideoPlayer.play(holder.itemView.findViewById(R.id.vv_preview), item.videoUrl)
    }

    // On the last video the next page of the same category is fetched, until a short page ends it
    private fun loadMoreIfLast() {
        // Runs only when loading is still enabled, the current page is the last one and no request
        // is running. With ten videos, position 9 passes and position 8 returns. An empty list
        // also passes, because 0 is not below -1.
        if (!scrollEnabled || position < videoList.size - 1 || loadJob?.isActive == true) return
        // The counter moves on only once the key arrives, so a page arriving from the intent as 1
        // asks for page 2.
        fetchCallShowKey { key ->
            page++
            loadJob = CoroutineScope(Dispatchers.Main).launch { loadVideoPage(key) }
        }
    }

    // Downloads the video on show, then sets it as the call show ("call") or saves it to the gallery
    private fun handleAction() {
        // Both null checks end the action silently, before any permission screen or download.
        val item = videoList.getOrNull(position) ?: return
        val url = item.videoUrl ?: return
        val action = actionType
        // The call screen needs all four permissions, as for a local video: if any is missing the
        // settings screen opens and nothing is set
        if (action == "call" && !(PermissionChecker.hasPhonePermission(this)
                    && PermissionChecker.hasOverlayPermission(this)
                    && PermissionChecker.hasDialerPermission(this)
                    && PermissionChecker.hasStoragePermission(this))
        ) {
            startActivity(Intent(this, PermissionSettingActivity::class.java))
            return
        }
        // The action is copied into a local before the coroutine starts, so a tap that changes
        // actionType during the download does not change what this run does.
        actionJob = CoroutineScope(Dispatchers.Main).launch {
            // getExternalFilesDir returns null when external storage is unavailable, and the file
            // then goes to internal storage.
            val dir = getExternalFilesDir("call_video") ?: filesDir
            // The video is saved under its id, so downloading the same video again overwrites the
            // earlier file.
            val file = withContext(Dispatchers.IO) { download(url, File(dir, "${item.id}.mp4")) }
            if (file == null) {
                ToastUtil.show("下载失败，请检查网络")
                return@launch
            }
            if (action == "call") setAsCallShow(item, file) else saveToGallery(file)
        }
    }

    /**
     * The path, the id and the event are saved before the ringtone step, so the call video is set
     * even when the split fails.
     */
    private suspend fun setAsCallShow(item: VideoListResponse.DataDTO, file: File) {
        PreferenceStore.put("CallPhoneVideo", file.absolutePath)
        PreferenceStore.put(VideoAdapter2.CALL_VIDEO_ID, item.id)
        EventBus.getDefault().post(CallEvent.of("setCallPhone"))
        // The video's sound becomes the ringtone
        val ring = File(file.parentFile, "${item.id}_ring.mp4")
        val split = withContext(Dispatchers.IO) {
            // ok is read as soon as split returns, so only a result that the callback delivers
            // before then counts; an exception also leaves it false.
            var ok = false
            try {
                AudioSplitter.split(file.absolutePath, ring.absolutePath, object : AudioSplitter.Callback {
                    override fun onResult(success: Boolean?) {
                        ok = success == true
                    }
                })
            } catch (e: Exception) {
            }
            ok
        }
        // A failed split leaves no empty ring file behind
        if (split) RingtoneSetter.setRingtone(this, ring.absolutePath, item.title, "来电秀", null) else ring.delete()
        // The result dialog appears whether or not the ringtone was set.
        ResultDialog(this).show()
    }

    private fun saveToGallery(file: File) {
        // Any failure, from the folder to the copy, ends in the failure toast.
        try {
            @Suppress("DEPRECATION")
            val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            movies.mkdirs()
            val target = File(movies, file.name)
            // Overwrites a file of the same name, which is the video id, so saving twice leaves a
            // single copy.
            file.copyTo(target, true)
            // Scanning makes the copy visible to gallery apps without waiting for a media rescan.
            MediaScannerConnection.scanFile(this, arrayOf(target.absolutePath), null, null)
            ToastUtil.show("已保存到相册")
        } catch (e: Exception) {
            ToastUtil.show("保存失败")
        }
    }

    /**
     * execute blocks, which is why handleAction calls this inside Dispatchers.IO.
     */
    private fun download(url: String, target: File): File? = try {
        // use closes the response on every path, including the early return.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            // A response that is not successful, or one that has no body, yields null and writes
            // nothing.
            if (!response.isSuccessful || body == null) return null
            target.parentFile?.mkdirs()
            // Opening the stream truncates any earlier file at the target before the bytes are
            // copied.
            target.outputStream().use { body.byteStream().copyTo(it) }
            target
        }
    } catch (e: Exception) {
        // Network and file errors both become null, and handleAction then shows the
        // download-failed toast.
        null
    }

    // One page per video: the video over its cover, and its title
    private class PreviewAdapter(list: MutableList<VideoListResponse.DataDTO>) :
        BaseQuickAdapter<VideoListResponse.DataDTO, BaseViewHolder>(R.layout.adapter_call_preview_item, list) {
        override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataDTO) {
            Glide.with(context).load(item.imgUrl).into(holder.getView<ImageView>(R.id.iv_cover))
            // A null title becomes empty text, so a recycled page does not keep the previous
            // title.
            holder.setText(R.id.tv_title, item.title ?: "")
        }
    }

    /**
     * The stored preference decides the current state, so the icon, the volume and the preference
     * all flip together. An exception part-way through is ignored and can leave them out of step.
     */
    private class ToggleVoice(private val activity: CallVideoListActivity) : () -> Unit {
        override fun invoke() {
            try {
                if (PreferenceStore.getBoolean("isNoVoice")) {
                    VideoPlayer.setVolume(1)
                    activity.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.call_voice_on)
                    PreferenceStore.put("isNoVoice", false)
                } else {
                    VideoPlayer.setVolume(0)
                    activity.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.call_voice_off)
                    PreferenceStore.put("isNoVoice", true)
                }
            } catch (e: Exception) {
            }
        }
    }

    private class ClickCallEvent(private val activity: CallVideoListActivity) : Runnable {
        override fun run() {
            // This is the only one of the three call buttons that also logs an analytics event.
            MobclickAgent.onEvent(activity, "szldx")
            setActionType(activity, "call")
            runHandleAction(activity)
        }
    }

    private class ClickDownload(private val activity: CallVideoListActivity) : Runnable {
        override fun run() {
            setActionType(activity, "download")
            runHandleAction(activity)
        }
    }

    /**
     * Runs through runWhenActivityReady; it marks the preview as used and toggles the call-screen
     * layer.
     */
    private class ClickVideoConfirmed(private val activity: CallVideoListActivity) : () -> Unit {
        override fun invoke() {
            MobclickAgent.onEvent(activity, "yl")
            PreferenceStore.put("VideoClick", true)
            refreshCallSettingUi(activity)
        }
    }

    private class ClickVideo(private val activity: CallVideoListActivity) : Runnable {
        override fun run() {
            // Without a connection a long toast is shown and the preview does not open.
            if (!NetworkUtil.isConnected()) {
                Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
                return
            }
            activity.runWhenActivityReady(ClickVideoConfirmed(activity))
        }
    }

    private class ClickAnswer(private val activity: CallVideoListActivity) : Runnable {
        override fun run() {
            setActionType(activity, "call")
            runHandleAction(activity)
        }
    }
    private class ClickHangUp(private val activity: CallVideoListActivity) : Runnable {
        override fun run() {
            setActionType(activity, "call")
            runHandleAction(activity)
        }
    }

    private class EmptyCallback : Runnable {
        override fun run() {}
    }

    /**
     * Reads the category, page and list through the companion, so it works on whichever screen is
     * registered in active. Each step happens only when the request succeeds, and any exception
     * leaves the list and the loading state unchanged.
     */
    suspend fun loadVideoPage(pageKey: String) {
        try {
            val params: MutableMap<String, Any?> = HashMap()
            params["a"] = pageKey
            // The non-null assertion throws when the sub id is null, and the catch below
            // turns that into a silent no-op.
            params["id"] = getSubId()!!
            // The page counter has already been increased by loadMoreIfLast.
            params["px"] = getPageNum()
            params["ps"] = 10
            // A fresh 32-character hex value on every request, since the four dashes of the
            // 36-character UUID are removed.
            params["tc"] = UUID.randomUUID().toString().replace("-", "")
            val body = ServiceFactory(4).api.colresVr(params)
            // A response without data ends the call with nothing appended and loading still
            // enabled.
            val data = body.data ?: return
            // A page of 7 items turns loading off for good, while a full page of 10 allows another
            // fetch at the next last page.
            if (data.size < 10) setScrollEnabled(this, false)
            getVideoList()?.addAll(data)
            // Rebinds every page, because the appended range is not reported on its own.
            adapter?.notifyDataSetChanged()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        private const val EXTRA_LIST = "list"
        private const val EXTRA_POSITION = "position"
        private const val EXTRA_SUB_ID = "subId"
        private const val EXTRA_PAGE = "page"

        // The screen on show; the paging helpers read its state
        private var active: CallVideoListActivity? = null

        /**
         * One shared Launcher serves both the activity and the fragment entry points.
         */
        val launcher = Launcher()

        fun start(activity: Activity, list: List<VideoListResponse.DataDTO>, pos: Int, subId: String?, page: Int) {
            launcher.launch(activity, list, pos, subId, page)
        }

        private fun refreshCallSettingUi(activity: CallVideoListActivity) {
            // The preview shows the call screen over the video; a second tap hides it
            val preview = activity.findViewById<View>(R.id.ll_call_preview)
            // Each tap flips the layer, starting from its current visibility.
            preview.visibility = if (preview.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        private fun setScrollEnabled(activity: CallVideoListActivity, enabled: Boolean) {
            activity.scrollEnabled = enabled
        }

        private fun setActionType(activity: CallVideoListActivity, action: String) {
            activity.actionType = action
        }

        private fun runHandleAction(activity: CallVideoListActivity) {
            activity.handleAction()
        }

        private fun getSubId(): String? {
            return active?.subId
        }

        private fun getPageNum(): Int {
            // Returns 0 when no screen is registered.
            return active?.page ?: 0
        }

        private fun getVideoList(): MutableList<VideoListResponse.DataDTO>? {
            return active?.videoList
        }
    }

    /**
     * Opens the preview at one video of a list: the list, the position, its category and the page
     * the list has reached.
     */
    class Launcher {
        fun launch(activity: Activity, list: List<VideoListResponse.DataDTO>, pos: Int, subId: String?, page: Int) {
            activity.startActivity(intentOf(activity, list, pos, subId, page))
        }

        fun launch(fragment: Fragment, list: List<VideoListResponse.DataDTO>, pos: Int, subId: String?, page: Int) {
            fragment.startActivity(intentOf(fragment.requireContext(), list, pos, subId, page))
        }

        /**
         * The list is copied into an ArrayList so it can travel as a Serializable extra, which
         * matches the cast that initViews reads back.
         */
        private fun intentOf(context: android.content.Context, list: List<VideoListResponse.DataDTO>, pos: Int, subId: String?, page: Int) =
            Intent(context, CallVideoListActivity::class.java)
                .putExtra(EXTRA_LIST, ArrayList(list))
                .putExtra(EXTRA_POSITION, pos)
                .putExtra(EXTRA_SUB_ID, subId)
                .putExtra(EXTRA_PAGE, page)
    }
}
