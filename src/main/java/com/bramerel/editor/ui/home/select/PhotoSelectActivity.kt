/*
 * Shows a four-column grid of the device's image files behind a leading camera tile, keeps one
 * chosen photo, and on confirmation opens the screen that matches the integer type from the
 * launching intent. initViews reads the intent extras and builds the grid. Once storage access is
 * granted, it fills the shared items list through loadGalleryImages. Each tile tap updates
 * selectedMap, chosenPaths and the adapter's checked state together. The confirm button calls
 * navigateByType, which reads only the first chosen path. The camera tile goes through
 * checkCameraPermission to openCamera, and onActivityResult marks the captured photo as chosen and
 * reloads the gallery one second later.
 */
package com.bramerel.editor.ui.home.select

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.dh.camera.memorizing.R
import app.dialog.PermissionDialog
import app.dialog.PermissionTipDialog
import com.anfmd.cbvnd.pakdke.PhotoItem
import app.ui.dialog.AgeSelectDialog
import app.permission.core.core.checkStoragePermission
import app.permission.core.core.runWhenActivityCreated
import app.permission.core.core.requireViewGroup
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.alsarel.fkkdle.vbfnui.coprds.CropActivity
import com.app.editor.ui.crop.ImageEditActivity
import com.app.photo.ui.feature.picture.ComposeResultActivity
import com.mivozo.fske.vbnrs.PhotoAdapter
import com.app.photo.ui.feature.picture.PictureResultActivity
import com.app.photo.ui.feature.picture.PictureTemplateActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import app.util.core.core.CaptureHelper
import app.location.client.core.ClickBinder
import app.location.client.core.PreferenceStore
import app.location.client.core.PermissionSettings
import app.location.client.core.ToastUtil
import java.io.File

/**
 * Photo selection screen: lets the user pick photos from the gallery or camera.
 */
class PhotoSelectActivity : LoadingActivity() {

    /**
     * Screen mode from the "type" extra: it picks the destination in navigateByType and is passed
     * to PhotoAdapter, and value 7 sends a camera result to selectedPhotos instead of chosenPaths.
     */
    private var type = 1
    /**
     * When true, an EventBus string is posted on each camera-tile tap and after leaving the screen
     * for types 1, 2, 3, 5, 6, 8 and 9.
     */
    private var isCameraToGallery = false
    private var ageDialog: AgeSelectDialog? = null
    private var adapter: PhotoAdapter? = null
    /**
     * Backing list shared with the adapter; after loadGalleryImages, index 0 holds the camera tile
     * PhotoItem(4) and gallery photos follow from index 1.
     */
    private val items = mutableListOf<PhotoItem>()
    /**
     * Paths the confirm button acts on; the tap handler keeps at most one entry and navigateByType
     * reads only index 0.
     */
    private val chosenPaths = mutableListOf<String>()
    /**
     * Filled only by a camera result while type is 7.
     */
    private val selectedPhotos = mutableListOf<String>()
    /**
     * Adapter positions currently selected; it is cleared before every new selection, so it holds
     * at most one key.
     */
    private val selectedMap = mutableMapOf<Int, Boolean>()
    /**
     * Dialog that sends the user to app settings; it is created once and reused, and its listener
     * is reassigned on each show.
     */
    private var permissionDialog: PermissionTipDialog? = null
    /**
     * Only the camera permission is requested here; storage access goes through
     * checkStoragePermission instead.
     */
    private val permissionList = arrayOf(Manifest.permission.CAMERA)
    private var rationaleDialog: PermissionDialog? = null
    /**
     * Matched in onActivityResult to recognise the reply from the camera screen.
     */
    private val requestCode = 1

    override fun getLayoutId() = R.layout.activity_photo_select


    override fun initViews(bundle: Bundle?) {
        PermissionSettings.adjustLayout(this, findViewById<RelativeLayout>(R.id.rl))
        PermissionSettings.setStatusBarDark(this)
        // "isFirst" is written as true on every opening of this screen.
        PreferenceStore.put("isFirst", true)
        type = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        setCameraToGallery(intent.getBooleanExtra("isCameraToGallery", false))
        // Four columns; with the span lookup set below, items of view type 2 take three columns
        // and all others take one.
        val layoutManager =
            GridLayoutManager(this@PhotoSelectActivity, 4).also { it.orientation = GridLayoutManager.VERTICAL }
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        // With no item animator, notifyItemChanged redraws a tile in place without the change
        // animation.
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        adapter = PhotoAdapter(this, items, type)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // Loading runs only through the storage permission helper; until it runs, items is empty
        // and the grid shows nothing, not even the camera tile.
        checkStoragePermission("isFirstStorage") {
            loadGalleryImages(this)
        }
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                return if (viewType == 2) 3 else 1
            }
        })
        // Single selection by position. For example, tapping position 3 gives selectedMap {3=true}
        // and chosenPaths [url of item 3]; tapping 3 again empties both and only position 3 is
        // refreshed.
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as PhotoItem
            when (view.id) {
                R.id.iv_photo -> {
                    if (selectedMap.containsKey(position)) {
                        selectedMap.clear()
                        this.adapter!!.clearSelection()
                        chosenPaths.clear()
                        adapter.notifyItemChanged(position)
                        return@setOnItemChildClickListener
                    }
                    selectedMap.clear()
                    this.adapter!!.clearSelection()
                    chosenPaths.clear()
                    selectedMap[position] = true
                    chosenPaths.add(item.url)
                    this.adapter!!.setChecked(position, true)

                    // A full refresh is used because the previously checked tile, whose position
                    // is not tracked here, must also be redrawn unchecked.
                    adapter.notifyDataSetChanged()
                }

                R.id.iv_camera -> {
                    if (isCameraToGallery) {
                        org.greenrobot.eventbus.EventBus.getDefault().post("111")
                    }
                    // The event above is posted before the permission check, so it goes out even
                    // if the camera never opens.
                    checkCameraPermission()
                }


            }
        }
    }

    override fun initData() {
        requireViewGroup(findViewById<FrameLayout>(R.id.fl_container))
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // The confirm action is wrapped by ClickBinder and deferred through runWhenActivityCreated
        // before navigating.
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_sure), object : ClickBinder.Callback {
            override fun call() {
                runWhenActivityCreated {
                    navigateByType()
                }
            }
        })
    }


    /**
     * Maps type to a destination, passing chosenPaths[0] as "imageUri". For example, type 3 opens
     * PictureResultActivity with type 3, type 12 opens CropActivity with crop_type 9, and type 14
     * opens ImageEditActivity with edit_type 2. A type with no branch does nothing, and the screen
     * stays open.
     */
    private fun navigateByType() {
        if (chosenPaths.size > 0) {
            when (type) {
                1 -> {
                    val intent = Intent(this, ComposeResultActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", chosenPaths.get(0))
                    startActivity(intent)
                    finish()
                    // finish() only schedules the close, so the event below is still posted.
                    if (isCameraToGallery) {
                        org.greenrobot.eventbus.EventBus.getDefault().post("111")
                    }
                }

                2, 3, 6 -> {
                    val intent = Intent(this, PictureResultActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", chosenPaths.get(0))
                    startActivity(intent)
                    finish()
                    if (isCameraToGallery) {
                        org.greenrobot.eventbus.EventBus.getDefault().post("111")
                    }
                }

                12 -> {
                    val intent = Intent(this, CropActivity::class.java)
                    intent.putExtra("crop_type", 9)
                    intent.putExtra("imageUri", chosenPaths.get(0))
                    startActivity(intent)
                    finish()
                }

                // The age dialog is created once and reused; its listener is replaced on each
                // confirm, so only the latest one fires.
                4 -> {
                    if (ageDialog == null) {
                        ageDialog = AgeSelectDialog(this)
                    }
                    ageDialog!!.setOnAgeSelectListener(object :
                        AgeSelectDialog.OnAgeSelectListener {
                        override fun onAgeSelected(age: Int) {
                            val intent = Intent(this@PhotoSelectActivity, PictureResultActivity::class.java)
                            intent.putExtra("type", getType())
                            // The path is read when an age is picked, not when the dialog opens,
                            // so it reflects the selection at that moment.
                            intent.putExtra("imageUri", getChosenPaths().get(0))
                            intent.putExtra("target_age", age)
                            startActivity(intent)
                            finish()
                        }

                    })
                    ageDialog!!.show()
                }

                14 -> {
                    val intent = Intent(this, ImageEditActivity::class.java)
                    intent.putExtra("edit_type", 2)
                    intent.putExtra("imageUri", chosenPaths.get(0))
                    startActivity(intent)
                    finish()
                }

                5, 9 -> {
                    val intent = Intent(this, PictureTemplateActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", chosenPaths.get(0))
                    startActivity(intent)
                    finish()
                    if (isCameraToGallery) {
                        org.greenrobot.eventbus.EventBus.getDefault().post("111")
                    }
                }

                8 -> {
                    val intent = Intent(this, PictureTemplateActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", chosenPaths.get(0))
                    startActivity(intent)
                    finish()
                    if (isCameraToGallery) {
                        org.greenrobot.eventbus.EventBus.getDefault().post("111")
                    }
                }
            }
        } else {
            // With nothing chosen, only a toast is shown and no screen is started.
            ToastUtil.show("未选择照片")
        }
    }

    /**
     * Rebuilds items from the MediaStore image table: the camera tile first, then the kept paths
     * in reverse query order. It returns those paths in the original query order, not reversed.
     */
    fun loadGalleryImages(context: Context): List<String>? {
        items.clear()
        items.add(PhotoItem(4))
        val imagePaths = mutableListOf<String>()
        val cursor =
            context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
        cursor?.use {
            // When the cursor is null or has no rows, the list keeps only the camera tile and the
            // adapter is not notified. The caller gets null, not an empty list. The cursor is
            // closed on leaving this block.
            if (it != null && it.count > 0) {
                while (it.moveToNext()) {
                    val path =
                        it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                    //格式
                    val extension = path.substring(path.lastIndexOf(".") + 1, path.length)
                    //如果图片格式图单的 过滤掉
                    if (extension.lowercase() == "jpg" || extension.lowercase() == "png" || extension.lowercase() == "jpeg" || extension.lowercase() == "bmp") {
                        val targetFile = File(path)
                        // Rows whose file no longer exists on disk are skipped.
                        if (targetFile.exists()) {
                            imagePaths.add(path)
                        }
                    }
                }
                // Reversed so the last row the query returns sits at index 1, right after the
                // camera tile; rows A, B, C become [camera, C, B, A].
                for (value in imagePaths.reversed()) {
                    items.add(PhotoItem(value, 1))
                }
                adapter?.notifyDataSetChanged()
                return imagePaths
            }
        }
        return null
    }

    fun getType() = type

    fun getSelectedMap() = selectedMap

    fun getSelectedPhotos() = selectedPhotos

    fun getChosenPaths() = chosenPaths

    fun setCameraToGallery(cameraToGallery: Boolean) {
        isCameraToGallery = cameraToGallery
    }

    /**
     * Starts the in-app camera with "isTake" true and waits for its reply under requestCode;
     * onActivityResult handles that reply.
     */
    fun openCamera() {
        val intent = Intent(this, ComicCameraActivity::class.java)
        intent.putExtra("isTake", true)
        startActivityForResult(intent, requestCode)
    }

    fun getAdapter() = adapter

    /**
     * The dialog's confirm opens the app's system settings. Cancel resets "isHomeFragmentReqPer2"
     * to false, so the next camera tap shows the explanation dialog again.
     */
    fun showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = PermissionTipDialog(
                this, 1
            )
        }
        permissionDialog!!.listener = object : PermissionTipDialog.Callback {
            override fun onConfirm() {
                CaptureHelper.openAppSettings(this@PhotoSelectActivity)
            }

            override fun cancel() {
                PreferenceStore.put("isHomeFragmentReqPer2", false)
            }
        }
        permissionDialog!!.show()
        permissionDialog!!.updateTipText(1)
    }

    /*
     *检测相机权限
     */
    @SuppressLint("CheckResult")
    fun checkCameraPermission() {
        // Three paths: if the permission is already granted, the camera opens; if not granted and
        // the flag is false, the explanation dialog is shown and then the system request; if the
        // flag is true, the state is checked again and the settings dialog is shown when still
        // denied.
        if (CaptureHelper.allGranted(permissionList, this)) {//相机权限已申请
            openCamera()
        } else {
            //判定展示自定义的dialog
            if (!PreferenceStore.get("isHomeFragmentReqPer2")) {
                if (rationaleDialog == null) {
                    rationaleDialog = PermissionDialog(this)
                }
                rationaleDialog!!.callback = object : PermissionDialog.Callback {
                    override fun onConfirm() {
                        // The flag is set before the system request, so after a denial the next
                        // taps skip the explanation and go to the settings dialog.
                        PreferenceStore.put("isHomeFragmentReqPer2", true)
                        // requestEach emits once per permission; permissionList has one entry, so
                        // each confirm runs either openCamera or showPermissionDialog once.
                        RxPermissions(this@PhotoSelectActivity).requestEach(*permissionList).subscribe { permission ->
                            if (permission.granted) {
                                openCamera()
                            } else {
                                showPermissionDialog()
                            }
                        }
                    }

                }
                rationaleDialog!!.show()
                rationaleDialog!!.showPermissionTip(1)
            } else {
                //判断权限是否允许
                if (CaptureHelper.allGranted(permissionList, this)) {
                    openCamera()
                } else {
                    //展示开启权限弹窗
                    showPermissionDialog()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                val imageUri = data?.getStringExtra("imageUri")
                if (imageUri != null) {
                    // The MediaStore insert is skipped on OPPO and Xiaomi devices from Android 10 on
                    if (!(Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) &&
                        !(Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ) {
                        // Insert failures are caught and ignored, so the scan broadcast and the
                        // selection below still happen.
                        try {
                            val values = ContentValues()
                            values.put(MediaStore.Images.ImageColumns.DATA, imageUri)
                            values.put("mime_type", "image/jpeg")
                            // 保存的位置
                            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        } catch (e: Exception) {
                        }
                    }

                    // Asks the media scanner to index the captured file so the delayed reload can
                    // find it.
                    sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://$imageUri")))

                    // 打开延时
                    Handler().postDelayed({ onDelayedScan() }, 1000)

                    // Clears the old selection and marks position 1, the first slot after the
                    // camera tile, with the captured path. The grid itself is rebuilt only by
                    // onDelayedScan one second later.
                    adapter!!.clearSelection()

                    selectedPhotos.clear()
                    chosenPaths.clear()
                    selectedMap.clear()
                    selectedMap[1] = true
                    // For type 7, the path goes to selectedPhotos through setSelected and the
                    // button shows a two-step label. Other types put it in chosenPaths, so confirm
                    // can proceed at once.
                    if (type == 7) {
                        selectedPhotos.add(imageUri)
                        adapter!!.setSelected(1, true)
                        findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"
                    } else {
                        chosenPaths.add(imageUri)
                        adapter!!.setChecked(1, true)
                        findViewById<TextView>(R.id.tv_sure).text = "下一步"
                    }
                    adapter?.notifyItemChanged(1)
                }
            }
        }


    }

    /**
     * The reload after a capture goes through the same storage permission gate as initViews.
     */
    private fun onDelayedScan() {
        checkStoragePermission("isFirstStorage") {
            loadGalleryImages(this)
        }
    }

}
