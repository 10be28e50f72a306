/*
 * Shows one wallpaper image, given as a path, and lets the user save it to storage or set it as
 * the system wallpaper. launch stores the path, initViews loads the image and binds the buttons,
 * and the two actions then run on their own paths. Download goes through a network and
 * storage-permission check into CancelDialog.download, whose listener updates a progress overlay
 * on the UI thread. Setting decodes the saved file on a worker thread and reports back through
 * EventBus to onEvent on the main thread. While either action runs, ll_back is disabled, and that
 * flag blocks both buttons and the back key.
 */
package com.alsarel.fkkdle.vbfnui.walppde

import android.Manifest
import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import app.permission.core.core.checkStoragePermission
import base.download.core.common.CancelDialog
import base.download.core.common.DownloadListener
import base.download.core.common.DownloadTask
import base.image.core.ImageLoader
import app.ringtone.CallEvent
import app.ringtone.PermissionDialog
import app.util.core.core.CaptureHelper
import app.location.client.core.ClickBinder
import app.location.client.core.NetworkUtil
import app.location.client.core.PreferenceStore
import app.location.client.core.ToastUtil
import app.location.client.core.PermissionSettings
import app.location.client.core.Logger.d as log
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import java.io.File
import kotlin.concurrent.thread
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WallpaperActivity : LoadingActivity() {


    private var setPending = false
    private var downloadPending= false

    /**
     * Each of these getters calls findViewById on every access rather than caching the view, and
     * the !! throws if the layout lacks the id.
     */
    private val rl_video_top: View get() = findViewById<View>(R.id.rl_video_top)!!
    private val ll_back: View get() = findViewById<View>(R.id.ll_back)!!
    private val ll_tv_download: View get() = findViewById<View>(R.id.ll_tv_download)!!
    private val tv_set: View get() = findViewById<View>(R.id.tv_set)!!
    private val ll_set: View get() = findViewById<View>(R.id.ll_set)!!
    private val ll_download: View get() = findViewById<View>(R.id.ll_download)!!
    private val iv_photo: ImageView get() = findViewById<ImageView>(R.id.iv_photo)!!
    private val tv_load_percent: TextView get() = findViewById<TextView>(R.id.tv_load_percent)!!

    override fun initViews(savedInstanceState: Bundle?) {
        // Read back from the intent, which outlives the process, so a restored screen keeps its path.
        wallpaperPath = intent.getStringExtra("wallpaperPath") ?: wallpaperPath
        // This writes the flag on every open of the screen, not only the first.
        PreferenceStore.put("isFirst", java.lang.Boolean.TRUE);
        PermissionSettings.adjustLayout(this, rl_video_top)
        // Registration here is paired with unregister in onDestroy, so onEvent only receives the
        // set result while this instance is alive.
        EventBus.getDefault().register(this)

        ll_back.setOnClickListener {
            finish()
        }
        ClickBinder.bindClick(ll_tv_download, object : ClickBinder.Callback {
            override fun call() {
                // A disabled ll_back means a download or a set is running, so a second tap is
                // dropped here instead of starting a parallel job.
                if (downloadPending || !ll_back.isEnabled) return
                downloadPending = false
                requestWallpaperPermission()
            }
        })
        ClickBinder.bindClick(tv_set, object : ClickBinder.Callback {
            override fun call() {
                if (setPending || !ll_back.isEnabled) return
                setPending = false
                setWallpaperOrDownload()
            }
        })


        // The same path is used for display, for the download source and as the key CancelDialog
        // uses to find the saved copy.
        ImageLoader.get().load(wallpaperPath).show().into(iv_photo);

        updateDownloadVisibility()

    }

    /**
     * Network is checked before permissions, so an offline user sees only the connection toast and
     * no permission prompt; the download starts only from the permission callback.
     */
    @SuppressLint("CheckResult")
    private fun requestWallpaperPermission() {
        if (!NetworkUtil.isConnected()) {
            Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        checkStoragePermission("isWallper") {
            downloadWallpaper()
        }
    }

    /**
     * If the file is not saved yet, this shows a toast and returns; it never starts a download
     * itself.
     */
    private fun setWallpaperOrDownload() {
        if (CancelDialog.isDownloaded(wallpaperPath)) {
            val hasStorageAccess = CaptureHelper.allGranted(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), this
            )
            if (!hasStorageAccess) {
                PermissionDialog(this).show()
            } else {
                    val manager = WallpaperManager.getInstance(this)
                    // The back control is disabled and the overlay is shown before the thread
                    // starts, so the UI is locked for the whole setBitmap call; onEvent undoes
                    // both.
                    ll_back.isEnabled = false
                    ll_set.visibility = View.VISIBLE
                    // Decoding and setting a full-size bitmap is slow, so it runs off the main
                    // thread, and the result is posted as a CallEvent rather than touching views
                    // from here.
                    thread {
                        try {
                            manager.setBitmap(BitmapFactory.decodeFile(CancelDialog.getPhotoSavePath(wallpaperPath)))
                            EventBus.getDefault().post(CallEvent.of("to_finish"))
                        } catch (e: Exception) {
                            EventBus.getDefault().post(CallEvent.of("to_error"))
                        }
                    }
            }
        } else {
            ToastUtil.show("请下载后再来设置哦")
        }
    }

    /**
     * The early return keeps a second download of a saved file from starting;
     * updateDownloadVisibility normally hides the button in that case anyway.
     */
    private fun downloadWallpaper() {
        if (CancelDialog.isDownloaded(wallpaperPath)) {
            ToastUtil.show("已下载")
            return
        }
            CancelDialog.download(wallpaperPath,
            object : DownloadListener() {
                override fun onDownloadStarted(task: DownloadTask?) {
                    log("download onStart")
                    // Listener callbacks are not assumed to arrive on the main thread, so each
                    // view change is wrapped in runOnUiThread.
                    runOnUiThread {
                        ll_back.isEnabled = false
                        ll_download.visibility = View.VISIBLE
                    }
                }

                // Pause, cancel and error all unlock the screen and hide the overlay in the same
                // way, so any stop leaves the user able to retry or leave.
                override fun onDownloadPaused(task: DownloadTask?) {
                    log("download onPause")
                    runOnUiThread {
                        ll_back.isEnabled = true
                        ll_download.visibility = View.GONE
                    }
                }

                override fun onDownloadCancelled(task: DownloadTask?) {
                    log("download onCancel")
                    runOnUiThread {
                        ll_back.isEnabled = true
                        ll_download.visibility = View.GONE
                    }
                }

                override fun onDownloadError(task: DownloadTask?, code: Int) {
                    log("download onError")
                    runOnUiThread {
                        // Connectivity is rechecked at error time, so the network toast appears
                        // only when the failure coincides with lost connectivity; other error
                        // codes just close the overlay.
                        if (!NetworkUtil.isConnected()) {
                            Toast.makeText(this@WallpaperActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                        }
                        ll_back.isEnabled = true
                        ll_download.visibility = View.GONE
                    }
                }

                override fun onDownloading(task: DownloadTask?) {
                    log("download onDownloading")
                    runOnUiThread {
                        ll_back.isEnabled = false
                        // The percentage is the task's progress with any fraction dropped by
                        // toInt.
                        tv_load_percent.text = "${task?.progress()?.toInt()}%"
                    }
                }

                override fun onDownloadCompleted(task: DownloadTask?) {
                    log("download onCompleted")
                    runOnUiThread {
                        ll_back.isEnabled = true
                        ll_download.visibility = View.GONE
                        //更新相册
                        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        val uri = Uri.fromFile(File(CancelDialog.getPhotoSavePath(wallpaperPath)))
                        scanIntent.data = uri
                        sendBroadcast(scanIntent)
                        ToastUtil.show("保存成功")
                        // Calling this after saving hides the download button, since the file now
                        // exists.
                        updateDownloadVisibility()
                    }
                }

                override fun onDownloadPrepare(task: DownloadTask?) {
                    log("download onPrepare")
                }

                override fun onAlreadyDownloaded() {
                    log("download onAlreadyDownload")
                }
            })
    }

    /**
     * The button is visible only while no saved copy exists for wallpaperPath, checked fresh on
     * each call.
     */
    private fun updateDownloadVisibility() {
        if (CancelDialog.isDownloaded(wallpaperPath)) {
            ll_tv_download.visibility = View.GONE
        } else {
            ll_tv_download.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wallpaper
    }

    override fun initData() {
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the user cannot leave mid-download or
            // mid-set and strand the listener or worker thread.
            if (!ll_back.isEnabled) {
                return true
            }
            return super.dispatchKeyEvent(event)
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver here on the UI thread even though the worker thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CallEvent) {
        // On success the screen closes itself; on failure it only unlocks and stays open so the
        // user can try again.
        if (event.value == "to_finish") {
            ll_back.isEnabled = true
            ll_set.visibility = View.GONE
            ToastUtil.show("设置成功")
            finish()
        } else if (event.value == "to_error") {
            ll_back.isEnabled = true
            ll_set.visibility = View.GONE
            ToastUtil.show("设置失败")
        }
    }





    companion object {
        /**
         * This is shared by every instance and outlives any one activity; initViews replaces it
         * with the intent extra when present and falls back to it otherwise.
         */
        private var wallpaperPath = ""

        fun launch(context: Context, wallpaper: String) {
            val intent = Intent(context, WallpaperActivity::class.java)
            // The path is stored in the companion before the activity starts, and carried in the
            // intent as well, so the activity can read it back after the process was restarted.
            wallpaperPath = wallpaper
            intent.putExtra("wallpaperPath", wallpaper)
            context.startActivity(intent)
        }
    }
}
