/*
 * Collects a feedback message, a mobile number and a feedback category on one screen and sends
 * them through FeedbackViewModel as a FeedbackRequest. initViews wires the text fields, the
 * category RadioGroup and the buttons. The category handler keeps feedbackType in step with the
 * checked button, and onSubmitClick reads that field together with both text fields when it builds
 * the request. observeData listens on the view model's feedbackMessage, and any message shows a
 * toast and closes the activity, so a submit ends the screen once the view model posts a result. A
 * separate button opens a reused Dialog whose buttons dismiss it or copy a fixed value to the
 * clipboard.
 */
package com.app.core.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.net.api.request.FeedbackRequest
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.ViewModelActivity
import com.talrifen.vbnge.qpose.FeedbackViewModel

import java.util.regex.Pattern

import app.location.client.core.PreferenceStore
import app.location.client.core.AppInfo
import app.location.client.core.PermissionSettings
import app.location.client.core.ToastUtil
import android.text.TextUtils
import app.location.client.core.DeviceInfo

import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : ViewModelActivity<FeedbackViewModel>() {
    
    /**
     * Category code sent with the request: 1, 2, 3 or 99 for rb_jy, rb_ts, rb_gz or rb_qt,
     * whichever was last checked. It stays 1 until the user changes the selection.
     */
    var feedbackType = 1

    /**
     * Created by the first showFeedbackDialog call and reused after that. It is null until then,
     * and onDialogCloseClick relies on it already being set.
     */
    var dialog: Dialog? = null

    override fun createViewModel(): FeedbackViewModel {
        // Resolves the view model through Koin with no qualifier and no parameters.
        return getViewModel(FeedbackViewModel::class, null, null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // 记录 isFirst1 标记
        PreferenceStore.put("isFirst1", true)
        PermissionSettings.adjustLayout(this, findViewById<ConstraintLayout>(R.id.rl_top))
        PermissionSettings.setStatusBarDark(this)


        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }

        // 意见输入框达到字数上限时提示
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field again rather than charSequence. Any text change that leaves 200
                // or more characters shows the toast, so each further edit at that length shows it
                // again.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtil.show("\u5df2\u8fbe\u5230\u6700\u5927\u8f93\u5165\u9650\u5236")
                }
            }
            override fun afterTextChanged(editable: Editable) {}
        })

        // 电话输入框监听
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {}
        })

        // 反馈类型选择
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            onFeedbackTypeChanged(group, checkedId)
        }

        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onCloseClick(it) }

        // 提交按钮
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { onSubmitClick(it) }

        // 联系客服按钮
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { onContactServiceClick(it) }
    }

    override fun observeData() {
        // Every emitted message, whatever its content, goes to onMessageObserved and so closes the
        // screen.
        mViewModel.feedbackMessage.observe(this) { message ->
            onMessageObserved(message)
        }
    }

    private fun onMessageObserved(message: String?) {
        ToastUtil.show(message)
        finish()
    }

    private fun onBackClick(view: View?) {
        finish()
    }

    private fun onCloseClick(view: View?) {
        finish()
    }

    private fun onFeedbackTypeChanged(group: RadioGroup?, checkedId: Int) {
        // Each branch sets exactly one button to colour about_type_selected and the other three to
        // about_type_normal, so the selected look stays in step with feedbackType. Adding a new button
        // means updating every branch.
        when (checkedId) {
            // A checkedId that matches none of the four ids, such as -1 when the group is cleared,
            // falls through every branch and leaves feedbackType and the colours unchanged.
            R.id.rb_jy -> {
                feedbackType = 1
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.about_type_selected))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.about_type_normal))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.about_type_normal))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.about_type_normal))
            }
            R.id.rb_ts -> {
                feedbackType = 2
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.about_type_normal))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.about_type_selected))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.about_type_normal))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.about_type_normal))
            }
            R.id.rb_gz -> {
                feedbackType = 3
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.about_type_normal))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.about_type_normal))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.about_type_selected))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.about_type_normal))
            }
            R.id.rb_qt -> {
                // The last option maps to 99, not 4, so the codes are not contiguous.
                feedbackType = 99
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.about_type_normal))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.about_type_normal))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.about_type_normal))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.about_type_selected))
            }
        }
    }

    private fun onContactServiceClick(view: View?) {
        showFeedbackDialog()
    }


    private fun onCopyQqClick(view: View?) {
        // Puts a fixed plain-text value on the clipboard under the label "Label", then confirms
        // with a toast built from the application context.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", "888888888")
        clipboard.setPrimaryClip(clip)
        Toast.makeText(application, "\u590d\u5236\u6210\u529f", Toast.LENGTH_SHORT).show()
    }

    private fun onDialogCloseClick(view: View?) {
        // Only hides the dialog; the instance stays in dialog so showFeedbackDialog can reuse it.
        dialog!!.dismiss()
    }

    private fun onSubmitClick(view: View?) {
        // The phone must be exactly 11 characters and also pass isValidPhone. The untrimmed text
        // is checked, so a leading or trailing space fails here. Example: "13812345678" passes,
        // while "12812345678" fails on its second digit.
        if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11 &&
            isValidPhone(findViewById<EditText>(R.id.et_phone).text.toString())
        ) {
            // After the outer check the phone is already an 11-digit number, so in practice this
            // else toast is reached only when the idea text is empty or contains nothing but
            // characters up to the space code.
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) &&
                !TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }) &&
                findViewById<EditText>(R.id.et_phone).text.toString().length == 11
            ) {
                // The qualified this@FeedbackActivity is needed because inside apply a bare
                // feedbackType would resolve to the request's own property.
                val body = FeedbackRequest().apply {
                    appSource = "ykxj"
                    appVersion = AppInfo.getVersion()
                    deviceId = DeviceInfo.getDeviceId()
                    content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                    contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                    feedbackType = this@FeedbackActivity.feedbackType
                }
                // The screen stays open after this call until feedbackMessage emits.
                mViewModel.getFeedback(body)
            } else {
                ToastUtil.show("\u53cd\u9988\u5185\u5bb9\u6216\u8005\u8054\u7cfb\u4eba\u4e0d\u80fd\u4e3a\u7a7a")
            }
        } else {
            ToastUtil.show("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801")
        }
    }
//    手机号进行正则校验
    fun isValidPhone(phone: String?): Boolean {
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        val regex = "^1[3-9]\\d{9}$"
        // A null phone makes Pattern.matcher throw a NullPointerException, which the catch turns
        // into false.
        return try {
            val pattern = Pattern.compile(regex)
            val matcher = pattern.matcher(phone)
            matcher.matches()
        } catch (e: Exception) {
            false
        }
    }


    fun showFeedbackDialog() {
        // Built only once, so later opens reuse the same Dialog instance.
        if (dialog == null) {
            dialog = Dialog(this, R.style.Dialog)
        }
        // The content view and both listeners are set again on every call, so each open inflates
        // the layout anew and rebinds the close and copy buttons.
        dialog!!.setContentView(R.layout.dialog_feedback)
        dialog!!.findViewById<View>(R.id.iv_close).setOnClickListener { onDialogCloseClick(it) }
        dialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener { onCopyQqClick(it) }
        // Lets a tap outside the dialog dismiss it as well as the iv_close button.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }
}
