/*
 * Exercises the comic-style screen, ComposeResultActivity with type 1, against StandInServer. One
 * test points the base URL at a port that was just closed and expects a CancelDialog as the
 * failure notice. Another applies the rl_qtgmf style and checks that the request asked for
 * style=hkcartoon. It then saves, expects PhotoEffectActivity to open with the saved path, and
 * repeats on a red photo to show that the output follows the input. The last test checks that a
 * style reply arriving after the user went back to an earlier style is not what gets saved. After
 * each test the base URL property is cleared and the server stopped.
 */
package com.app.photo

import android.content.Intent
import android.view.View
import app.api.remote.BASE_URL_PROPERTY
import app.api.remote.standin.StandInServer
import org.junit.After
import app.ui.dialog.CancelDialog
import com.app.photo.PhotoTestSupport.context
import com.app.photo.ui.feature.picture.ComposeResultActivity
import com.dh.camera.memorizing.R
import org.junit.Test
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import android.view.View.VISIBLE
import com.app.photo.ui.feature.picture.PhotoEffectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import org.robolectric.annotation.GraphicsMode
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ComicFaceTest {

    @After
    fun clear() {
        System.clearProperty(BASE_URL_PROPERTY)
        StandInServer.stop()
    }

    @Test
    fun unreachableServiceShowsTheFailureNotice() {
        // start returns the server's base URL. Stopping at once leaves a URL whose port refuses
        // connections.
        val closed = StandInServer.start()
        StandInServer.stop()
        System.setProperty(BASE_URL_PROPERTY, closed) // the loopback port, now closed
        val comic = Robolectric.buildActivity(ComposeResultActivity::class.java,
            Intent(context, ComposeResultActivity::class.java).putExtra("type", 1)
                .putExtra("imageUri", PhotoTestSupport.photo())).setup().get()
        comic.findViewById<View>(R.id.rl_rmf)!!.performClick()
        // The failure notice is a CancelDialog. waitFor idles the looper until one is the latest
        // dialog.
        PhotoTestSupport.waitFor { ShadowDialog.getLatestDialog() is CancelDialog }
    }

    /**
     * Taps rl_qtgmf and waits for the styled bitmap. It checks that view_select_3 is shown as the
     * chosen marker and that the request carried style=hkcartoon, then saves and returns the
     * scanned path.
     */
    private fun styleAndSave(comic: ComposeResultActivity): String {
        comic.findViewById<View>(R.id.rl_qtgmf)!!.performClick()
        val picture = comic.findViewById<ImageView>(R.id.iv_picture)!!
        PhotoTestSupport.waitFor { picture.drawable is BitmapDrawable }
        assertEquals(VISIBLE, comic.findViewById<View>(R.id.view_select_3)!!.visibility)
        assertTrue(StandInServer.requests.last().body.contains("style=hkcartoon"))
        comic.findViewById<View>(R.id.tv_save)!!.performClick()
        return PhotoTestSupport.scanned().last().path
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun styleIsAppliedShownThenSavedAndPromoted() {
        StandInServer.start()
        PhotoTestSupport.grantStorage()
        val photo = PhotoTestSupport.photo()
        PhotoTestSupport.gallery(photo)
        val comic = Robolectric.buildActivity(ComposeResultActivity::class.java, PhotoTestSupport.pickFromAlbum(1)).setup().get()
        val saved = styleAndSave(comic)
        val next = shadowOf(comic).nextStartedActivity
        assertEquals(PhotoEffectActivity::class.java.name, next.component!!.className)
        assertEquals(saved, next.getStringExtra("imageUri"))
        assertTrue(PhotoTestSupport.difference(photo, saved) > 0.1)

        val other = Robolectric.buildActivity(ComposeResultActivity::class.java, Intent(context, ComposeResultActivity::class.java)
            .putExtra("type", 1).putExtra("imageUri", PhotoTestSupport.photo("p2.jpg", background = Color.RED))).setup().get()
        assertTrue(PhotoTestSupport.difference(saved, styleAndSave(other)) > 0.1)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aStyleArrivingAfterAnotherIsChosenIsNotSavedAsThatOne() {
        StandInServer.start()
        PhotoTestSupport.grantStorage()
        PhotoTestSupport.gallery()
        val comic = Robolectric.buildActivity(ComposeResultActivity::class.java, Intent(context, ComposeResultActivity::class.java)
            .putExtra("type", 1).putExtra("imageUri", PhotoTestSupport.photo())).setup().get()
        val picture = comic.findViewById<ImageView>(R.id.iv_picture)!!
        comic.findViewById<View>(R.id.rl_qtgmf)!!.performClick()
        PhotoTestSupport.waitFor { picture.drawable is BitmapDrawable }
        // The shown bitmap is written as lossless PNG so the saved file can be compared with what
        // was on screen.
        val shown = File(context.cacheDir, "hk.png")
        shown.outputStream().use { (picture.drawable as BitmapDrawable).bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Thread.sleep(2100) // a tile ignores a second tap within two seconds
        // rl_rmf starts another style request. The next tap returns to rl_qtgmf while that request
        // is still pending.
        comic.findViewById<View>(R.id.rl_rmf)!!.performClick()
        comic.findViewById<View>(R.id.rl_qtgmf)!!.performClick() // back to the made style while the other is made
        PhotoTestSupport.waitFor { !ShadowDialog.getLatestDialog().isShowing }
        comic.findViewById<View>(R.id.tv_save)!!.performClick()
        // A difference under 0.05 means the saved file is the hkcartoon picture that was shown,
        // not the late rl_rmf result.
        assertTrue(PhotoTestSupport.difference(shown.path, PhotoTestSupport.scanned().last().path) < 0.05)
    }
}
