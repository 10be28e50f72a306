/*
 * Shows the progress_loading layout in a TransparentDialog-styled window that cannot be cancelled
 * by an outside touch or the back key, so the code that shows it must also dismiss it.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.dh.camera.memorizing.R

class LoadingDialog constructor(context: Context) :
    Dialog(context, R.style.TransparentDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_loading)
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        // Centers the window and sizes it to wrap its content in both directions.
        window!!.run {
            val attributes = attributes
            attributes.gravity = Gravity.CENTER
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        initView()
    }

    fun initView() {

    }
}
