/*
 * A full-screen dialog with one text field whose length limit and empty-input handling are chosen
 * by searching its title for fixed phrases. The constructor values are stored in fields, and
 * initViews passes them to bindData after wiring the cancel and confirm buttons. Confirm does
 * nothing until a listener is set through setOnClickListen. It trims the input, then dismisses,
 * notifies the listener and clears the field.
 */
package app.sticker

import android.app.Activity
import android.content.Context
import android.text.InputFilter
import android.widget.TextView
import app.dialog.BaseFullDialog
import app.permission.core.core.requireViewGroup
import app.location.client.core.ClickBinder
import app.location.client.core.ToastUtil
import com.dh.camera.memorizing.R
import android.view.ViewGroup
import android.widget.EditText

class InputDialog(
    context: Context,
    title: String,
    hint: String? = null,
    content: String? = null
) : BaseFullDialog(context) {

    override fun getLayoutId(): Int = R.layout.layout_input_dialog
    private var title: String? = title
    private var hint: String? = hint
    private var content: String? = content
    /**
     * The setter is private, so setOnClickListen is the only way to attach a listener.
     */
    var confirmListener: OnConfirmListener? = null
        private set

    override fun getNavigationBarView(): Nothing? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getStatusBarView(): Nothing? {
        return null
    }

    override fun initViews() {

        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_confirm), object : ClickBinder.Callback {
            override fun call() {
                if (confirmListener != null) {
                    // Trimming makes whitespace-only input count as empty.
                    val text: String = tv_content.text.toString().trim()
                    // With empty input, the folder and rename titles show a toast and keep the
                    // dialog open, the watermark title still confirms with an empty string, and
                    // any other title does nothing.
                    if (text.isEmpty()) {
                        if (title!!.contains("新建文件夹")) {
                            ToastUtil.show("文件夹名称不能为空")
                        } else if (title!!.contains("重命名") || title!!.contains("文件名")) {
                            ToastUtil.show("文件名称不能为空")
                        } else if (title!!.contains("添加水印")) {
                            dismiss()
                            confirmListener?.onConfirm(text)
                            tv_content.setText("")
                        }
                    } else {
                        // Clearing after the callback means a reused dialog opens empty.
                        dismiss()
                        confirmListener?.onConfirm(text)
                        tv_content.setText("")
                    }
                }
            }
        })
        bindData(title, hint, content)
        // The cast throws if the owner context is a non-null context that is not an Activity.
        val activity = getOwnerContext() as Activity?
        if (activity != null) {
            activity.requireViewGroup(fl_container)
        }
    }

    fun setOnClickListen(onClickListen: OnConfirmListener) {
        confirmListener = onClickListen
    }

    /**
     * The title must be non-null, since applyLengthFilter dereferences it with !!. A null hint or
     * content overwrites the field but leaves the view unchanged.
     */
    fun bindData(title: String?, hint: String?, content: String?) {
        this.title = title
        this.hint = hint
        this.content = content

        applyLengthFilter()

        title?.let {
            tv_title.text = it
        }
        hint?.let {
            tv_content.hint = it
        }
        content?.let {
            tv_content.setText(it)
            tv_content.setSelection(content.length)
        }


    }

    /**
     * 输入框最大输入长度
     */
    fun applyLengthFilter() {
        // The checks run in order, so a title containing both phrases gets 30. Assigning a new
        // array replaces any filters already set.
        if (title!!.contains("添加水印")) {
            tv_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        } else if (title!!.contains("新建文件夹")) {
            tv_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
        } else {
            tv_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(25))

        }
    }

    /**
     * Each access calls findViewById again. These views are not cached.
     */
    private val tv_content: EditText get() = findViewById(R.id.tv_content)
    private val tv_title: TextView get() = findViewById(R.id.tv_title)
    private val fl_container: ViewGroup get() = findViewById(R.id.fl_container)

    interface OnConfirmListener {
        fun onConfirm(text: String)
    }
}
