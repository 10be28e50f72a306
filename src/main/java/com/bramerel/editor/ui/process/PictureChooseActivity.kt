/*
 * Shows every png, jpg, jpeg or bmp image found in the device's MediaStore in a three-column grid
 * and lets the user tick images, keeping the ticked paths in selectedUrls in tick order. Each tick
 * or untick updates the grid item, the horizontal strip fed by checkedAdapter, and the count
 * label. Deleting from the strip unticks the matching grid item. The start button hands control to
 * SelectionCheck, which opens the next screen with selectedUrls and requestCode, and a matching
 * result closes this activity. The image list is rebuilt after the storage permission check and
 * again on each restart, with ticks restored from selectedUrls.
 */
package com.bramerel.editor.ui.process

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anfmd.cbvnd.pakdke.PhotoItem
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.mivozo.fske.vbnrs.DeletableAdapter
import com.mivozo.fske.vbnrs.ImageMultiItemAdapter
import app.permission.core.core.checkStoragePermission
import app.permission.core.core.requireViewGroup
import app.permission.core.core.runWhenActivityReady
import app.location.client.core.ToastUtil
import app.location.client.core.PreferenceStore
import app.location.client.core.PermissionSettings
import app.location.client.core.ClickBinder
import java.io.File
import java.util.Locale

class PictureChooseActivity : LoadingActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_puzzle_choose
    }

    /**
     * Read from the "type" extra in initViews and defaults to 1; initData passes it to the grid
     * adapter.
     */
    private var pictureType = 1

    var adapter: ImageMultiItemAdapter? = null
        private set
    private val items = mutableListOf<PhotoItem>()

    val checkedAdapter = DeletableAdapter()
    /**
     * Paths in the order they were ticked; the strip, the count label and the next screen all read
     * this list, and delete positions from the strip index into it.
     */
    val selectedUrls = arrayListOf<String>()
    /**
     * Code used to open the next screen; onActivityResult closes this activity only for results
     * carrying this code.
     */
    val requestCode = 2

    override fun initData() {
        adapter = ImageMultiItemAdapter(items, pictureType)
        // span size depends on the item view type
        adapter!!.setGridSpanSizeLookup { _, viewType, _ ->
            return@setGridSpanSizeLookup if (viewType == 1) {
                1
            } else if (viewType == 2) {
                // In the 3-span grid, view type 2 takes a full row, while type 1 and any other
                // type take one column each.
                3
            } else 1
        }
        // The whole bitmap is decoded before the tap is handled, so an unreadable file, or one
        // taller than 3000 px (for example 4000), only shows a toast and is never toggled.
        adapter!!.setOnItemChildClickListener { itemAdapter, view, position ->
            val photoItem = itemAdapter.data[position] as PhotoItem
            val bitmap = BitmapFactory.decodeFile(photoItem.url)
            if (null == bitmap) {
                ToastUtil.show("该图片显示错误，请选择其他图片")
                return@setOnItemChildClickListener
            } else {
                if (bitmap.height > 3000) {
                    ToastUtil.show("该图片过大，请选择其他图片")
                    return@setOnItemChildClickListener
                }
            }

            when (view.id) {
                R.id.image_multi_layout_cb -> {
                    // A tick appends the path and an untick removes its first occurrence, so
                    // selectedUrls keeps tick order.
                    photoItem.isChecked = !photoItem.isChecked
                    if (photoItem.isChecked) {
                        selectedUrls.add(photoItem.url)
                    } else {
                        selectedUrls.remove(photoItem.url)
                    }

                    adapter!!.notifyItemChanged(position)

                    checkedAdapter.updateData(selectedUrls)

                    // Scrolls the strip to the newest entry, for example index 2 when three paths
                    // are selected; skipped when nothing is selected.
                    if (selectedUrls.size > 0) {
                        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
                            .smoothScrollToPosition(selectedUrls.size - 1)
                    }

                    findViewById<TextView>(R.id.choose_picture_selected_quantity).text = "${selectedUrls.size}"
                }
            }
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = adapter
    }

    fun setCameraToGallery(cameraToGallery: Boolean) {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        PreferenceStore.put("isFirst", true)
        PermissionSettings.adjustLayout(
            this,
            findViewById<RelativeLayout>(R.id.choose_picture_rl)
        )

        PermissionSettings.setStatusBarDark(this)


        pictureType = this.intent.getIntExtra("type", 1)
        this.intent.getStringExtra("again")
        setCameraToGallery(this.intent.getBooleanExtra("isCameraToGallery", false))

        // Three columns match the span sizes set in initData.
        var layoutManager = GridLayoutManager(this, 3)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null

        var checkedLayoutManager = LinearLayoutManager(this)
        checkedLayoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager = checkedLayoutManager
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter = checkedAdapter

        // The grid is filled only through the storage permission check, with the image query as
        // its callback.
        checkStoragePermission("isFuncaitonPicture") { queryImagePaths(this) }

        ClickBinder.bindClick(
            findViewById<ImageView>(R.id.choose_picture_close),
            object : ClickBinder.Callback {
                override fun call() {
                    finish()
                }
            })

        ClickBinder.bindClick(
            findViewById<TextView>(R.id.choose_picture_start_puzzle),
            object : ClickBinder.Callback {
                override fun call() {
                    runWhenActivityReady(SelectionCheck(this@PictureChooseActivity))
                }
            })

        checkedAdapter.setListener(object : DeletableAdapter.OnDeleteListener {
            override fun delete(position: Int) {
                // The grid item is looked up by path before removeAt, because the path is read at
                // that same position; the whole grid is refreshed since the item's grid index is
                // not known here.
                val photoItem = items.find { item -> item.url == selectedUrls[position] }!!
                photoItem.isChecked = false
                adapter!!.notifyDataSetChanged()

                selectedUrls.removeAt(position)
                checkedAdapter.updateData(selectedUrls)

                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = "${selectedUrls.size}"
            }
        })
        val flAContainer = findViewById<FrameLayout>(R.id.fl_a_container)!!
        requireViewGroup(flAContainer)
    }

    override fun onActivityResult(i: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(i, resultCode, intent)
        // Both RESULT_OK and result code 1001 close this activity, but only for requestCode.
        if (resultCode == Activity.RESULT_OK && i == requestCode) {
            finish()
        }

        if (resultCode == 1001 && i == requestCode) {
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Re-queries on return so that images added or removed in the meantime show up, with ticks
        // restored from selectedUrls.
        checkStoragePermission("isFuncaitonPicture") { queryImagePaths(this) }
    }

    /**
     * Rebuilds items from every image in MediaStore, keeping checked the paths in selectedUrls. It
     * returns the unsorted paths found, or null when the cursor is null or empty; in that case
     * items stays cleared.
     */
    @SuppressLint("Recycle")
    fun queryImagePaths(context: Context): List<String>? {
        items.clear()
        val imgPaths: MutableList<String> = ArrayList()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(uri, null, null, null, null)
        return if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // Throws if the cursor has no "_data" column.
                val imgPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"))
                // The suffix is the text after the last dot, lowercased: "a/B.JPG" gives "jpg",
                // and a path with no dot yields the whole path, which matches no accepted type.
                val suffix = imgPath.substring(imgPath.lastIndexOf(".") + 1, imgPath.length)
                    .lowercase(Locale.getDefault())
                when (suffix) {
                    "png", "jpg", "jpeg", "bmp" -> if (File(imgPath).exists()) {
                        imgPaths.add(imgPath)
                    }
                }
            }
            // Items are added in reverse cursor order, so the last row returned is shown first;
            // the returned list keeps cursor order.
            val reversedPaths = imgPaths.reversed()
            reversedPaths.forEach {
                val photoItem = PhotoItem(it, 1)
                photoItem.isChecked = it in selectedUrls
                items.add(photoItem)
            }
            adapter?.notifyDataSetChanged()
            cursor.close()
            imgPaths
        } else {
            cursor?.close()
            adapter?.notifyDataSetChanged()
            null
        }
    }
}
