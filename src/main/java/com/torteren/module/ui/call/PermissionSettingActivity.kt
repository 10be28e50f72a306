/*
 * Shows a settings screen with four permission items (replace call interface, call video, ring
 * change and keep call normally), each with a row and a status label, plus a count of items still
 * off and a one-touch button. initData fills every row and the count from PermissionChecker. Row
 * taps start the matching enable step: a PermissionChecker call, the system write-settings screen,
 * or a runtime permission request behind an explaining dialog. On return from another screen,
 * onActivityResult redraws the rows and the count. permissionCount is rebuilt from zero each time
 * it is updated, so it never carries over stale values.
 */
package com.torteren.module.ui.call

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import app.ringtone.PermissionChecker
import app.dialog.PermissionDialog
import app.dialog.PermissionTipDialog
import app.util.core.core.CaptureHelper
import app.location.client.core.PermissionSettings
import com.tbruyelle.rxpermissions2.RxPermissions

class PermissionSettingActivity : LoadingActivity() {

    /**
     * Set only when a runtime permission is denied. A new dialog replaces the reference each time,
     * so reading it before the first denial throws.
     */
    lateinit var tipDialog: PermissionTipDialog
    /**
     * Links the write-settings launch in openWriteSettings to the ring refresh in
     * onActivityResult.
     */
    val REQUEST_CODE = 1101
    // Number of permission items that are still not enabled
    var permissionCount = 4

    /**
     * Runs after any started screen returns, whatever the request code, so the replace and video
     * rows and the count always refresh. The ring row is redrawn only when returning from the
     * write-settings screen with write access granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            if (Settings.System.canWrite(this)) {
                updateRingState()
            }
        }
        updateReplaceState()
        updateVideoState()
        updatePermissionTotal()
    }

    @SuppressLint("SetTextI18n")
    fun updatePermissionTotal() {
        // Reset first because the field persists between calls. Without it, repeated calls would
        // keep subtracting.
        permissionCount = 4

        if (PermissionChecker.isReplaceEnabled(this)) {
            permissionCount -= 1
        }

        if (PermissionChecker.isVideoEnabled(this)) {
            permissionCount -= 1
        }

        if (PermissionChecker.isRingEnabled(this)) {
            permissionCount -= 1
        }
        if (PermissionChecker.isKeepCallEnabled(this)) {
            permissionCount -= 1
        }
        // Example: replace and video are on, ring and keep-call are off, so 4 - 2 = 2. The total
        // shows "2项", the state shows the pending text, and the one-touch button stays visible.
        if (permissionCount <= 0) {
            findViewById<TextView>(R.id.set_permission_total).text = ""
            findViewById<TextView>(R.id.set_permission_total_state).text = "权限已全部开启"
            findViewById<TextView>(R.id.tv_one_touch_permission).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.set_permission_total).text = "${permissionCount}项"
            findViewById<TextView>(R.id.set_permission_total_state).text = "权限待开启"
            findViewById<TextView>(R.id.tv_one_touch_permission).visibility = View.VISIBLE
        }
    }

    /**
     * Same pattern as the other row updaters. When the item is on, the row is disabled so a tap
     * does nothing, and the label is selected for styling. When it is off, the row is clickable
     * again.
     */
    fun updateKeepCallNormally() {
        if (PermissionChecker.isKeepCallEnabled(this)) {
            findViewById<TextView>(R.id.tv_running_keep_call_normally).text = "已开启"
            findViewById<LinearLayout>(R.id.running_keep_call_normally).isEnabled = false
            findViewById<TextView>(R.id.tv_running_keep_call_normally).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_running_keep_call_normally).text = "去开启"
            findViewById<LinearLayout>(R.id.running_keep_call_normally).isEnabled = true
            findViewById<TextView>(R.id.tv_running_keep_call_normally).isSelected = false
        }
    }

    @SuppressLint("CheckResult")
    fun requestPermissions() {
        val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ANSWER_PHONE_CALLS
        )

        // The permission dialog is shown first. The system permission request runs only when its
        // onConfirm callback fires.
        val permissionDialog = PermissionDialog(this)
        permissionDialog.callback = (object : PermissionDialog.Callback {
            override fun onConfirm() {
                val rxPermissions = RxPermissions(this@PermissionSettingActivity)
                // requestEach emits one result for each permission in the array, so this block
                // runs six times. A grant refreshes the keep-call row and the count. Every denial
                // builds and shows its own tip dialog.
                rxPermissions.requestEach(*permissions)
                    .subscribe {
                        if (it.granted) {
                            updateKeepCallNormally()
                            updatePermissionTotal()
                        } else {
                            // Permission denied: offer to open the app's settings
                            tipDialog = PermissionTipDialog(this@PermissionSettingActivity, 2)
                            tipDialog.listener = (object : PermissionTipDialog.Callback {
                                override fun onConfirm() {
                                    // Opens this app's system settings page so the user can grant
                                    // the denied permission by hand.
                                    CaptureHelper.openAppSettings(this@PermissionSettingActivity)
                                }

                                override fun cancel() {

                                }
                            })
                            tipDialog.show()
                        }
                    }
            }
        })
        permissionDialog.show()
        // The call-show text of the explaining dialog
        permissionDialog.showPermissionTip(3)
    }


    /**
     * The enabled video state turns the row off so its enableVideo click cannot fire again.
     */
    fun updateVideoState() {
        if (PermissionChecker.isVideoEnabled(this)) {
            findViewById<TextView>(R.id.tv_display_incoming_call_video).text = "已开启"
            findViewById<LinearLayout>(R.id.display_incoming_call_video).isEnabled = false
            findViewById<TextView>(R.id.tv_display_incoming_call_video).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_display_incoming_call_video).text = "去开启"
            findViewById<LinearLayout>(R.id.display_incoming_call_video).isEnabled = true
            findViewById<TextView>(R.id.tv_display_incoming_call_video).isSelected = false
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val llSetPermissionAll = findViewById<LinearLayout>(R.id.ll_set_permission_all)
        PermissionSettings.adjustLayout(this, llSetPermissionAll)
        PermissionSettings.setStatusBarDark(this, true)

        // The back icon only closes the screen. Rows are refreshed again through initData or
        // onActivityResult, not here.
        findViewById<ImageView>(R.id.iv_set_permission_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.replace_incoming_call_interface).setOnClickListener {
            PermissionChecker.enableReplace(this)
        }

        findViewById<LinearLayout>(R.id.display_incoming_call_video).setOnClickListener {
            PermissionChecker.enableVideo(this)
        }

        findViewById<LinearLayout>(R.id.modify_incoming_call_ring).setOnClickListener {
            openWriteSettings()
        }

        findViewById<LinearLayout>(R.id.running_keep_call_normally).setOnClickListener {
            requestPermissions()
        }

        // Starts all four enable steps in this order. openWriteSettings returns at once if ring
        // access is already on. requestPermissions always shows its explaining dialog.
        findViewById<TextView>(R.id.tv_one_touch_permission).setOnClickListener {
            PermissionChecker.enableReplace(this)
            PermissionChecker.enableVideo(this)
            openWriteSettings()
            requestPermissions()
        }


    }

    fun openWriteSettings() {
        try {
            // Skips the system screen when write access is already held, so the one-touch button
            // does not reopen it for nothing.
            if (PermissionChecker.isRingEnabled(this)) {
                return
            }
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            // Started for a result so onActivityResult can check Settings.System.canWrite when the
            // user comes back.
            startActivityForResult(intent, REQUEST_CODE)
        } catch (e: Exception) {
            // Any failure to start the settings screen is printed and swallowed, leaving the ring
            // row as it was.
            e.printStackTrace()
        }
    }

    fun updateReplaceState() {
        if (PermissionChecker.isReplaceEnabled(this)) {
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).text = "已开启"
            findViewById<LinearLayout>(R.id.replace_incoming_call_interface).isEnabled = false
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).text = "去开启"
            findViewById<LinearLayout>(R.id.replace_incoming_call_interface).isEnabled = true
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).isSelected = false
        }
    }


    /**
     * Called from initData and from onActivityResult only after canWrite reports access.
     */
    fun updateRingState() {
        if (PermissionChecker.isRingEnabled(this)) {
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).text = "已开启"
            findViewById<LinearLayout>(R.id.modify_incoming_call_ring).isEnabled = false
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).text = "去开启"
            findViewById<LinearLayout>(R.id.modify_incoming_call_ring).isEnabled = true
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).isSelected = false
        }
    }

    /**
     * Layout holding every view ID that findViewById looks up on this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_permission_setting
    }

    /**
     * Draws all four rows, then the count. Each reads PermissionChecker on its own, so the order
     * does not change the result.
     */
    override fun initData() {
        updateReplaceState()
        updateVideoState()
        updateRingState()
        updateKeepCallNormally()
        updatePermissionTotal()
    }


}
