/*
 * Hosts one of four image-editing modes on the image named by the "imageUri" extra, picked by the
 * "edit_type" extra: 1 text, 2 stickers, 3 brush, 4 watermark. initViews reads both extras and
 * binds the toolbar buttons. It then shows only the editing view and bottom panel for that mode
 * and, through a posted call, hands the image to that view. Taps in the colour lists, sticker
 * list, seek bar and eraser button go straight to setters on the visible view, and colour
 * selection is tracked on the colorItems entries. Saving asks the visible view for its composed
 * bitmap, writes it with ImageSaver plus a media-scan broadcast and recycles it, then either
 * finishes or forwards the saved path to PhotoEffectActivity; back always goes through a
 * FeatureTipDialog.
 */
package com.app.editor.ui.crop

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.BaseActivity
import com.app.photo.ui.feature.picture.PhotoEffectActivity
import com.app.photo.ui.feature.picture.FunctionalDisplayActivity

import app.sticker.InputDialog
import app.sticker.client.core.model.ColorItem
import app.location.client.core.PreferenceStore
import app.location.client.core.ToastUtil
import app.util.ImageSaver
import app.location.client.core.ClickBinder
import app.location.client.core.PermissionSettings
import app.permission.core.core.addWatermark
import app.permission.core.core.runWhenActivityCreated
import app.dialog.FeatureTipDialog
import org.jetbrains.anko.sdk27.coroutines.onSeekBarChangeListener

/**
 * 图片编辑界面
 */
class ImageEditActivity : BaseActivity() {

    /**
     * Returns a raw layout resource id rather than an R.layout reference; every findViewById call
     * in this class looks up its view in that layout.
     */
    override fun getLayoutId(): Int {
        // 布局资源id
        return 2131427527
    }

    /**
     * Left empty; all of this screen's setup happens in initViews.
     */
    override fun initData() {
    }

    /**
     * Read once from the intent in initViews and then used as the switch for the layout and for
     * the confirm, clear and save handlers; a value outside 1 to 4 matches no branch in any of
     * them.
     */
    var editType = 1    //1 文字 2贴纸 3画笔 4水印
    /**
     * Source image for the edit, passed unchanged to the setImgUris call of whichever view the
     * mode shows.
     */
    var imageUri = ""

    override fun initViews(savedInstanceState: Bundle?) {
        val topLayout = findViewById<RelativeLayout>(R.id.rl_top)
        PermissionSettings.adjustLayout(this, topLayout)
        PermissionSettings.setStatusBarDark(this)

        // Falls back to text mode (1) when the caller passes no "edit_type" extra.
        editType = intent.getIntExtra("edit_type", 1)
        imageUri = "${intent.getStringExtra("imageUri")}"

        // Saving is wrapped in runWhenActivityCreated; saveEdited then picks its branch by
        // editType.
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_save), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityCreated {
                    // 保存编辑的内容
                    saveEdited()
                }
            }
        })
        // Confirm only acts in text and watermark modes, copying the typed text into crop_view; an
        // empty field leaves the current text unchanged.
        ClickBinder.bindClick(findViewById<ImageView>(R.id.iv_sure), object :
            ClickBinder.Callback {
            override fun call() {
                when (editType) {
                    1, 4 -> {
                        //文字
                        val content = findViewById<EditText>(R.id.et_text_content).text.toString()
                        if (content.isNotEmpty()) {
                            findViewById<RotatableTextView>(R.id.crop_view).setText(content)
                        }
                    }
                }
            }
        })

        // Clear also only acts in modes 1 and 4, and only while the input field is non-empty; with
        // an empty field the tap does nothing.
        ClickBinder.bindClick(findViewById<ImageView>(R.id.iv_clear), object : ClickBinder.Callback {
            override fun call() {
                when (editType) {
                    1, 4 -> {
                        //文字
                        val content = findViewById<EditText>(R.id.et_text_content).text.toString()
                        if (content.isNotEmpty()) {
                            findViewById<RotatableTextView>(R.id.crop_view).clearText()
                        }
                    }
                }
            }
        })

        // The arrow routes through onBackClick to onBackPressed, so it and the system back key
        // show the same dialog.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClick(it)
        }
        // The text entered in this dialog is passed to applyWatermark, which applies it to
        // crop_view's current bitmap and reloads crop_view from the saved result.
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_wate_matermark), object :
            ClickBinder.Callback {
            override fun call() {
                val dialog = InputDialog(this@ImageEditActivity, "添加水印")
                dialog.setOnClickListen(object : InputDialog.OnConfirmListener {
                    override fun onConfirm(content: String) {
                        // getCropBitmap() is null while no image is loaded; the watermark is
                        // then not applied.
                        findViewById<RotatableTextView>(R.id.crop_view).getCropBitmap()?.let { applyWatermark(it, content) }
                    }
                })
                dialog.show()
            }
        })

        //默认文字编辑
        when (editType) {
            // Each branch sets all six visibility flags, so exactly one of crop_view, sticker_view
            // and draw_paint_view is on screen; text mode shows crop_view with rl_bottom_1.
            1 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.VISIBLE
                findViewById<RotatableTextView>(R.id.crop_view).visibility = View.VISIBLE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<CropView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE

                findViewById<TextView>(R.id.tv_title).text = "文字"
                // The image load is posted to crop_view's message queue, so it runs after
                // initViews returns and the view is attached rather than during setup.
                findViewById<RotatableTextView>(R.id.crop_view).post {
                    // 加载裁剪的图片
                    applyCropImage()
                }

                //设置文字颜色container
                var layoutManager = LinearLayoutManager(this)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
                // This adapter lists colorItems, and its taps go to onColorSelected, which
                // recolours crop_view's text.
                var colorBadgeAdapter = ColorBadgeAdapter()
                findViewById<RecyclerView>(R.id.recycler_view).adapter = colorBadgeAdapter

                colorBadgeAdapter.setOnItemClickListener { adapter, view, position ->
                    onColorSelected(
                        adapter,
                        view,
                        position
                    )
                }
                // Only one colour adapter is built per activity because the when takes a single
                // branch, so the isSelected flags on colorItems belong to that one list; entry 0,
                // "#ffffff", starts selected.
                colorBadgeAdapter.setList(colorItems)
            }
            // Sticker mode shows only sticker_view and rl_bottom_2.
            2 -> {
                //贴纸container
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<RotatableTextView>(R.id.crop_view).visibility = View.GONE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.VISIBLE
                findViewById<CropView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE

                findViewById<TextView>(R.id.tv_title).text = "贴纸"
                // As in text mode, the load waits until sticker_view is attached.
                findViewById<StickerView>(R.id.sticker_view).post {
                    // 加载图片
                    applyStickerState()
                }

                var layoutManager = LinearLayoutManager(this)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view2).layoutManager = layoutManager
                // Each item in this adapter is a drawable resource id, which onStickerSelected
                // casts back to Int.
                var imageAdapter = ResourceImageAdapter()
                findViewById<RecyclerView>(R.id.recycler_view2).adapter = imageAdapter

                imageAdapter.setOnItemClickListener { adapter, view, position ->
                    onStickerSelected(
                        adapter,
                        view,
                        position
                    )
                }
                // iconIds holds 30 ids in display order; only four of them also set a preference
                // flag when tapped.
                imageAdapter.setList(iconIds)
            }
            // Brush mode shows only draw_paint_view and rl_bottom_3.
            3 -> {
                //画笔container
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<RotatableTextView>(R.id.crop_view).visibility = View.GONE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<CropView>(R.id.draw_paint_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_title).text = "画笔"
                findViewById<CropView>(R.id.draw_paint_view).post {
                    //加载图片
                    applyPaintState()
                }

                //粗细拖动条
                val seekBar: SeekBar = findViewById<SeekBar>(R.id.seekbar)
                // 设置 SeekBar 监听器，以便在拖动时更新画笔大小
                seekBar.onSeekBarChangeListener {
                    // The raw progress value is used as the stroke width with no scaling, e.g.
                    // progress 20 calls setStrokeWidth(20).
                    onProgressChanged { _, progress, _ ->
                        findViewById<CropView>(R.id.draw_paint_view).setStrokeWidth(progress)
                    }
                }
                // The label of tv_eraser doubles as the eraser state; see onEraserClick.
                findViewById<TextView>(R.id.tv_eraser).setOnClickListener {
                    onEraserClick(it)
                }

                // With HORIZONTAL orientation the span count 2 sets the number of rows, so the 18
                // colours fill 9 columns that scroll sideways.
                val gridLayoutManager = GridLayoutManager(this, 2)
                gridLayoutManager.orientation = GridLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view3).layoutManager = gridLayoutManager
                // Brush colours come from the same colorItems list as text mode, so the first
                // entry again starts highlighted.
                val cardColorAdapter = CardColorAdapter()
                findViewById<RecyclerView>(R.id.recycler_view3).adapter = cardColorAdapter

                cardColorAdapter.setOnItemClickListener { adapter, view, position ->
                    onPaintColorSelected(adapter, view, position)
                }
                cardColorAdapter.setList(colorItems)
            }
            // Watermark mode reuses crop_view for display but shows rl_bottom_mark in place of the
            // text panel rl_bottom_1.
            4 -> {
                //水印container
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<RotatableTextView>(R.id.crop_view).visibility = View.VISIBLE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<CropView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.rl_bottom_mark).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_title).text = "水印"
                findViewById<RotatableTextView>(R.id.crop_view).post {
                    //加载图片
                    applyCropState()
                }

                //设置文字颜色container
                var layoutManager = LinearLayoutManager(this)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
                // Taps here go to onStickerColorSelected, which also sets crop_view's text colour.
                var colorBadgeAdapter = ColorBadgeAdapter()
                findViewById<RecyclerView>(R.id.recycler_view).adapter = colorBadgeAdapter

                colorBadgeAdapter.setOnItemClickListener { adapter, view, position ->
                    onStickerColorSelected(
                        adapter,
                        view,
                        position
                    )
                }
                colorBadgeAdapter.setList(colorItems)
            }
        }
    }

    /**
     * Keeps a single selection in the list: a tap on the item already selected returns at once.
     * Otherwise every item is cleared, the tapped one is marked, crop_view's text colour is set
     * and the whole list is redrawn. E.g. with entry 0 selected, tapping position 2 unselects
     * entry 0, selects "#FF7C4A" and colours the text with it.
     */
    fun onColorSelected(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        var data = adapter.data[position] as ColorItem
        // isSelected is a nullable field asserted non-null here; every entry in colorItems sets it
        // explicitly.
        if (data.isSelected!!) {
            return
        }

        // 遍历修改数据集的选中状态
        for (item in adapter.data) {
            (item as ColorItem).isSelected = false
        }
        // 选中当前项
        data.isSelected = true
        findViewById<RotatableTextView>(R.id.crop_view).setTextColor(data.color)
        // A full refresh redraws both rows whose state changed, the old selection and the new one.
        adapter.notifyDataSetChanged()
    }

    //橡皮擦
    fun onEraserClick(view: View) {
        // Two-state toggle keyed on the button label: "擦除" turns erase mode on and relabels the
        // button, "退出擦除" turns it off and restores the label. Any other label text leaves the mode
        // as it is.
        if (findViewById<TextView>(R.id.tv_eraser).text == "擦除") {
            findViewById<CropView>(R.id.draw_paint_view).setEraseMode()
            findViewById<TextView>(R.id.tv_eraser).text = "退出擦除"
        } else if (findViewById<TextView>(R.id.tv_eraser).text == "退出擦除") {
            findViewById<CropView>(R.id.draw_paint_view).clearEraseMode()
            findViewById<TextView>(R.id.tv_eraser).text = "擦除"
        }
    }

    /**
     * 应用画笔图片状态
     */
    fun applyPaintState() {
        // Loads the original imageUri into draw_paint_view; unlike the crop_view loaders, no edit
        // type is passed first.
        findViewById<CropView>(R.id.draw_paint_view).setImgUris(imageUri)
    }

    /**
     * Same single-selection flow as onColorSelected, except that the chosen colour becomes
     * draw_paint_view's stroke colour.
     */
    fun onPaintColorSelected(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        var data = adapter.data[position] as ColorItem
        if (data.isSelected!!) {
            return
        }

        // 遍历修改数据集的选中状态
        for (item in adapter.data) {
            (item as ColorItem).isSelected = false
        }
        // 选中当前项
        data.isSelected = true
        // The paint colour goes through setStrokeColor on the CropView. Colours are hex strings such
        // as "#ffffff", the first and pre-selected entry.
        findViewById<CropView>(R.id.draw_paint_view).setStrokeColor(data.color)
        adapter.notifyDataSetChanged()
    }

    /**
     * 应用文字图片状态
     */
    fun applyTextState(imagePath: String) {
        // Unlike the other loaders, this one loads an arbitrary path rather than imageUri;
        // applyWatermark uses it to show the saved watermarked file.
        findViewById<RotatableTextView>(R.id.crop_view).setEditType(editType)
        findViewById<RotatableTextView>(R.id.crop_view).setImgUris(imagePath)
    }

    /**
     * 加载裁剪的图片
     */
    fun applyCropState() {
        // Used for watermark mode, so crop_view receives editType 4 before it loads imageUri.
        findViewById<RotatableTextView>(R.id.crop_view).setEditType(editType)
        findViewById<RotatableTextView>(R.id.crop_view).setImgUris(imageUri)
    }

    /**
     * 应用裁剪的图片
     */
    fun applyCropImage() {
        // Used for text mode, so crop_view receives editType 1 before it loads imageUri.
        findViewById<RotatableTextView>(R.id.crop_view).setEditType(editType)
        findViewById<RotatableTextView>(R.id.crop_view).setImgUris(imageUri)
    }

    /**
     * Watermark-mode colour handler; it keeps the same single selection as onColorSelected and
     * recolours crop_view's text.
     */
    fun onStickerColorSelected(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        var data = adapter.data[position] as ColorItem
        if (data.isSelected!!) {
            return
        }

        // 遍历修改数据集的选中状态
        for (item in adapter.data) {
            (item as ColorItem).isSelected = false
        }
        // 选中当前项
        data.isSelected = true
        findViewById<RotatableTextView>(R.id.crop_view).setTextColor(data.color)
        adapter.notifyDataSetChanged()
    }

    fun onStickerSelected(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because this adapter's items come from iconIds.
        var stickerId = adapter.data[position] as Int
        // Four specific sticker ids each set a true flag under their own preference key, e.g. id
        // 2131493141 writes "sticker_7", removing the old value first; any other id goes straight
        // to adding the sticker.
        if (stickerId == 2131493111) {
            PreferenceStore.remove("sticker_10")
            PreferenceStore.put( "sticker_10",  true)
        } else if (stickerId == 2131493141) {
            PreferenceStore.remove("sticker_7")
            PreferenceStore.put( "sticker_7",  true)
        } else if (stickerId == 2131493142) {
            PreferenceStore.remove("sticker_8")
            PreferenceStore.put( "sticker_8",  true)
        } else if (stickerId == 2131493143) {
            PreferenceStore.remove("sticker_9")
            PreferenceStore.put( "sticker_9",  true)
        }

        // The sticker is added inside runWhenActivityCreated, as the save action is.
        runWhenActivityCreated {
            addSticker(stickerId)
        }
    }

    fun applyStickerState() {
        // Sticker mode loads imageUri into sticker_view.
        findViewById<StickerView>(R.id.sticker_view).setImgUris(imageUri)
    }

    /**
     * Returns false only when addWatermark yields null. The source bitmap (the view's own image) is
     * not recycled here: the watermarked copy is saved, then recycled, and the view loads the file.
     */
    fun applyWatermark(bitmap: Bitmap, text: String): Boolean {
        // addWatermark gets this activity, the bitmap and the dialog text; a null result returns
        // before anything is saved.
        val watermarkedBitmap = addWatermark(this, bitmap, text)
        if (watermarkedBitmap == null) return false
        // The watermarked copy is written with ImageSaver, and that saved path, not imageUri, is
        // what crop_view loads next.
        val imagePath = ImageSaver.saveBitmap(watermarkedBitmap, this)
        // The saved path is applied on a later frame, after watermarkedBitmap has been recycled below.
        // From then on the view loads the image from the saved file, not from the bitmap.
        findViewById<RotatableTextView>(R.id.crop_view).post {
            // 加载图片
            applyTextState(imagePath)
        }
        watermarkedBitmap.recycle()
        return true
    }

    fun onBackClick(view: View) {
        onBackPressed()
    }

    // 添加贴纸，超出数量时提示
    fun addSticker(stickerId: Int) {
        if (!findViewById<StickerView>(R.id.sticker_view).addSticker(stickerId)) {
            ToastUtil.show("最多添加10张贴图")
        }
    }

    /**
     * Back always goes through the dialog. Both choices finish this activity, and confirm also
     * opens FunctionalDisplayActivity with type 2.
     */
    override fun onBackPressed() {
        // super.onBackPressed is never called, so the activity stays open until one of the dialog
        // callbacks calls finish.
        FeatureTipDialog(this, 14).apply {
            listener = object : FeatureTipDialog.Callback {
                override fun cancel() {
                    finish()
                }

                override fun onConfirm() {
                    startActivity(
                        Intent(this@ImageEditActivity, FunctionalDisplayActivity::class.java)
                            .putExtra("type", 2)
                    )
                    finish()
                }
            }
        }.show()
    }

    fun saveBitmapToGallery(bitmap: Bitmap): String {
        val path = ImageSaver.saveBitmap(bitmap, this)
        try {
            // 发送广播以更新媒体库
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$path")
                )
            )
        } catch (e: Exception) {
            // 广播发送失败，打印异常
            e.printStackTrace()
        }
        return path
    }

    /**
     * Performs the same save and media-scan broadcast as saveBitmapToGallery but discards the
     * path; modes 1, 3 and 4 use it because they finish without needing the file.
     */
    fun scanBitmap(bitmap: Bitmap) {
        val path = ImageSaver.saveBitmap(bitmap, this)
        try {
            // 发送广播以更新媒体库
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$path")
                )
            )
        } catch (e: Exception) {
            // 广播发送失败，打印异常
            e.printStackTrace()
        }
    }

    /**
     * Modes 1, 3 and 4 save, scan, show a toast and finish. Mode 2 hands the saved path to
     * PhotoEffectActivity instead. Any other editType does nothing.
     */
    fun saveEdited() {
        // Every branch follows one order: get the composed bitmap, write it, recycle it only after
        // it has been written, then have the view release its own bitmaps before leaving. A null
        // bitmap shows the failure toast and the activity stays open.
        when (editType) {
            1 ->{
                //1 文字编辑保存
                val cropBitmap = findViewById<RotatableTextView>(R.id.crop_view).getCropBitmap()
                if (cropBitmap != null){
                    scanBitmap(cropBitmap)
                    cropBitmap.recycle()
                    findViewById<RotatableTextView>(R.id.crop_view).releaseBitmaps()
                    ToastUtil.show("保存成功")
                    finish()
                } else {
                    ToastUtil.show("保存失败了")
                }
            }

            2 -> {
                //贴纸编辑保存
                val cropBitmap = findViewById<StickerView>(R.id.sticker_view).getCropBitmap()
                if (cropBitmap != null){
                    // The returned path is kept here because openImageResult forwards it to the
                    // next screen.
                    val imagePath = saveBitmapToGallery(cropBitmap)
                    cropBitmap.recycle()
                    findViewById<StickerView>(R.id.sticker_view).recycleBitmaps()
                    openImageResult(imagePath)
                } else {
                    ToastUtil.show("保存失败了")
                }
            }

            3 -> {
                //画笔编辑保存
                val cropBitmap = findViewById<CropView>(R.id.draw_paint_view).getCropBitmap()
                if (cropBitmap != null){
                    scanBitmap(cropBitmap)
                    cropBitmap.recycle()
                    findViewById<CropView>(R.id.draw_paint_view).recycleBitmaps()
                    ToastUtil.show("保存成功")
                    finish()
                } else {
                    ToastUtil.show("保存失败了")
                }
            }

            4 ->{
                //4 水印编辑保存
                val cropBitmap = findViewById<RotatableTextView>(R.id.crop_view).getCropBitmap()
                if (cropBitmap != null){
                    scanBitmap(cropBitmap)
                    cropBitmap.recycle()
                    findViewById<RotatableTextView>(R.id.crop_view).releaseBitmaps()
                    ToastUtil.show("保存成功")
                    finish()
                } else {
                    ToastUtil.show("保存失败了")
                }
            }
        }
    }


    /**
     * Passes the saved file to PhotoEffectActivity with "type" 14 and the path as "imageUri", then
     * finishes so this editor does not remain on the back stack beneath it.
     */
    fun openImageResult(imagePath: String) {
        val intent = Intent(this, PhotoEffectActivity::class.java)
        intent.putExtra("type", 14)
        intent.putExtra("imageUri", imagePath)
        this.startActivity(intent)
        finish()
    }

    //颜色列表数据
    private val colorItems = mutableListOf(
        ColorItem(isSelected = true, color = "#ffffff"),
        ColorItem(isSelected = false, color = "#FF9C8D"),
        ColorItem(isSelected = false, color = "#FF7C4A"),
        ColorItem(isSelected = false, color = "#71C297"),
        ColorItem(isSelected = false, color = "#5FCAF9"),
        ColorItem(isSelected = false, color = "#BF87A7"),
        ColorItem(isSelected = false, color = "#C3528C"),
        ColorItem(isSelected = false, color = "#008EC7"),
        ColorItem(isSelected = false, color = "#7BB7D2"),
        ColorItem(isSelected = false, color = "#FF9E6B"),
        ColorItem(isSelected = false, color = "#6CC5BD"),
        ColorItem(isSelected = false, color = "#DFB9CB"),
        ColorItem(isSelected = false, color = "#FFC7A6"),
        ColorItem(isSelected = false, color = "#D2A351"),
        ColorItem(isSelected = false, color = "#ABE5E5"),
        ColorItem(isSelected = false, color = "#F0E8D6"),
        ColorItem(isSelected = false, color = "#007E81"),
        ColorItem(isSelected = false, color = "#7B83D2")
    )

    //贴纸图片资源id列表
    private val iconIds: MutableList<Int> = mutableListOf(
        2131493128,
        2131493129,
        2131493130,
        2131493131,
        2131493132,
        2131493123,
        2131493124,
        2131493125,
        2131493126,
        2131493127,
        2131493116,
        2131493117,
        2131493118,
        2131493119,
        2131493120,
        2131493135,
        2131493110,
        2131493122,
        2131493134,
        2131493137,
        2131493139,
        2131493140,
        2131493141,
        2131493142,
        2131493143,
        2131493111,
        2131493112,
        2131493113,
        2131493114,
        2131493115
    )
}
