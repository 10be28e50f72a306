/*
 * Tests WallpaperActivity's download and set flows end to end. setUp starts StandInServer, opens
 * the wallpaper tab, taps the first wallpaper to capture the intent and reads that item's url from
 * the adapter. Each test then opens a fresh activity with that intent. The file lives at
 * CancelDialog.getPhotoSavePath(url), and tearDown deletes it so each test starts without it.
 * WallpaperManagerShadow records the bitmap passed to setBitmap.
 */
package com.alsarel.fkkdle.vbfnui.walppde

import android.Manifest
import android.app.AppOpsManager
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.standin.StandInServer
import app.ringtone.PermissionDialog
import app.dialog.PermissionDialog as StorageDialog
import base.download.core.common.CancelDialog
import com.dh.camera.memorizing.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallpaperManagerShadow::class])
class WallpaperActivityTest {

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var intent: Intent
    private lateinit var url: String

    @Before
    fun setUp() {
        StandInServer.start()
        val tab = showTab()
        intent = openFirstWallpaper(tab)
        // Item 0 is the wallpaper the captured intent opens, so its url names the file the
        // activity looks for.
        url = (tab.requireViewById<RecyclerView>(R.id.rcv_wallpaper).adapter as WallpaperAdapter).getItem(0)
    }

    @After
    fun tearDown() {
        File(CancelDialog.getPhotoSavePath(url)).delete()
        StandInServer.stop()
    }

    private fun open() = Robolectric.buildActivity(WallpaperActivity::class.java, intent).setup().get()

    /** All files access (the download gate on API 30+) and the storage permissions the set checks. */
    private fun grantStorage() {
        // Adds external storage, allows the all-files app op for this process's uid and grants
        // both storage permissions.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED
        )
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun downloadFile() {
        // Fetches the wallpaper from the server directly and writes it to the save path, creating
        // parent folders. This lets a test start as if the wallpaper were already downloaded.
        File(CancelDialog.getPhotoSavePath(url)).apply { parentFile!!.mkdirs() }
            .writeBytes(java.net.URL(url).readBytes())
    }

    @Test
    fun download_showsProgress_savesScansAndHidesButton() {
        grantStorage()
        val activity = open()
        val percents = mutableListOf<String>()
        // Records every text the percent label takes, so the progress sequence can be checked
        // afterwards.
        activity.requireViewById<TextView>(R.id.tv_load_percent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { percents.add(s.toString()) }
        })
        val button = activity.requireViewById<View>(R.id.ll_tv_download)
        button.performClick()
        // The button is hidden once the download finishes. waitFor fails after ten seconds if that
        // never happens.
        waitFor { button.visibility == View.GONE }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(File(CancelDialog.getPhotoSavePath(url)).length() > 0)
        assertEquals("100%", percents.last())
        // At least one value other than 100% must end in %, which shows that progress was reported
        // before the end.
        assertTrue("progress in between: $percents", percents.any { it != "100%" && it.endsWith("%") })
        // The saved file is announced to the media scanner by a broadcast.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE })
    }

    @Test
    fun download_storageDialogCancelled_nextTapShowsItAgain() {
        ShadowEnvironment.addExternalDir("sdcard")
        // MODE_ERRORED denies all-files access, so the tap shows the storage dialog instead of
        // downloading.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED
        )
        val button = open().requireViewById<View>(R.id.ll_tv_download)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val first = ShadowDialog.getLatestDialog() as StorageDialog
        // tv_cancle dismisses the dialog. The next tap must build a new dialog rather than reuse
        // the old one or show nothing.
        first.findViewById<View>(R.id.tv_cancle).performClick()
        Thread.sleep(2100) // the button ignores repeat taps for two seconds
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Compared by identity so that the first dialog cannot pass as the second.
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second is StorageDialog && second !== first && second.isShowing)
    }

    @Test
    fun alreadyDownloaded_hidesDownloadButton() {
        downloadFile()
        val activity = open()
        // An existing file at the save path hides the download button when the activity opens.
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.ll_tv_download).visibility)
    }

    @Test
    fun set_withFileAndPermissions_setsWallpaperAndCloses() {
        grantStorage()
        downloadFile()
        val activity = open()
        activity.requireViewById<View>(R.id.tv_set).performClick()
        // waitFor keeps idling until a successful set finishes the activity.
        waitFor { activity.isFinishing }
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        // The shadow kept the bitmap passed to setBitmap, which shows the set reached
        // WallpaperManager.
        assertNotNull(WallpaperManagerShadow.lastBitmap)
    }

    @Test
    fun set_withoutFile_asksToDownloadFirst() {
        grantStorage()
        // Permissions are granted but nothing has been downloaded, so set stops at a toast.
        open().requireViewById<View>(R.id.tv_set).performClick()
        assertEquals("请下载后再来设置哦", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun set_withoutPermissions_showsPermissionDialog() {
        downloadFile()
        open().requireViewById<View>(R.id.tv_set).performClick()
        // This PermissionDialog is the ringtone package's class, not the storage dialog imported
        // above as StorageDialog.
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
    }

    @Test
    fun restoredInANewProcess_keepsItsWallpaper() {
        downloadFile()
        // Resets the static wallpaperPath field, as a fresh process would have it. The download
        // button must still hide, so the activity has to find the file without that static value.
        WallpaperActivity::class.java.getDeclaredField("wallpaperPath").apply { isAccessible = true }.set(null, "") // a new process
        assertEquals(View.GONE, open().requireViewById<View>(R.id.ll_tv_download).visibility)
    }
}
