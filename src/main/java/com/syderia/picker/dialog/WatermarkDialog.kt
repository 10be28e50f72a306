/*
 * Shows a bottom sheet of fifteen watermark templates in a three-column grid and reports the
 * user's pick to a Listener. Templates are built at construction, but the adapter and click
 * handlers exist only after onCreate. Selection is single: a tap clears every flag, marks the
 * tapped item and calls onItemSelected, while the off button clears all flags and calls onClear.
 */
package com.syderia.picker.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sticker.LocationItem
import com.dh.camera.memorizing.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mivozo.fske.vbnrs.LocationCardAdapter

class WatermarkDialog(context: Context) : BottomSheetDialog(context, R.style.WatermarkSheet) {

    /**
     * Stays null until bindListener is called, and callbacks are skipped while it is null.
     */
    var listener:Listener?=null
    /**
     * Null until onCreate runs, so refresh before the sheet is first shown does nothing.
     */
    var adapter: LocationCardAdapter? = null
    var items: MutableList<LocationItem> = ArrayList<LocationItem>()

    // Built-in watermark templates
    init {
        items.add(LocationItem(1, false, "经典时间地点"))
        items.add(LocationItem(2, false, "电子时钟"))
        items.add(LocationItem(3, false, "考勤打卡"))
        items.add(LocationItem(4, false, "会议记录"))
        items.add(LocationItem(5, false, "假日生活"))
        items.add(LocationItem(6, false, "时间水印"))
        items.add(LocationItem(7, false, "专属日历"))
        items.add(LocationItem(8, false, "爱心地点"))
        items.add(LocationItem(9, false, "新闻风"))
        items.add(LocationItem(10, false, "地点水印"))
        items.add(LocationItem(11, false, "经纬度水印"))
        items.add(LocationItem(12, false, "平安喜乐"))
        items.add(LocationItem(13, false, "杂志风"))
        items.add(LocationItem(14, false, "日记本"))
        items.add(LocationItem(15, false, "会议时钟"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_watermark)
        super.onCreate(savedInstanceState)
        // Back and outside taps cannot cancel the sheet, so the user closes it with the down
        // button.
        this.setCancelable(false)

        this.setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.iv_off)?.setOnClickListener {
            listener?.onClear()
            adapter?.data?.forEach {
                it.isSelected = false
            }
            adapter?.notifyDataSetChanged()
        }

        findViewById<ImageView>(R.id.iv_off_down)?.setOnClickListener {
            this.dismiss()
        }

        var layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = layoutManager
        adapter = LocationCardAdapter(context)
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter

        // Clearing all flags first keeps at most one item selected; for example, tapping position
        // 2 after 0 leaves only id 3 marked.
        adapter?.setOnItemClickListener { adapter, view, position ->
            adapter.data.forEach {
                (it as LocationItem).isSelected = false
            }
            var item = adapter.data.get(position) as LocationItem
            item.isSelected = true
            listener?.onItemSelected(item)
            adapter.notifyDataSetChanged()
        }

        // Handing over the same items list lets refresh redraw flags changed on it from outside.
        adapter?.setNewData(items)
    }

    fun bindListener(listener: Listener) {
        this.listener = listener
    }

    fun refresh(){
        adapter?.notifyDataSetChanged()
    }

    interface Listener {
        fun onClear()
        fun onItemSelected(item: LocationItem)
    }
}
