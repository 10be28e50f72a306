/*
 * Shows an enhanced image next to its original and lets the user save whichever one is on screen.
 * initViews reads both paths from the launching intent and shows the enhanced one. Two tab buttons
 * swap the image and their backgrounds and set type, which saveToGallery reads to pick the path. A
 * save asks for a media scan, puts the path first in the "templates" list in PreferenceStore, then
 * after two seconds hides the save bar and shows the done button; onDestroy cancels that pending
 * step.
 */
package com.bramerel.editor.ui.process

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.dialog.QuitDialog
import app.location.client.core.ClickBinder
import app.location.client.core.PreferenceStore
import app.location.client.core.PermissionSettings
import com.bumptech.glide.Glide
import com.dh.camera.memorizing.R
import com.alsarel.fkkdle.vbfnui.bansme.LoadingActivity
import org.jetbrains.anko.backgroundResource

class ImageEnhanceActivity : LoadingActivity() {

    /**
     * Path from the "savePath" extra; when it is null the enhanced save only shows a toast and
     * records nothing.
     */
    var savePath: String? = null
    /**
     * Path from the "firstImage" extra; the fl_now tab loads it and a save with type 0 records it.
     */
    var firstImage: String? = null
    /**
     * Created with no explicit Looper, so it posts to the thread that builds the activity; its
     * only job here is running finishRunnable.
     */
    private val handler = Handler()
    /**
     * Each tab handler sets this together with the image it loads, so a save records the image the
     * view was last told to show.
     */
    var type = 1;//1 画质增强 0普通
    override fun getLayoutId() = 2131427431

    override fun initViews(savedInstanceState: Bundle?) {
        PermissionSettings.adjustLayout(this, findViewById(R.id.rl))
        savePath = intent.getStringExtra("savePath")
        firstImage = intent.getStringExtra("firstImage")
        // the enhanced tab starts out selected
        findViewById<View>(R.id.fl_now).backgroundResource = 2131034363
        findViewById<View>(R.id.fl_txzq).backgroundResource = 2131165452
        // Loads the enhanced image first, matching type's starting value of 1.
        Glide.with(this).load(savePath).into(findViewById<ImageView>(R.id.iv_image_enhance_activity))
    }

    override fun initData() {

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog is built on the first click and reused, while the callback is set
                // again on every click, each time to the same finish action.
                if(quitDialog == null){
                    quitDialog = QuitDialog(this@ImageEnhanceActivity)
                }
                quitDialog!!.callback = object : QuitDialog.Callback{
                    override fun onConfirm() {
                        finish()
                    }

                }
                quitDialog!!.show()
            }
        })

        // onSaveSuccess makes this button visible after a save; it closes the screen without
        // asking through the quit dialog.
        findViewById<TextView>(R.id.tv_complte_image_enhance_activity).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })


        // Switches to the original image: type 0, with the two tab backgrounds swapped relative to
        // initViews.
        ClickBinder.bindClick(findViewById(R.id.fl_now),object : ClickBinder.Callback{
            override fun call() {
                type = 0
                Glide.with(this@ImageEnhanceActivity).load(firstImage).into(findViewById<ImageView>(R.id.iv_image_enhance_activity))

                findViewById<View>(R.id.fl_now).backgroundResource = 2131165452
                findViewById<View>(R.id.fl_txzq).backgroundResource = 2131034363

            }
        })

        // Returns to the state initViews sets up: type 1, the enhanced tab highlighted and
        // savePath loaded.
        ClickBinder.bindClick(findViewById(R.id.fl_txzq),object : ClickBinder.Callback{
            @SuppressLint("CheckResult")
            override fun call() {
                type = 1
                findViewById<View>(R.id.fl_now).backgroundResource = 2131034363
                findViewById<View>(R.id.fl_txzq).backgroundResource = 2131165452

                Glide.with(this@ImageEnhanceActivity).load(savePath).into(findViewById<ImageView>(R.id.iv_image_enhance_activity))

            }
        })


        ClickBinder.bindClick(findViewById(R.id.tv_save),object : ClickBinder.Callback {
            override fun call() {
                saveToGallery()
            }
        })

    }
    /**
     * Stays null until the first close click and is then kept for later clicks.
     */
    private var quitDialog : QuitDialog?= null

    /**
     * Saves whichever image is shown: type 0 scans and records the original image (firstImage),
     * otherwise the enhanced one (savePath).
     */
    private fun saveToGallery(){
        // The original is only broadcast for scanning; unlike the enhanced branch, it gets no
        // MediaStore insert.
        if (type == 0){
            showLoading(2131689602)
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + firstImage)));
            var listImages: MutableList<String> = ArrayList<String>()
            listImages = PreferenceStore.getInstance().getDataList<String>("templates")
            // The newest path goes to index 0, so a stored [b, a] becomes [new, b, a]; nothing
            // removes duplicates, so saving the same image twice lists it twice.
            if (listImages.size > 0){
                // Throws if firstImage is null, since this branch does no null check.
                listImages.add(0,firstImage!!)
            } else {
                listImages = ArrayList()
                listImages.add(firstImage!!)
            }
            PreferenceStore.getInstance().setDataList("templates",listImages)
            // Removing before posting leaves only one pending run, so repeated save clicks within
            // two seconds restart the delay and onSaveSuccess runs once.
            handler.removeCallbacks(finishRunnable)
            handler.postDelayed(finishRunnable, 2000)
        } else {
            // A null path skips the loading indicator and only shows a toast, leaving the save bar
            // in place.
            if ( savePath != null) {
                showLoading(2131689602)
                try {
                    val values = ContentValues()
                    // Registers the file that already exists at this path by its DATA column;
                    // nothing writes image bytes here.
                    values.put(MediaStore.Images.Media.DATA, savePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    // The !! throws inside the try when insert returns null; the catch then shows
                    // the failure and the path is not recorded.
                    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + savePath)
                        )
                    );
                } catch (e: Exception) {
                    e.printStackTrace()
                    dismissLoading()
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                    return
                }
                // Reached only after the insert and the broadcast both succeeded; the returned uri
                // is not used beyond this point.
                var listImages: MutableList<String> = ArrayList<String>()
                listImages = PreferenceStore.getInstance().getDataList<String>("templates")

                if (listImages.size > 0){
                    listImages.add(0,savePath!!)
                } else {
                    listImages = ArrayList()
                    listImages.add(savePath!!)
                }
                PreferenceStore.getInstance().setDataList("templates",listImages)
                handler.removeCallbacks(finishRunnable)
                handler.postDelayed(finishRunnable, 2000)
            } else {
                Toast.makeText(this, "合成失败，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * One shared instance, so the removeCallbacks calls can find and cancel the exact pending
     * post.
     */
    private val finishRunnable = Runnable { onSaveSuccess() }

    /**
     * 保存结束
     */
    private fun onSaveSuccess() {
        // Runs on the handler's thread two seconds after the last save click, and swaps the save
        // bar for the done button.
        dismissLoading()
        findViewById<TextView>(R.id.tv_complte_image_enhance_activity).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_save).visibility = View.GONE
        Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Drops any pending finishRunnable so onSaveSuccess cannot touch the views of a destroyed
        // activity.
        handler.removeCallbacks(finishRunnable)
        super.onDestroy()
    }

}
