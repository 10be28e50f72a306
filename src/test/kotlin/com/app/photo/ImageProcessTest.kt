/*
 * Robolectric tests of the image-processing flow. ImageProcessActivity sends the picture from the
 * "imageUri" extra to the StandInServer endpoint chosen by the "type" extra, then sets savePath
 * once a result has been written. Tapping ly_view_un_video hands that result to
 * ImageEnhanceActivity or ResultPreviewActivity, depending on the type. Those screens record saved
 * paths in the PreferenceStore "templates" list and insert them into the MediaStore. Each test
 * that reaches the network starts the server first, and the @After hook stops it.
 * PhotoTestSupport.waitFor keeps the main looper running while worker threads and the server
 * answer.
 */
package com.app.photo

import android.content.Intent
import android.os.Looper
import android.view.View
import app.api.remote.standin.StandInServer
import app.location.client.core.PreferenceStore
import com.app.photo.PhotoTestSupport.context
import com.bramerel.editor.ui.process.ImageEnhanceActivity
import com.alsarel.fkkdle.vbfnui.cameof.ResultPreviewActivity
import android.widget.TextView
import com.bramerel.editor.ui.process.ImageProcessActivity
import com.dh.camera.memorizing.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ImageProcessTest {

    /**
     * Runs after every test, so a server started in one test does not carry over into the next.
     */
    @After
    fun stop() = StandInServer.stop()

    @Test
    fun aPictureTheServiceRefusesClosesWithTheMessage() {
        // Started before setup(), so the server is already listening when the activity sends the
        // picture.
        StandInServer.start()
        // Type 5 with a 10x10 picture. setup() drives create, start and resume in one call.
        val process = Robolectric.buildActivity(ImageProcessActivity::class.java, Intent(context, ImageProcessActivity::class.java)
            .putExtra("type", 5).putExtra("imageUri", PhotoTestSupport.photo(width = 10, height = 10))).setup().get()
        // waitFor idles the main looper up to 400 times with 25 ms sleeps between tries, so this
        // fails with "timed out" after about 10 seconds if the activity never finishes.
        PhotoTestSupport.waitFor { process.isFinishing }
        // The refusal is checked through the parsed result's error_code as well as through the
        // toast shown to the user.
        assertEquals(216202, process.result!!.error_code)
        assertEquals("图像识别失败，请重新选择图片", ShadowToast.getTextOfLatestToast())
        // No output path is kept when the service refuses the picture.
        assertEquals(null, process.savePath)
    }

    @Test
    fun contrastResultIsComparedAndTheOriginalTabSavesTheOriginal() {
        StandInServer.start()
        // Kept so the saved template can be compared with the exact input path.
        val original = PhotoTestSupport.photo()
        val process = Robolectric.buildActivity(ImageProcessActivity::class.java,
            Intent(context, ImageProcessActivity::class.java).putExtra("type", 1).putExtra("imageUri", original)).setup().get()
        // Waits on savePath rather than a fixed delay, because the request and the write run off
        // the main thread.
        PhotoTestSupport.waitFor { process.savePath != null }
        // Type 1 must have reached the endpoint whose path ends in contrast_enhance, judged by the
        // last recorded request.
        assertTrue(StandInServer.requests.last().path.endsWith("contrast_enhance"))
        // For type 1, this tap starts ImageEnhanceActivity, which the next lines confirm.
        process.findViewById<View>(R.id.ly_view_un_video)!!.performClick()
        val next = shadowOf(process).nextStartedActivity
        assertEquals(ImageEnhanceActivity::class.java.name, next.component!!.className)

        // The enhance screen is built from the captured intent, so it receives exactly the extras
        // the process screen sent.
        val enhance = Robolectric.buildActivity(ImageEnhanceActivity::class.java, next).setup().get()
        // After fl_now is tapped, saving records the input file's own path, as the assertion below
        // shows.
        enhance.findViewById<View>(R.id.fl_now)!!.performClick()
        enhance.findViewById<View>(R.id.tv_save)!!.performClick()
        // Advances the main looper clock by 2 seconds, so delayed posts and the save complete
        // before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The first templates entry is the untouched original path, not a processed copy.
        assertEquals(original, PreferenceStore.getDataList<String>("templates").first())
        // the enhanced tab registers a JPEG
        Robolectric.buildActivity(ImageEnhanceActivity::class.java, next).setup().get().findViewById<View>(R.id.tv_save)!!.performClick()
        // A fresh enhance screen left on its default tab saves through the content resolver. The
        // last recorded insert carries mime_type image/jpeg.
        assertEquals("image/jpeg", shadowOf(context.contentResolver).insertStatements.last().contentValues.getAsString("mime_type"))
    }

    @Test
    fun dehazeResultIsPreviewedAndSavedToTheTemplates() {
        StandInServer.start()
        // Without this provider, Robolectric's own MediaStore refuses the file-path insert, as the
        // last test shows.
        PhotoTestSupport.gallery() // a MediaStore for the preview's insert
        val process = Robolectric.buildActivity(ImageProcessActivity::class.java,
            Intent(context, ImageProcessActivity::class.java).putExtra("type", 3).putExtra("imageUri", PhotoTestSupport.photo())).setup().get()
        PhotoTestSupport.waitFor { process.savePath != null }
        // Type 3 must have reached the endpoint whose path ends in dehaze.
        assertTrue(StandInServer.requests.last().path.endsWith("dehaze"))
        process.findViewById<View>(R.id.ly_view_un_video)!!.performClick()
        val next = shadowOf(process).nextStartedActivity
        // Unlike type 1, type 3 routes to ResultPreviewActivity.
        assertEquals(ResultPreviewActivity::class.java.name, next.component!!.className)

        val preview = Robolectric.buildActivity(ResultPreviewActivity::class.java, next).setup().get()
        // tv_complte both saves and, on success, changes its own label.
        preview.findViewById<View>(R.id.tv_complte)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("完成", preview.findViewById<TextView>(R.id.tv_complte)!!.text)
        // The templates list and the last media-scan request both point at the processed file.
        // scanned() also asserts that every scanned file sits in the public Pictures folder.
        assertEquals(process.savePath, PreferenceStore.getDataList<String>("templates").first())
        assertEquals(process.savePath, PhotoTestSupport.scanned().last().path)
    }

    @Test
    fun aPreviewTheMediaStoreRefusesSaysSoAndKeepsNoTemplate() {
        // no gallery(): Robolectric's own MediaStore refuses the insert of a file path
        val preview = Robolectric.buildActivity(ResultPreviewActivity::class.java, Intent(context, ResultPreviewActivity::class.java)
            .putExtra("savePath", PhotoTestSupport.photo())).setup().get()
        // Here the preview is built directly with a "savePath" extra, so no server is needed.
        preview.findViewById<View>(R.id.tv_complte)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Once the clock has moved on, the latest toast is the failure text.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        // The button keeps its save label instead of switching to the label seen after a
        // successful save.
        assertEquals("保存", preview.findViewById<TextView>(R.id.tv_complte)!!.text)
        // A refused insert leaves templates empty, so the list is written only after the insert
        // succeeds.
        assertTrue(PreferenceStore.getDataList<String>("templates").isEmpty())
    }
}
