/*
 * Shows a drop-down popup of six checkable options; tapping one closes the popup and reports that
 * option's number, 1 to 6, to the registered Callback. The layout is inflated and the six option
 * views are looked up once, during construction. Tapping an option does not change which one is
 * checked: selectOption must be called separately for that, and it never notifies the listener.
 */
package app.dialog

import android.content.Context
import com.dh.camera.memorizing.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat

class JigsawSelector(ctx: Context): PopupWindow(ctx) {
    @JvmField
    var listener: Callback? = null

    var menuView:View?=null

    /**
     * Each option view stays null if the layout has no matching id, and every later use goes
     * through a safe call that skips it.
     */
    var option1View: CheckedTextView? = null
    var option2View: CheckedTextView? = null
    var option3View: CheckedTextView? = null

    var option4View: CheckedTextView? = null
    var option5View: CheckedTextView? = null
    var option6View: CheckedTextView? = null

    init {
        initView(ctx)
    }


    fun showBelow(parent: View) {
        if (!isShowing) {
            // The y offset lifts the popup by the anchor's height plus 10 px, so it sits over the
            // anchor instead of below it. For example, a 120 px anchor gives a y offset of -130.
            // The popup is also shifted 10 px left.
            showAsDropDown(parent, -10, -parent.height-10)
        }
    }

    /**
     * 设置弹出窗点击回调
     */
    fun setListener(callBack: Callback) {
        listener = callBack
    }


    /**
     * For a value from 1 to 6, exactly that view ends up checked and the other five unchecked. Any
     * other value leaves every check state as it was.
     */
    fun selectOption(option: Int){
       when(option){
           1->{
               option1View?.isChecked=true
               option2View?.isChecked=false
               option3View?.isChecked=false
               option4View?.isChecked=false
               option5View?.isChecked=false
               option6View?.isChecked=false
           }
           2->{
               option1View?.isChecked=false
               option2View?.isChecked=true
               option3View?.isChecked=false
               option4View?.isChecked=false
               option5View?.isChecked=false
               option6View?.isChecked=false
           }
           3->{
               option1View?.isChecked=false
               option2View?.isChecked=false
               option3View?.isChecked=true
               option4View?.isChecked=false
               option5View?.isChecked=false
               option6View?.isChecked=false
           }
           4->{
               option1View?.isChecked=false
               option2View?.isChecked=false
               option3View?.isChecked=false
               option4View?.isChecked=true
               option5View?.isChecked=false
               option6View?.isChecked=false
           }
           5->{
               option1View?.isChecked=false
               option2View?.isChecked=false
               option3View?.isChecked=false
               option4View?.isChecked=false
               option5View?.isChecked=true
               option6View?.isChecked=false
           }
           6->{
               option1View?.isChecked=false
               option2View?.isChecked=false
               option3View?.isChecked=false
               option4View?.isChecked=false
               option5View?.isChecked=false
               option6View?.isChecked=true
           }
       }
    }

    private fun initView(context: Context) {
        val inflater = LayoutInflater.from(context)
        // The layout is inflated with no parent, so its root layout attributes are not applied.
        // The popup's own width and height are set just below.
        menuView = inflater.inflate(R.layout.dialog_jigsaw_selector, null, false)
        //设置弹出窗体的View
        contentView = menuView
        //设置弹出窗体的宽
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置弹出窗体的高
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置弹出窗体可点击
        isTouchable = true
        //设置弹出窗体可聚焦
        isFocusable = true
        //设置弹出窗体外面可点击
        isOutsideTouchable = true

        //设置弹出窗体动画效果
        animationStyle = android.R.style.Animation_Dialog


        //设置弹出窗体的背景

        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.mm_top_menu_bk))

        option1View=menuView?.findViewById<CheckedTextView>(R.id.option1)
        option2View=menuView?.findViewById<CheckedTextView>(R.id.option2)
        option3View=menuView?.findViewById<CheckedTextView>(R.id.option3)
        option4View=menuView?.findViewById<CheckedTextView>(R.id.option4)
        option5View=menuView?.findViewById<CheckedTextView>(R.id.option5)
        option6View=menuView?.findViewById<CheckedTextView>(R.id.option6)

        option1View?.setOnClickListener {
            // The popup is dismissed before the listener runs, so the callback already sees it
            // closed and can show other UI.
            this.dismiss()
            listener?.onOptionSelected(1)
        }
        option2View?.setOnClickListener {
            this.dismiss()
            listener?.onOptionSelected(2)
        }
        option3View?.setOnClickListener {
            this.dismiss()
            listener?.onOptionSelected(3)
        }
        option4View?.setOnClickListener {
            this.dismiss()
            listener?.onOptionSelected(4)
        }
        option5View?.setOnClickListener {
            this.dismiss()
            listener?.onOptionSelected(5)
        }
        option6View?.setOnClickListener {
            this.dismiss()
            listener?.onOptionSelected(6)
        }


    }

    /**
     * The number passed in matches the view ids, so option1 gives 1 and so on up to option6 giving
     * 6.
     */
    interface Callback{
        fun onOptionSelected(option:Int)
    }
}
