/*
 * Lists the device's videos that run 15 to 30 seconds and have a thumbnail in a two-column grid,
 * so the user can pick one. initData runs the MediaStore query. Tapping an item stores its content
 * URI in selectedPath, then either opens the permission screen or shows the confirm dialog.
 * Confirming saves that URI under "CallPhoneVideo", posts a "setCallPhone" CallEvent and finishes
 * with RESULT_OK. A result for REQUEST_CODE leads to the same confirm dialog on success or to a
 * failure dialog otherwise.
 */
package com.torteren.module.ui.call

import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.location.client.core.Logger
import app.location.client.core.PreferenceStore
import app.location.client.core.PermissionSettings
import app.ringtone.CallEvent
import app.ringtone.PermissionChecker
import app.ringtone.LocalVideoItem
import app.ringtone.ResultDialog
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.dh.camera.memorizing.R
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class LocalVideoActivity : LoadingActivity() {
    /**
     * Set only by an item click, just before the permission check; it stays null until then, so a
     * confirm reached through onActivityResult alone stores null.
     */
    private var selectedPath: String? = null
    private var adapter: VideoAdapter? = null
    /**
     * Filled by loadLocalVideos in cursor order; click positions index straight into it, so it
     * must match the adapter's data.
     */
    private val videoList: MutableList<LocalVideoItem> = ArrayList()
    private val REQUEST_CODE = 102
    private val PROJECTION = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DURATION
    )
    // Only videos between 15 and 30 seconds long are listed
    private val SELECTION = "${MediaStore.Video.Media.DURATION} between ? and ?"
    /**
     * Fills the two placeholders of SELECTION in order, in milliseconds, e.g. 15 s becomes "15000"
     * and 30 s becomes "30000".
     */
    private val SELECTION_ARGS = arrayOf(
        TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS).toString(),
        TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS).toString()
    )

    /**
     * Only REQUEST_CODE is handled. Any non-OK result, including a cancel, shows the failure
     * dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("set default callback $resultCode")
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                showConfirmDialog()
            } else {
                showFailureDialog()
            }
        }
    }

    private fun showConfirmDialog() {
        // On confirm it saves the path before posting the event, then returns RESULT_OK to the
        // caller and closes this screen.
        val dialog = ResultDialog(this)
        dialog.callback = (object : ResultDialog.Callback {
            override fun onConfirm() {
                PreferenceStore.put("CallPhoneVideo", selectedPath)
                EventBus.getDefault().post(CallEvent.of("setCallPhone"))
                setResult(RESULT_OK)
                finish()
            }
        })
        dialog.show()
    }

    private fun showFailureDialog() {
        // The second argument 1 picks a different dialog form from showConfirmDialog's; its
        // confirm does nothing and the activity stays open.
        val dialog = ResultDialog(this, 1)
        dialog.callback = (object : ResultDialog.Callback {
            override fun onConfirm() {
            }
        })
        dialog.show()
    }

    private fun checkPermissionsAndCall() {
        // All four checks must pass, and && stops at the first that fails; any failure opens
        // PermissionSettingActivity instead of the dialog.
        if (PermissionChecker.hasPhonePermission(this)
            && PermissionChecker.hasOverlayPermission(this)
            && PermissionChecker.hasDialerPermission(this)
            && PermissionChecker.hasStoragePermission(this)
        ) {
            showConfirmDialog()
        } else {
            startActivity(Intent(this, PermissionSettingActivity::class.java))
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Written every time this screen is set up, not only on its first opening.
        PreferenceStore.put("isFirst", true)
        val localHistoryTop = findViewById<RelativeLayout>(R.id.rl_local_history_top)
        PermissionSettings.adjustLayout(this, localHistoryTop)
        PermissionSettings.setStatusBarDark(this, true)
        val back = findViewById<ImageView>(R.id.iv_back)
        back.setOnClickListener { view -> onBackClick(view) }
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_local_video)
        // Only the layout manager is set here; the adapter is attached later in loadLocalVideos,
        // once there is data.
        recyclerView.layoutManager = GridLayoutManager(this, 2,
            RecyclerView.VERTICAL, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_local_video
    }

    private fun onBackClick(view: View?) {
        finish()
    }

    override fun initData() {
        loadLocalVideos()
    }

    private fun loadLocalVideos() {
        // The query may return null, in which case nothing is listed and neither view's visibility
        // changes; use closes the cursor even if a step throws.
        val cursor =
            contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, SELECTION, SELECTION_ARGS, null)
        cursor?.use {
            // getColumnIndexOrThrow throws if a projected column is missing from the cursor.
            val idColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val durationColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            while (it.moveToNext()) {
                // Videos without a thumbnail are skipped
                val thumb = MediaStore.Video.Thumbnails.getThumbnail(
                    contentResolver,
                    it.getLong(idColumn),
                    MediaStore.Video.Thumbnails.MINI_KIND,
                    null
                )
                if (null != thumb) {
                    val item = LocalVideoItem()
                    item.id = it.getLong(idColumn)
                    item.duration = it.getInt(durationColumn)
                    // The item's URI is the videos collection URI with the row id appended; this
                    // string is what a click stores.
                    item.contentUri = (
                        ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            it.getLong(idColumn)
                        )
                    )
                    Logger.d("local video $item")
                    videoList.add(item)
                }
            }
            // With no matching videos the grid is hidden and the empty view is shown instead.
            if (videoList.size <= 0) {
                findViewById<RecyclerView>(R.id.rcv_local_video).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ll_no_video).setVisibility(View.VISIBLE)
            } else {
                findViewById<RecyclerView>(R.id.rcv_local_video).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_no_video).setVisibility(View.GONE)
                // The adapter and its click listener are created only once; on later loads the
                // existing adapter is just told its data changed.
                if (null == adapter) {
                    adapter = VideoAdapter()
                    findViewById<RecyclerView>(R.id.rcv_local_video).setAdapter(adapter)
                    adapter?.setNewData(videoList)
                    adapter!!.setOnItemClickListener { adapter, view, position ->
                        selectedPath = videoList[position].contentUri.toString()
                        checkPermissionsAndCall()
                    }
                } else {
                    adapter?.notifyDataSetChanged()
                }
                // The toast appears only when at least one video is listed.
                Toast.makeText(
                    this,
                    "已为您过滤掉比较大的本地视频！",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
