/*
 * Runs the About screen of the app: it shows the version label and binds each row to an action
 * (detail page, privacy and user agreement viewers, feedback, update check, account cancellation,
 * agreement revocation). An update check sends a ConfigRequest through mViewModel, and observeData
 * routes each non-null updateResult to onVersionConfigLoaded, which shows either an UpdateDialog
 * or a toast. Cancelling the account takes two dialogs in order, AccountCancelDialog mode 0 and
 * then mode 1. Both that path and agreement revocation show a toast and post exitRunnable on
 * delayHandler for 3000 ms. logoutAndExit then resets stored login and permission values and
 * closes the activity stack.
 */
package com.app.core.ui.feedback

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.ad.client.core.AdDialog
import app.dialog.AccountCancelDialog
import app.dialog.RevokeAgreementDialog
import app.dialog.UpdateDialog
import core.app.activity.stack.ActivityStackManager
import app.location.client.core.AppInfo
import app.location.client.core.ChannelUtil
import app.location.client.core.ClickBinder
import app.location.client.core.PreferenceStore
import app.location.client.core.ToastUtil
import app.location.client.core.PermissionSettings
import app.location.client.core.VersionUtil
import app.permission.core.core.runWhenActivityReady
import app.navigation.PermissionDialogBuilder
import com.data.remote.model.ConfigRequest
import com.data.remote.model.ConfigResult
import com.data.remote.model.VersionInfo
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.ViewModelActivity
import com.google.gson.Gson
import com.talrifen.vbnge.qpose.MainUpdateViewModel
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AboutActivity : ViewModelActivity<MainUpdateViewModel>() {
    /**
     * The dialog fields are created on first click and reused on later clicks, so each listener is
     * set again before every show.
     */
    private var cancelAccountDialog: AccountCancelDialog? = null
    private var revokeAgreementDialog: RevokeAgreementDialog? = null
    private var deleteAccountDialog: AccountCancelDialog? = null
    private var updateDialog: UpdateDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Only the delayed exit is posted here, and logoutAndExit clears this queue when it runs.
     */
    private var delayHandler = Handler(Looper.getMainLooper())
    /**
     * Both confirm paths post this single instance, so they share one exit routine.
     */
    private val exitRunnable = Runnable { logoutAndExit() }

    override fun onDestroy() {
        super.onDestroy()
        // Drops anything still queued on mainHandler when the screen is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
    }

//开关改动
    private fun onPersonSwitchChanged(button: CompoundButton, isChecked: Boolean) {
        runWhenActivityReady {

        }
        // initViews reads this key back to set the checkbox, and logoutAndExit resets it to false.
        PreferenceStore.put("person_p", isChecked)
    }

//处理版本配置结果
    private fun onVersionConfigLoaded(configResult: ConfigResult) {
        // configValue holds JSON text, and a null parse result is caught by the check that
        // follows.
        val versionInfo =
            Gson().fromJson(configResult.configValue, VersionInfo::class.java)

        // The payload is only checked when status is 1; any other status shows the same "latest
        // version" toast as a non-newer version.
        if (configResult.status == 1){
            versionInfo ?: return
            // With no versionId the method returns without any toast, so the tap gives no visible
            // result.
            versionInfo.versionId ?: return
            // The installed version name is compared against the server's versionId, and only a
            // newer one opens the dialog.
            if (VersionUtil.isNewerVersion(AppInfo.getVersionName(),
                    versionInfo.versionId!!
                )){
                // A new dialog replaces the previous reference on every newer result, and the !!
                // operators throw if body, URL or mustUpdate is null.
                updateDialog = UpdateDialog(this, versionInfo.versionId!!, versionInfo.versionBody!!,
                    versionInfo.downloadUrl!!, versionInfo.mustUpdate!!)
                updateDialog!!.show()
            }else{
                ToastUtil.showToast("您已是最新版本")
            }
        }else{
            ToastUtil.showToast("您已是最新版本")
        }
    }

//退出登录
    private fun logoutAndExit() {
        // Clears pending posts so the exit does not fire again if both confirm paths had scheduled
        // it.
        delayHandler.removeCallbacksAndMessages(null)
        PreferenceStore.put("permission", 0L)
        AdDialog.setLoggedIn(false)
        PreferenceStore.put("person_p", false)
        // Closes every activity tracked by the stack manager, not just this screen.
        ActivityStackManager.getInstance().exit()
    }

    override fun createViewModel(): MainUpdateViewModel {
        // Resolves the view model through Koin with no qualifier and no parameters.
        return getViewModel(MainUpdateViewModel::class, null, null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initData() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        val back = findViewById<RelativeLayout>(R.id.rl_pro_top)
        PermissionSettings.adjustLayout(this, back)
        PermissionSettings.setStatusBarDark(this)
        // Shows the installed version name with a "V " prefix.
        findViewById<TextView>(R.id.tv_version).text = "V " + AppInfo.getVersionName()
        findViewById<RelativeLayout>(R.id.rl_about).let {
            ClickBinder.bindClick(it, object : ClickBinder.Callback {
                override fun call() {
                    runWhenActivityReady {
                        startActivity<AboutDetailActivity>()
                    }
                }
            })
        }
        // The stored state is set before the listener is attached, so restoring it does not call
        // onPersonSwitchChanged.
        findViewById<CheckBox>(R.id.cb_switch).isChecked = PreferenceStore.get("person_p")
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener { button, isChecked ->
            onPersonSwitchChanged(button, isChecked)
        }

        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_ys), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityReady {
                    // The agreement text comes from the stored "privacy_agreement" string, and the
                    // user agreement row below reads "user_agreement" the same way.
                    PermissionDialogBuilder.open(this@AboutActivity, PreferenceStore.getString("privacy_agreement"), "隐私政策", 0)
                }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_xy), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityReady {
                    PermissionDialogBuilder.open(this@AboutActivity, PreferenceStore.getString("user_agreement"), "用户协议", 0)
                }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_fb), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityReady {
                    startActivity<FeedbackActivity>()
                }
            }
        })

        ClickBinder.bindClick(findViewById<ImageView>(R.id.iv_back), object : ClickBinder.Callback {
            override fun call() {
                // Back closes the screen directly, without waiting for runWhenActivityReady.
                finish()
            }
        })
        findViewById<RelativeLayout>(R.id.rl_update).let {
            ClickBinder.bindClick(it, object : ClickBinder.Callback {
                override fun call() {
                    runWhenActivityReady {
                        // The request names the app source, the install channel and the
                        // "version_message_info" config key the server answers for.
                        val configRequest = ConfigRequest()
                        configRequest.appSource = "ykxj"
                        configRequest.channelName = ChannelUtil.getChannelName(this@AboutActivity)
                        configRequest.configKey = "version_message_info"
                        // The reply arrives through updateResult, which observeData sends to
                        // onVersionConfigLoaded.
                        mViewModel.getMainUpdate(configRequest)
                    }
                }
            })
        }
        findViewById<RelativeLayout>(R.id.rl_delete).let {
            ClickBinder.bindClick(it, object : ClickBinder.Callback {
                override fun call() {
                    runWhenActivityReady {
                        if (deleteAccountDialog == null) {
                            // Mode 0 is the first confirmation step, and its onConfirm leads to
                            // showCancelAccountDialog, which uses mode 1.
                            deleteAccountDialog = AccountCancelDialog(this@AboutActivity, 0)
                        }
                        val dialog = deleteAccountDialog
                        dialog!!.setListener(object : AccountCancelDialog.Callback {
                            override fun onConfirm() {
                                showCancelAccountDialog()
                            }
                        })
                        dialog.show()
                    }
                }
            })
        }
        findViewById<RelativeLayout>(R.id.rl_delete_user).let {
            ClickBinder.bindClick(it, object : ClickBinder.Callback {
                override fun call() {
                    runWhenActivityReady {
                        if (revokeAgreementDialog == null) {
                            // This dialog is created once and reused, with the confirm listener
                            // set again on each click.
                            revokeAgreementDialog = RevokeAgreementDialog(this@AboutActivity)
                        }
                        val dialog = revokeAgreementDialog
                        dialog!!.setOnConfirm(object : RevokeAgreementDialog.OnConfirmListener {
                            override fun onConfirm() {
                                Toast.makeText(this@AboutActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT)
                                    .show()
                                // Exit runs 3000 ms later, which matches the "3s" in the toast
                                // text.
                                delayHandler.postDelayed(exitRunnable, 3000)
                            }
                        })
                        dialog.show()
                    }
                }
            })
        }
    }

    /**
     * Second step of account cancellation, reached only from the mode 0 dialog's confirm.
     */
    fun showCancelAccountDialog() {
        if (cancelAccountDialog == null) {
            cancelAccountDialog = AccountCancelDialog(this, 1)
        }

        val dialog = cancelAccountDialog
        dialog!!.setListener(object : AccountCancelDialog.Callback {
            override fun onConfirm() {
                Toast.makeText(this@AboutActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // Schedules the same delayed exit as agreement revocation.
                delayHandler.postDelayed(exitRunnable, 3000)
            }
        })
        dialog.show()
    }

    override fun observeData() {
        // The observer is tied to this activity's lifecycle, and a null value is ignored rather
        // than passed on.
        mViewModel.updateResult.observe(this) { value ->
            onVersionConfigLoaded(value ?: return@observe)
        }
    }
}
