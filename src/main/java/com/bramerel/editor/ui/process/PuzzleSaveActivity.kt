/*
 * Lets the user preview a list of picture paths, merge them into one image and save it to the
 * device gallery. initViews reads the paths from the launching intent, and initData shows them in
 * a vertical list. The save button shows a loading state and runs buildPuzzle inside an RxTask,
 * whose handlers close the loading state and either finish with RESULT_OK or show an error toast.
 * The composed bitmap is saved through MediaStore on Android 10 and later, and straight into a
 * DCIM subfolder on older versions.
 */
package com.bramerel.editor.ui.process

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import com.mivozo.fske.vbnrs.UrlAdapter

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

import common.library.base.util.RxTask
import common.library.base.util.MediaScanner
import app.location.client.core.PermissionSettings
import common.library.base.util.puzzle.PermissionDialogBuilder
import app.location.client.core.ClickBinder
import app.location.client.core.ToastUtil
import common.library.base.util.puzzle.Callback

class PuzzleSaveActivity : LoadingActivity() {

    /**
     * Stays null when the intent has no "imageUriList" extra. The preview list then gets null, and
     * the merge gets an empty list.
     */
    private var imageUriList: ArrayList<String>? = null
    private val adapter = UrlAdapter()

    override fun getLayoutId(): Int = R.layout.res_wgln_puzzle_save

    override fun initViews(savedInstanceState: Bundle?) {
        // initData and buildPuzzle both read this field, so it must be set before either of them
        // runs.
        imageUriList = intent?.getStringArrayListExtra("imageUriList")

        PermissionSettings.adjustLayout(this, findViewById<LinearLayout>(R.id.puzzle_rl))
        PermissionSettings.setStatusBarDark(this)
        ClickBinder.bindClick(findViewById<ImageView>(R.id.puzzle_close)) {
            finish()
        }
        ClickBinder.bindClick(findViewById<TextView>(R.id.puzzle_save)) {
            composeAndSave()
        }
    }

    private fun composeAndSave() {
        showLoading(R.string.app_saving)
        // Exceptions thrown inside buildPuzzle, including those from the save helpers, are what
        // the handlers below respond to.
        val task = RxTask.rxScope {
            buildPuzzle()
        }
        task.then {
            dismissLoading()
            ToastUtil.showToast("图片保存成功")
            // RESULT_OK is returned only when the task completes without an error.
            setResult(Activity.RESULT_OK)
            finish()
        }
        task.error {
            dismissLoading()
        }
        // Failures raised while composing or saving are reported to the user as an oversized image, and they
        // are asked to pick different images.
        task.catch {
            dismissLoading()
            ToastUtil.showToast("图片过大，请重新选择图片")
        }
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.puzzle_recycler).layoutManager =
            LinearLayoutManager(this)
        // With the animator removed, rows are redrawn at once when the list changes instead of
        // being animated.
        findViewById<RecyclerView>(R.id.puzzle_recycler).itemAnimator = null
        findViewById<RecyclerView>(R.id.puzzle_recycler).adapter = adapter

        adapter.setList(imageUriList)
    }

    /**
     * 合并照片
     */
    private fun buildPuzzle() {
        val uriList: ArrayList<Uri> = arrayListOf()
        imageUriList?.forEach {
            uriList.add(Uri.fromFile(File(it)))
        }
        Callback.compose(this, uriList,
            object : PermissionDialogBuilder() {
                override fun onResult(bitmap: Bitmap?) {
                    super.onResult(bitmap)
                    // A null bitmap means nothing was composed; the failure goes to the task's
                    // catch handler like a failed save.
                    bitmap ?: throw IOException("no picture composed")
                    // 保存到相册
                    try {
                        // The app's visible label names the DCIM subfolder on both save paths. If
                        // the package lookup fails, the exception is only printed and neither save
                        // method runs.
                        val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                        val name = packageManager.getApplicationLabel(applicationInfo) as String
                        // RELATIVE_PATH, used by saveToMediaStore, exists only from Android 10
                        // (Q). Older versions write the file directly instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            saveToMediaStore(this@PuzzleSaveActivity, name, bitmap)
                        } else {
                            saveToDcimFolder(name, bitmap)
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun saveToDcimFolder(name: String, bitmap: Bitmap) {
        // For an app labelled "Foo", this gives the public DCIM directory followed by "/Foo".
        val dcim =
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}${File.separator}$name"
        val appDir = File(dcim)
        // The save only goes ahead if the folder already exists as a directory or can be created;
        // otherwise it fails without writing anything.
        if (!(appDir.exists() && appDir.isDirectory || appDir.mkdirs())) {
            throw IOException("cannot create $appDir")
        }
        try {
            // createTempFile adds a unique random part to the name, such as IMG_123.png, so
            // earlier saves are never overwritten. For PNG, the quality value of 100 is ignored
            // because the format is lossless.
            val file = File.createTempFile("IMG_", ".png", appDir)
            FileOutputStream(file).use { fos ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw IOException("image not written")
                fos.flush()
            }
            MediaScanner.scan(applicationContext, file)
        } catch (e: IOException) {
            // The task's catch handler tells the user the save failed.
            throw e
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveToMediaStore(context: Activity, name: String, bitmap: Bitmap) {
        // 设置文件名称
        val fileName = "IMG_${System.currentTimeMillis()}.jpg"
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName) // 文件名称
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") // 文件格式
        // 设置文件路径
        contentValues.put(
            MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_DCIM + "/" + name}"
        )
        val contentResolver = context.contentResolver
        // If external storage is not mounted, the row is inserted into the internal media
        // collection instead.
        val collection = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }
        // A null uri means the row could not be created, so the save fails before any bitmap is
        // encoded.
        val uri = contentResolver.insert(collection, contentValues) ?: throw IOException("no media row")
        try {
            // openOutputStream can return null, which is why the stream is declared nullable and
            // flushed with a safe call.
            val os: OutputStream? = contentResolver.openOutputStream(uri)
            os.use {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)) throw IOException("image not written")
                it?.flush()
            }
        } catch (e: IOException) {
            // The empty row is removed and the task's catch handler tells the user the save failed.
            contentResolver.delete(uri, null, null)
            throw e
        }
    }
}
