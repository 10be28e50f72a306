package com.bramerel.editor.ui.process

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alsarel.fkkdle.vbfnui.cameof.ApplyPreviewSizeAction
import com.alsarel.fkkdle.vbfnui.cameof.DismissOverlayAction
import com.alsarel.fkkdle.vbfnui.cameof.HomeCameraToggleAction
import com.alsarel.fkkdle.vbfnui.cameof.OpenAboutAction
import com.alsarel.fkkdle.vbfnui.cameof.OpenCameraAction
import com.alsarel.fkkdle.vbfnui.cameof.OpenPictureChooserAction
import com.alsarel.fkkdle.vbfnui.cameof.SaveAndCloseAction
import app.dialog.JigsawSelector
import com.alsarel.fkkdle.vbfnui.coprds.CropActivity
import com.app.photo.ui.feature.picture.FunctionalDisplayActivity
import app.location.client.core.LocationHelper
import app.location.client.core.PreferenceStore
import app.location.client.core.ToastUtil
import app.sticker.LocationItem
import com.app.camera.ui.home.BindPreviewCallback
import com.common.data.bean.LocationInfo
import com.mivozo.fske.vbnrs.LocationCardAdapter
import com.syderia.picker.dialog.WatermarkDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.app.camera.ui.home.ContinuousModeCallback
import com.app.camera.ui.home.DragTouchListener
import com.app.camera.ui.home.RebindCameraCallback
import com.app.camera.ui.home.runBurstSteps
import com.dh.camera.memorizing.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

/**
 * The camera tab: live preview with ratio, burst, watermark and jigsaw modes. Each control runs one
 * of the camera actions (com.app.camera.ui.home, cameof, this package).
 */
class HomeCameraFragment : Fragment() {

    /** Margins of the watermark card inside the preview, reported by [DragTouchListener]. */
    class MarkPosition {
        /**
         * Pixel offsets from the preview's top-left; shoot() moves the canvas by them before
         * drawing the card.
         */
        private var left = 0
        private var top = 0
        fun setLeft(value: Int) { left = value }
        fun setTop(value: Int) { top = value }
        fun getLeft(): Int = left
        fun getTop(): Int = top
    }

    /**
     * Cache of findViewById results, cleared in onDestroyView so a new view never gets views of
     * the old one.
     */
    private val views: MutableMap<Int, View> = mutableMapOf()

    /**
     * 1 means single shots; above 1, takePicture runs a burst of that many steps.
     */
    private var burstCount = 1
    private var jigsawMode = false
    /**
     * While a jigsaw is being filled, the 1-based cell to fill next; 0 otherwise, which
     * refreshCamera reads as "show the full preview".
     */
    private var pendingState = 0
    /**
     * 1-based index into JIGSAW_LAYOUTS and JIGSAW_CELLS; it must stay within 1..6, or those
     * lookups throw.
     */
    private var jigsawOption = 1
    /**
     * null until an action sets it; getPreviewSize then falls back to 4:3.
     */
    private var previewSize: Size? = null
    private var photoUri: Uri? = null
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var controller: LifecycleCameraController? = null
    private var burstJob: Job? = null
    /**
     * Cancelled in onDestroy, which also stops any burst or save launched in it.
     */
    private val scope = MainScope()
    private val markPosition = MarkPosition()
    /**
     * Drag bounds shared with DragTouchListener by reference; refreshLayout writes the preview
     * size into them.
     */
    private val maxWidth = Ref.IntRef()
    private val maxHeight = Ref.IntRef()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_home_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Runs after initView so the box and overlay are found in the new layout.
        refreshLayout()
    }

    override fun onResume() {
        super.onResume()
        // Only while this tab is shown and no camera is open, so coming back to the app never
        // binds twice.
        if (!isHidden && controller == null) OpenCameraAction(this)()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // A hidden tab releases the camera but keeps the controller for the reload.
            controller?.unbind()
        } else if (hasCameraPermission()) {
            // Without the camera permission nothing is asked when the tab comes back.
            ReloadAction(this)()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The burst stops before the views go, since every step reads the preview view.
        burstJob?.cancel()
        controller?.unbind()
        controller = null
        // The cached views belong to the destroyed layout; the next view fills the cache again.
        views.clear()
    }

    private fun initView() {
        click(R.id.home_camera_take) { takePicture() }
        click(R.id.home_camera_image_continuous) { ContinuousModeCallback(this)() }
        click(R.id.home_camera_image_proportion) { ApplyPreviewSizeAction(this)() }
        click(R.id.home_camera_switch) { HomeCameraToggleAction(this)() }
        click(R.id.home_camera_image_jigsaw) { ModeRefreshAction(this)() }
        click(R.id.home_camera_jigsaw_return) { ModeRefreshAction(this)() }
        click(R.id.home_camera_preview_full) { DismissOverlayAction(this)() }
        click(R.id.home_camera_image_palaces) { showJigsawSelector() }
        click(R.id.ll_shuiyin) { showWatermarkDialog() }
        click(R.id.ll_weizhi) { locate() }
        click(R.id.home_camera_about) { OpenAboutAction(this)() }
        click(R.id.home_camera_album) { OpenPictureChooserAction(this)() }
        click(R.id.home_camera_image_Cropping) { openWithLastPhoto(CropActivity::class.java, "crop_type", 1) }
        click(R.id.home_camera_image_special_effects) {
            if (lastPhotoPath == null) {
                // No picture yet: the effects showcase (its first feature) leads to the album.
                startActivity(Intent(requireActivity(), FunctionalDisplayActivity::class.java).putExtra("type", 1))
            } else {
                openWithLastPhoto(ImageProcessActivity::class.java, "type", 2)
            }
        }
        // A tap on the preview reopens the camera after closeCamera cleared the controller.
        click(R.id.home_camera_previewView) { if (controller == null) OpenCameraAction(this)() }
        findCachedViewById(R.id.home_camera_mark)
            ?.setOnTouchListener(DragTouchListener(maxWidth, maxHeight, this))
    }

    private fun click(id: Int, action: () -> Unit) {
        findCachedViewById(id)?.setOnClickListener { action() }
    }

    fun findCachedViewById(id: Int): View? {
        views[id]?.let { return it }
        // null before onCreateView and after onDestroyView; misses are not cached.
        val found = view?.findViewById<View>(id) ?: return null
        views[id] = found
        return found
    }

    // ---- state read and written by the actions ----

    fun setBurstCount(value: Int) { burstCount = value }
    fun isJigsawMode(): Boolean = jigsawMode
    fun setJigsawMode(value: Boolean) { jigsawMode = value }
    fun getPendingState(): Int = pendingState
    fun setPendingState(value: Int) { pendingState = value }
    fun getPhotoUri(): Uri? = photoUri

    /**
     * Height over width, as getPreviewSize uses it.
     */
    fun getRatio4to3(): Float = 4f / 3f
    fun getRatio16to9(): Float = 16f / 9f

    /** The preview width: the screen width. */
    fun getPreviewWidth(): Int = resources.displayMetrics.widthPixels

    /** The full height the preview can take: the tab's own height once laid out. */
    fun getMaxPreviewHeight(): Int =
        view?.height?.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels

    /**
     * Default 4:3 height: a width of 1080 px gives a 1080 x 1440 preview.
     */
    fun getPreviewSize(): Size =
        previewSize ?: Size(getPreviewWidth(), (getRatio4to3() * getPreviewWidth()).toInt())

    fun setPreviewSize(size: Size) { previewSize = size }

    /** The jigsaw grid shown over the preview, or null outside jigsaw mode. */
    fun getOverlayView(): View? {
        val container = findCachedViewById(R.id.home_camera_overlay) as FrameLayout? ?: return null
        return if (container.childCount > 0) container.getChildAt(0) else null
    }

    // ---- camera ----

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED

    fun bindPreview() {
        // An existing controller is reused; a new one is stored so closeCamera and rebindCamera
        // can reach it.
        val camera = controller ?: LifecycleCameraController(requireContext()).also { controller = it }
        camera.cameraSelector = cameraSelector
        // Bound to the view's lifecycle, not the fragment's, so the camera stops when the view is
        // destroyed.
        camera.bindToLifecycle(viewLifecycleOwner)
        (findCachedViewById(R.id.home_camera_previewView) as PreviewView).controller = camera
    }

    /** Asks for the camera when needed, then binds the preview. */
    fun openCamera() {
        if (hasCameraPermission()) {
            BindPreviewCallback(this)()
        } else {
            // The answer arrives in onRequestPermissionsResult under REQUEST_CAMERA.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any granted entry counts, so fine or coarse location alone is enough.
        val granted = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
        if (requestCode == REQUEST_CAMERA && granted) {
            BindPreviewCallback(this)()
        } else if (requestCode == REQUEST_LOCATION && granted) {
            locate()
        }
    }

    fun toggleCamera() {
        // Compared by identity: from the back camera it goes to the front, from any other selector
        // back.
        cameraSelector = if (cameraSelector === CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // Without the permission only the choice changes; the next open uses it.
        if (hasCameraPermission()) RebindCameraCallback(this)()
    }

    /** Stops the camera; the last photo stays on screen until it is tapped. */
    fun closeCamera() {
        controller?.unbind()
        // Cleared so onResume and a tap on the preview open the camera again.
        controller = null
        (findCachedViewById(R.id.home_camera_previewView) as PreviewView?)?.controller = null
    }

    /** Shows the photo just saved (or fills the jigsaw cell) through LoadModeImageAction. */
    fun refreshCamera() {
        LoadModeImageAction(this)()
        // The full preview shows only outside a jigsaw being filled (pendingState 0).
        if (pendingState == 0) findCachedViewById(R.id.home_camera_preview_full)?.visibility = View.VISIBLE
    }

    /** Hides the photo shown after a save and starts the camera again. */
    fun dismissOverlay() {
        findCachedViewById(R.id.home_camera_preview_full)?.visibility = View.GONE
        // A jigsaw restarts from its first cell.
        if (jigsawMode) {
            resetJigsaw()
        }
        OpenCameraAction(this)()
    }

    // ---- layout ----

    /** Applies the preview size and the mode: drag bounds, jigsaw grid. */
    fun refreshLayout() {
        val size = getPreviewSize()
        val box = findCachedViewById(R.id.home_camera_preview_box) ?: return
        // The box takes the exact preview size; the same size then bounds the watermark drag.
        box.layoutParams = box.layoutParams.apply {
            width = size.width
            height = size.height
        }
        maxWidth.element = size.width
        maxHeight.element = size.height
        val container = findCachedViewById(R.id.home_camera_overlay) as FrameLayout
        if (jigsawMode) {
            // Inflated only when the overlay is empty, so a grid being filled keeps its cells.
            if (container.childCount == 0) inflateJigsaw(container)
        } else {
            // Leaving jigsaw mode drops the grid.
            container.removeAllViews()
        }
    }

    private fun inflateJigsaw(container: FrameLayout) {
        container.removeAllViews()
        // Example: option 3 inflates jigsaw_overlay_3, which has 3 cells.
        layoutInflater.inflate(JIGSAW_LAYOUTS[jigsawOption - 1], container, true)
    }

    private fun resetJigsaw() {
        // Filling restarts at cell 1.
        pendingState = 1
        inflateJigsaw(findCachedViewById(R.id.home_camera_overlay) as FrameLayout)
    }

    /** Picks one of the six jigsaw layouts and starts filling it from its first cell. */
    fun selectJigsaw(option: Int) {
        jigsawOption = option
        resetJigsaw()
    }

    /** Number of cells of the current jigsaw layout. */
    private fun jigsawCells(): Int = JIGSAW_CELLS[jigsawOption - 1]

    /** Shows the image at [uri] as the background of [target]. */
    fun displayImage(uri: Uri?, target: View) {
        // A null uri, an unreadable stream or an undecodable image leaves the target unchanged;
        // the image is decoded at full size.
        uri ?: return
        val bitmap = requireContext().contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it)
        } ?: return
        target.background = BitmapDrawable(resources, bitmap)
    }

    // ---- photo screens ----

    /** Opens [screen] on the last picture saved from this tab ("imageUri" = its file path). */
    private fun openWithLastPhoto(screen: Class<*>, key: String, value: Int) {
        // null until a picture has been shot, so the toast asks for one first.
        val path = lastPhotoPath
        if (path == null) {
            ToastUtil.show("请先拍一张照片")
            return
        }
        val intent = Intent(requireActivity(), screen)
        intent.putExtra("imageUri", path)
        intent.putExtra(key, value)
        startActivity(intent)
    }

    /** Path of the private copy once a picture is saved to the album (mid-jigsaw it holds the last cell). */
    private var lastPhotoPath: String? = null

    // ---- jigsaw layout picker ----

    private fun showJigsawSelector() {
        val anchor = findCachedViewById(R.id.home_camera_image_palaces) ?: return
        val selector = JigsawSelector(requireContext())
        selector.setListener(object : JigsawSelector.Callback {
            override fun onOptionSelected(option: Int) = selectJigsaw(option)
        })
        // The current layout is marked in the picker before it opens.
        selector.selectOption(jigsawOption)
        selector.showBelow(anchor)
    }

    // ---- watermark and location ----

    /** Type of the watermark card shown over the preview, 0 for none. */
    private var markType = 0
    /**
     * Title of the chosen card, passed to LocationItem when the card is drawn.
     */
    private var markTitle = ""

    /**
     * Minute precision, formatted anew for each card.
     */
    private fun nowText(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())

    private fun showWatermarkDialog() {
        val dialog = WatermarkDialog(requireContext())
        // Every item shows the current time, and the current type is marked as selected.
        dialog.items.forEach {
            it.locationTime = nowText()
            it.isSelected = it.type == markType
        }
        dialog.bindListener(object : WatermarkDialog.Listener {
            override fun onClear() {
                markType = 0
                clearMark()
            }

            override fun onItemSelected(item: LocationItem) {
                markType = item.type
                markTitle = item.title
                showMark()
                // The place is fetched right away only when already permitted; no permission is
                // asked here.
                if (hasLocationPermission()) locate()
            }
        })
        dialog.show()
    }

    /** Draws the chosen card, with the current time and place, into home_camera_mark. */
    private fun showMark() {
        val mark = findCachedViewById(R.id.home_camera_mark) as FrameLayout? ?: return
        // The old card is removed first, so type 0 leaves the mark empty.
        mark.removeAllViews()
        if (markType == 0) return
        val card = LocationItem(markType, false, markTitle)
        card.locationTime = nowText()
        val adapter = LocationCardAdapter(requireContext())
        adapter.setList(listOf(card))
        // Attached as in a list (the cards read BRVAH's context), and created through
        // createViewHolder so the holder carries its view type and binds as its own card.
        RecyclerView(requireContext()).adapter = adapter
        val holder = adapter.createViewHolder(mark, markType)
        // Position 0 is the single card in the list.
        adapter.bindViewHolder(holder, 0)
        // The selection background (match_parent, empty here) would stretch the card to the whole
        // preview height; without it the card is as tall as its lines and drags up and down.
        holder.setGone(R.id.iv_location_Bg, true)
        mark.addView(holder.itemView)
    }

    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /** Asks for the place (LocationHelper over AMap); the result is stored for the cards. */
    fun locate() {
        if (!hasLocationPermission()) {
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                REQUEST_LOCATION
            )
            return
        }
        LocationHelper.instance.setListener(object : LocationHelper.OnLocationResultListener {
            override fun onLocationResult(data: LocationInfo) {
                // The answer can arrive after the view is gone; nothing is updated then.
                if (view == null) return
                onLocation(data)
            }
        })
    }

    private fun onLocation(data: LocationInfo) {
        // Only state 1 is used; any other state toasts and stores nothing.
        if (data.state != 1) {
            ToastUtil.show("定位失败，请稍后重试")
            return
        }
        // The most specific non-empty name: AOI, then district, then city, which may be empty.
        val place = data.aoiName?.takeIf { it.isNotEmpty() }
            ?: data.district?.takeIf { it.isNotEmpty() }
            ?: data.city.orEmpty()
        PreferenceStore.put("location_city_aoiname", place)
        PreferenceStore.put("location_city_city", data.city.orEmpty())
        // Four decimals with a dot in any device locale: 31.230416 becomes "31.2304".
        PreferenceStore.put("location_city_latitude", String.format(Locale.US, "%.4f", data.latitude))
        PreferenceStore.put("location_city_longitude", String.format(Locale.US, "%.4f", data.longitude))
        (findCachedViewById(R.id.home_camera_location_text) as TextView?)?.text =
            place.ifEmpty { getString(R.string.camera_location) }
        // The card is rebuilt after the place is stored.
        showMark()
    }

    // ---- taking pictures ----

    private fun previewBitmap(): Bitmap? =
        (findCachedViewById(R.id.home_camera_previewView) as PreviewView).bitmap

    fun takePicture() {
        // One capture at a time: taps during a burst or a save are ignored.
        if (burstJob?.isActive == true) return
        if (jigsawMode) {
            takeJigsawCell()
            return
        }
        burstJob = scope.launch {
            if (burstCount > 1) {
                // Burst: burstCount steps, each saving at most one shot.
                runBurstSteps(this@HomeCameraFragment)
            } else if (!shoot()) {
                // No frame, so nothing was saved and nothing is closed.
                return@launch
            }
            // Skipped while no picture has ever been saved from this tab.
            if (lastPhotoPath != null) SaveAndCloseAction(this@HomeCameraFragment).run()
        }
    }

    /** One shot: the preview frame (with the watermark card) saved to the album. */
    private fun shoot(): Boolean {
        // No frame while the camera is not streaming; the caller gets false.
        val frame = previewBitmap() ?: return false
        val mark = findCachedViewById(R.id.home_camera_mark) as FrameLayout
        // The card is drawn into the frame only while one is shown, at the offset the drag
        // reported.
        if (mark.visibility == View.VISIBLE && mark.childCount > 0) {
            val canvas = Canvas(frame)
            canvas.translate(markPosition.getLeft().toFloat(), markPosition.getTop().toFloat())
            mark.draw(canvas)
        }
        // Album entry first, then the private copy that crop and effects open.
        saveToAlbum(frame)
        photoUri = keepCopy(frame)
        lastPhotoPath = photoUri?.path
        return true
    }

    private fun takeJigsawCell() {
        val frame = previewBitmap() ?: return
        // Every cell overwrites the same private copy; LoadModeImageAction puts it into the
        // current cell.
        photoUri = keepCopy(frame)
        LoadModeImageAction(this)()
        // Example with 4 cells: shots at pendingState 1, 2 and 3 move on; the shot at 4 completes
        // the grid.
        if (pendingState < jigsawCells()) {
            pendingState++
            return
        }
        val grid = getOverlayView() ?: return
        // The grid is drawn as laid out, so the saved picture has the overlay's pixel size.
        val out = Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888)
        grid.draw(Canvas(out))
        saveToAlbum(out)
        photoUri = keepCopy(out)
        lastPhotoPath = photoUri?.path
        // The stitched picture shows in the full preview until tapped (dismissOverlay restarts
        // the grid from its first cell).
        pendingState = 0
        burstJob = scope.launch { SaveAndCloseAction(this@HomeCameraFragment).run() }
    }

    /**
     * The app's one private copy of the last picture, beside the album entry: shown on the preview
     * (or in a jigsaw cell) and opened by crop and effects.
     */
    private fun keepCopy(bitmap: Bitmap): Uri {
        // Fixed name: each picture replaces the previous copy.
        val file = File(requireContext().filesDir, "camera_photo.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return Uri.fromFile(file)
    }

    private fun saveToAlbum(bitmap: Bitmap): Uri? {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
        val resolver = requireContext().contentResolver
        // A refused insert returns null and nothing is written.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return uri
    }

    /** Burst step [index]: the preview shows again and one more picture is saved. */
    private fun burstStep(index: Int) {
        // The result is not checked: a step without a frame saves nothing and the burst goes on.
        shoot()
    }

    /** Burst modes carry no watermark: the chosen card is taken off. */
    private fun clearMark() {
        markType = 0
        (findCachedViewById(R.id.home_camera_mark) as FrameLayout?)?.removeAllViews()
    }

    companion object {
        private const val REQUEST_CAMERA = 301
        private const val REQUEST_LOCATION = 302

        /**
         * Read at option - 1; this array and JIGSAW_CELLS must keep the same order and length.
         */
        private val JIGSAW_LAYOUTS = intArrayOf(
            R.layout.jigsaw_overlay_1, R.layout.jigsaw_overlay_2, R.layout.jigsaw_overlay_3,
            R.layout.jigsaw_overlay_4, R.layout.jigsaw_overlay_5, R.layout.jigsaw_overlay_6
        )
        /**
         * Cells per layout in JIGSAW_LAYOUTS order: option 6 has 6 cells.
         */
        private val JIGSAW_CELLS = intArrayOf(2, 2, 3, 3, 4, 6)

        /**
         * Static entry points through which the camera actions reach the fragment's private state.
         */
        @JvmStatic
        fun bindPreview(fragment: HomeCameraFragment) = fragment.bindPreview()

        @JvmStatic
        fun rebindCamera(fragment: HomeCameraFragment) {
            // The current camera is unbound before binding with the new selector.
            fragment.controller?.unbind()
            fragment.bindPreview()
        }

        @JvmStatic
        fun getBurstCount(fragment: HomeCameraFragment): Int = fragment.burstCount

        @JvmStatic
        fun setBurstCount(fragment: HomeCameraFragment, value: Int) { fragment.burstCount = value }

        @JvmStatic
        fun clearMark(fragment: HomeCameraFragment) = fragment.clearMark()

        @JvmStatic
        fun burstStep(fragment: HomeCameraFragment, index: Int) = fragment.burstStep(index)

        @JvmStatic
        fun getMarkPosition(fragment: HomeCameraFragment): MarkPosition = fragment.markPosition
    }
}
