/*
 * Permission helpers for Android, plus a text watermark routine and a cached key lookup. Checks go
 * through isPermissionGranted and hasPermissions, which count every permission as granted below
 * API 23. The request flows first show an explanation PermissionDialog, then the system prompt
 * through PermissionDialogBuilder, and on denial a PermissionTipDialog that sends the user to a
 * settings screen. Storage depends on API level: below 30 it uses the runtime read/write pair, and
 * from 30 on the all-files-access screen, launched with request code 1001. PreferenceStore holds
 * the shared state: the cached key, and boolean flags under caller-supplied keys that are set true
 * on confirm and false on cancel.
 */
package app.permission.core.core

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.dialog.PermissionDialog
import app.dialog.PermissionTipDialog
import app.request.core.PermissionDialogBuilder
import app.util.core.core.CaptureHelper
import app.util.core.core.DensityUtil
import app.location.client.core.PreferenceStore
import com.core.app.holder.AppContextHolder
import com.dh.camera.memorizing.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro

/**
 * The legacy read/write pair, which checkStoragePermission checks and requests only below API 30.
 */
val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * Before API 23 permissions are granted at install, so any older device counts as granted. The
 * check uses the application context from AppContextHolder, so it needs no activity.
 */
fun isPermissionGranted(permission: String): Boolean =
    (Build.VERSION.SDK_INT < 23) || (ContextCompat.checkSelfPermission(AppContextHolder.get(), permission) == PackageManager.PERMISSION_GRANTED)

/**
 * Passes the key cached in PreferenceStore to cb if there is one. Otherwise it asks KeyInfro,
 * caches a non-empty answer under the same name and passes it on. A null or empty answer is
 * neither cached nor passed on, so cb may never run.
 */
fun fetchCallShowKey(cb: ((String) -> Unit)?) {
    val storedKey = PreferenceStore.getString("callshow_key")
    if (storedKey.isNullOrEmpty()) {
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_APP_SECRET", object : AccountCallBack() {
            override fun callshowInfro(key: String?) {
                if (!key.isNullOrEmpty()) {
                    PreferenceStore.put("callshow_key", key)
                    cb?.invoke(key)
                }
            }
        })
    } else cb?.invoke(storedKey)
}

/**
 * Stops at the first permission that is not granted. With no arguments the loop never runs and the
 * result is true.
 */
fun hasPermissions(vararg permissions: String): Boolean {
    for (p in permissions) {
        if (!isPermissionGranted(p)) return false
    }
    return true
}

/**
 * On confirm, sends the user to the screen that can grant broad file access. Cancelling stores
 * false under key in PreferenceStore.
 */
fun FragmentActivity.requestAllFilesAccess(key: String) {
    val tipDialog = PermissionTipDialog(this, 2)
    tipDialog.listener = object : PermissionTipDialog.Callback {
        override fun onConfirm() {
            // Below API 30 there is no all-files-access screen, so the app's own settings page
            // opens instead.
            if (android.os.Build.VERSION.SDK_INT < 30) {
                CaptureHelper.openAppSettings(this@requestAllFilesAccess)

            } else {
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                // checkStoragePermission uses the same code 1001, so the activity receives both
                // results under one request code.
                this@requestAllFilesAccess.startActivityForResult(intent, 1001)
            }
        }

        override fun cancel() {
            PreferenceStore.put(key, false)
        }
    }
    tipDialog.show()
    tipDialog.updateTipText(2)
}

/**
 * Returns a copy of bitmap with text tiled across it in staggered rows, drawn on a canvas rotated
 * by -30 degrees.
 */
fun addWatermark(
    context: Context,
    bitmap: Bitmap,
    text: String
): Bitmap {
    val width = bitmap.width
    val height = bitmap.height
    // The bitmap's config can be null, and then the copy falls back to ARGB_8888.
    val config = bitmap.config ?: Bitmap.Config.ARGB_8888
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // watermark text color resource
        color = context.resources.getColor(R.color.watermark_text)
        textSize = DensityUtil.sp(14f).toFloat()
        isAntiAlias = true
    }
    // The copy is mutable so that the Canvas can draw on it; the source bitmap is left as it is.
    val newBitmap = bitmap.copy(config, true)
    var testStartPosY = 0
    val canvas = Canvas(newBitmap)
    canvas.save()
    // The rotation turns about the origin, which is why each row starts at x = -width rather than
    // at 0.
    canvas.rotate(-30f)
    val textWidth = textPaint.measureText(text)
    // An empty text has no width to step by: it adds no watermark.
    if (textWidth == 0f) return newBitmap
    // Rows are spaced itemHeight + 80 px apart, starting one itemHeight down. For an 800x1000
    // bitmap itemHeight is 100, so rows fall at y = 100, 280, 460, 640, 820 and 1000. The last row
    // is still drawn because the test is <=.
    val itemHeight = height / 10

    var index = 0

    // Portrait images run rows down to height. Otherwise the bound is width, so the two branches
    // differ only in that limit.
    if (height > width) {
        testStartPosY += itemHeight
        while (testStartPosY <= height) {
            // With textWidth 100 and width 800, an unshifted row draws at x = -800, -600 … 600,
            // which is eight tiles. A shifted row starts at -700.
            var testStartPosX = -width.toFloat()
            // index is read before it is incremented, so the first row has no offset and every
            // second row moves right by one textWidth, staggering the tiles. Both 0f and 0f * 2
            // are zero.
            val offsetX = if ((index++ % 2) != 0) textWidth else 0f * 2
            testStartPosX += offsetX
            //纵坐标为y的文字
            //一直不断的从-x坐标打印水印文字
            while (testStartPosX < width) {
                //以一定的间隔画出水印文字
                //从testStartPosX, testStartPosY这个坐标开始画第一个水印文字，画下一个文字时，X坐标需要增加文字宽度和间隔的宽度
                canvas.drawText(text, testStartPosX, testStartPosY.toFloat(), textPaint)
                //通过X坐标来控制文字与文字之间的间隔
                testStartPosX += 2 * textWidth
            }
            //累加一次Y坐标，即移动一行的距离
            testStartPosY += itemHeight + 80
        }
    } else {
        testStartPosY += itemHeight
        while (testStartPosY <= width) {
            var testStartPosX = -width.toFloat()
            val offsetX = if ((index++ % 2) != 0) textWidth else 0f * 2
            testStartPosX += offsetX
            //纵坐标为y的文字
            //一直不断的从-x坐标打印水印文字
            while (testStartPosX < width) {
                //以一定的间隔画出水印文字
                //从testStartPosX, testStartPosY这个坐标开始画第一个水印文字，画下一个文字时，X坐标需要增加文字宽度和间隔的宽度
                canvas.drawText(text, testStartPosX, testStartPosY.toFloat(), textPaint)
                //通过X坐标来控制文字与文字之间的间隔
                testStartPosX += 2 * textWidth
            }
            //累加一次Y坐标，即移动一行的距离
            testStartPosY += itemHeight + 80
        }
    }
    //原始的bitmap目前已经没有用了，我们直接让原始的bitmap资源释放回收
    bitmap.recycle()
    canvas.restore()

    return newBitmap
}

/**
 * Runs callback at once when every permission is already held. Otherwise the explanation dialog
 * comes first, and the system prompt only after the user confirms. A denial offers a jump to this
 * app's details page, and callback does not run on that path.
 */
fun FragmentActivity.requestPermissionsWithCheck(@DrawableRes iconId: Int, permissions: Array<out String>, callback: (() -> Unit)?) {
    if (hasPermissions(*permissions)) {
        callback?.invoke()
        return
    }
    val dialog = PermissionDialog(this)
    dialog.callback = object : PermissionDialog.Callback {
        // Silences the lint warning about an unused return value in the builder chain.
        @SuppressLint("CheckResult")
        override fun onConfirm() {
            PermissionDialogBuilder(this@requestPermissionsWithCheck)
                .permissions(*permissions)
                .onResult { result ->
                    if (result.granted) {
                        callback?.invoke()
                    } else {
                        val tipDialog = PermissionTipDialog(this@requestPermissionsWithCheck, 2)
                        tipDialog.listener = object : PermissionTipDialog.Callback {
                            override fun onConfirm() {
                                val intent = Intent(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                ).apply {
                                    // The package URI selects this app's page on the details
                                    // screen.
                                    data = Uri.fromParts("package", this@requestPermissionsWithCheck.packageName, null)
                                }
                                this@requestPermissionsWithCheck.startActivity(intent)
                            }

                            // Cancelling leaves the permission denied and runs nothing.
                            override fun cancel() {
                            }
                        }
                        tipDialog.show()
                    }
                }
        }
    }
    dialog.show()
    dialog.showPermissionTip(iconId)
}

/**
 * Invokes callback at once on the calling thread, without waiting on any lifecycle state.
 */
fun Activity.runWhenActivityCreated(callback: (() -> Unit)?) {
    callback?.invoke()
}

/**
 * Like runWhenActivityCreated, it invokes callback at once.
 */
fun Activity.runWhenActivityReady(callback: (() -> Unit)?) {
    callback?.invoke()
}

/**
 * The listener is attached to this view, so the View it receives is this T and the unchecked cast
 * holds.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.setOnClickBlock(block: (T) -> Unit) {
    setOnClickListener { block(it as T) }
}

fun Activity.requireActivityView(
    view: ViewGroup,
    @DrawableRes iconId: Int,
    callback: (() -> Unit)? = null
) {
}

/**
 * Invokes callback at once, as the other runWhen helpers do.
 */
fun Activity.runWhenActivityAttached(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.requireViewGroup(viewGroup: ViewGroup, @DrawableRes textIndex: Int = 0) {
}

/**
 * Runs callback when storage access is already present for the API level. If it is not, the first
 * call for a keyStr shows the explanation dialog, leading to the system prompt or the settings
 * screen. Later calls go straight to the tip dialog of requestAllFilesAccess.
 */
fun FragmentActivity.checkStoragePermission(
    keyStr: String,
    @DrawableRes iconId: Int = 0,
    callback: (() -> Unit)? = null
) {

    if (android.os.Build.VERSION.SDK_INT < 30) {
        if (CaptureHelper.allGranted(storagePermissions, this)) {
            callback?.invoke()
            return
        }
    } else {
        // isExternalStorageManager exists only from API 30, which this branch guarantees.
        if (Environment.isExternalStorageManager()) {
            callback?.invoke()
            return
        }
    }
    if (!PreferenceStore.hasShown(keyStr)) {
        val dialog = PermissionDialog(this)
        dialog.callback = object : PermissionDialog.Callback {
            @SuppressLint("CheckResult")
            override fun onConfirm() {
                // Marking keyStr before the request means a later call skips this dialog even if
                // the prompt is denied.
                PreferenceStore.put(keyStr, true)
                val callback1 = callback
                if (android.os.Build.VERSION.SDK_INT < 30) {
                    PermissionDialogBuilder(this@checkStoragePermission)
                        .permissions(*storagePermissions)
                        .onResult { result ->
                            if (result.granted) {
                                callback1?.invoke()
                            } else {
                                // A denial below API 30 falls back to the tip dialog, which opens
                                // the app settings page on those versions.
                                this@checkStoragePermission.requestAllFilesAccess(keyStr)
                            }
                        }
                } else {
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    // From API 30 the result comes back through onActivityResult with code 1001,
                    // and callback is not run here.
                    this@checkStoragePermission.startActivityForResult(intent, 1001)
                }
            }
        }
        dialog.show()
        dialog.showPermissionTip(iconId)
    } else {
        if (android.os.Build.VERSION.SDK_INT < 30) {
            if (CaptureHelper.allGranted(storagePermissions, this)) {
                callback?.invoke()
                return
            }
        } else {
            if (Environment.isExternalStorageManager()) {
                callback?.invoke()
                return
            }
        }
        // The explanation was already shown, so only the tip dialog is offered.
        requestAllFilesAccess(keyStr)
    }
}
