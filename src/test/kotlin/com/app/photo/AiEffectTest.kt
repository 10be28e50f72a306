/*
 * Checks the AI hairstyle screen (type 8) and the effect screen (type 2) against StandInServer.
 * Each flow waits for the service's picture and saves it. The saved path must be the last one
 * scanned, stored first in the "templates" list, and passed on to PhotoEffectActivity. Each flow
 * runs twice with different input photos, and PhotoTestSupport.difference shows that the result
 * follows the input. A third test checks that a late reply for one tile does not replace the
 * picture of a tile chosen again. The server is stopped after every test.
 */
package com.app.photo

import android.content.Intent
import android.view.View
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import app.dialog.FeatureTipDialog
import com.app.photo.ui.feature.picture.PictureResultActivity
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import app.api.remote.standin.StandInServer
import app.location.client.core.PreferenceStore
import com.app.photo.PhotoTestSupport.context
import com.app.photo.ui.feature.picture.PhotoEffectActivity
import com.app.photo.ui.feature.picture.PictureTemplateActivity
import com.dh.camera.memorizing.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import android.graphics.Color
import org.robolectric.annotation.GraphicsMode
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AiEffectTest {

    @After
    fun stop() = StandInServer.stop()

    /**
     * Taps the rl_picture_bbfx_liuhai tile and waits for its bitmap. It checks that the request
     * carried option=0 and type=8, then saves and returns the last scanned path.
     */
    private fun hairstyleSaved(hairstyle: PictureTemplateActivity): String {
        hairstyle.findViewById<View>(R.id.rl_picture_bbfx_liuhai)!!.performClick()
        PhotoTestSupport.waitFor { hairstyle.getFirstBitmap() != null }
        // The body is form-encoded, so it is split on & and the value of the option pair taken.
        // For example, "type=8&option=0" yields "0".
        assertEquals("0", StandInServer.requests.last().body.split("&").first { it.startsWith("option=") }.substringAfter("="))
        assertTrue(StandInServer.requests.last().body.contains("type=8"))
        hairstyle.findViewById<View>(R.id.tv_picture_bbfx_save)!!.performClick()
        return PhotoTestSupport.scanned().last().path
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun hairstyleIsMadeByTheServiceThenSavedAndPromoted() {
        StandInServer.start()
        PhotoTestSupport.grantStorage()
        val photo = PhotoTestSupport.photo()
        PhotoTestSupport.gallery(photo)
        val hairstyle = Robolectric.buildActivity(PictureTemplateActivity::class.java, PhotoTestSupport.pickFromAlbum(8)).setup().get()
        val saved = hairstyleSaved(hairstyle)
        // Saving both records the path and starts PhotoEffectActivity, so the started intent must
        // carry that same path.
        val next = shadowOf(hairstyle).nextStartedActivity
        assertEquals(PhotoEffectActivity::class.java.name, next.component!!.className)
        assertEquals(saved, next.getStringExtra("imageUri"))
        assertEquals(saved, PreferenceStore.getDataList<String>("templates").first())
        // A difference above 0.1 from the input rules out saving the untouched photo.
        assertTrue(PhotoTestSupport.difference(photo, saved) > 0.1)

        // The second run uses a red-background photo, so its saved result must differ from the
        // first one.
        val other = Robolectric.buildActivity(PictureTemplateActivity::class.java, Intent(context, PictureTemplateActivity::class.java)
            .putExtra("type", 8).putExtra("imageUri", PhotoTestSupport.photo("p2.jpg", background = Color.RED))).setup().get()
        assertTrue(PhotoTestSupport.difference(saved, hairstyleSaved(other)) > 0.1)
    }

    private fun effectSaved(photo: String): PictureResultActivity {
        // Taken before the screen opens, so the wait can tell this screen's request from earlier
        // ones.
        val sent = StandInServer.requests.size
        val effect = Robolectric.buildActivity(PictureResultActivity::class.java,
            Intent(context, PictureResultActivity::class.java).putExtra("type", 2).putExtra("imageUri", photo)).setup().get()
        val picture = effect.findViewById<ImageView>(R.id.iv_picture_lzpxf_picture)!!
        // All three conditions are needed: a new request went out, the latest dialog has closed,
        // and the picture holds a bitmap. Any one of them could be true before the reply is shown.
        PhotoTestSupport.waitFor { StandInServer.requests.size > sent && !ShadowDialog.getLatestDialog().isShowing &&
            picture.drawable is BitmapDrawable }
        assertTrue(StandInServer.requests.last().body.contains("type=2"))
        return effect
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun effectIsMadeShownThenSavedAndPromotedAndBackOffersTheTip() {
        StandInServer.start()
        val photo = PhotoTestSupport.photo()
        val effect = effectSaved(photo)
        // Back before saving is expected to open FeatureTipDialog rather than close the screen.
        effect.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() is FeatureTipDialog)

        effect.findViewById<View>(R.id.tv_picture_lzpxf_save)!!.performClick()
        val next = shadowOf(effect).nextStartedActivity
        assertEquals(PhotoEffectActivity::class.java.name, next.component!!.className)
        val saved = PhotoTestSupport.scanned().last().path
        assertEquals(saved, next.getStringExtra("imageUri"))
        assertEquals(saved, PreferenceStore.getDataList<String>("templates").first())
        assertTrue(PhotoTestSupport.difference(photo, saved) > 0.1)

        // A second effect, on a red photo, is saved at once. Its scanned file must differ from the
        // first saved file.
        effectSaved(PhotoTestSupport.photo("p2.jpg", background = Color.RED)).findViewById<View>(R.id.tv_picture_lzpxf_save)!!.performClick()
        assertTrue(PhotoTestSupport.difference(saved, PhotoTestSupport.scanned().last().path) > 0.1)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aHairstyleArrivingAfterAnotherIsChosenIsNotFiledAsThatOne() {
        StandInServer.start()
        val hairstyle = Robolectric.buildActivity(PictureTemplateActivity::class.java, Intent(context, PictureTemplateActivity::class.java)
            .putExtra("type", 8).putExtra("imageUri", PhotoTestSupport.photo())).setup().get()
        hairstyle.findViewById<View>(R.id.rl_picture_bbfx_liuhai)!!.performClick()
        PhotoTestSupport.waitFor { hairstyle.getFirstBitmap() != null }
        val first = hairstyle.getFirstBitmap()
        Thread.sleep(2100) // a tile ignores a second tap within two seconds
        // Tapping rl_picture_bbfx_changfa sends a new request. The next line returns to liuhai
        // before that reply arrives.
        hairstyle.findViewById<View>(R.id.rl_picture_bbfx_changfa)!!.performClick()
        hairstyle.findViewById<View>(R.id.rl_picture_bbfx_liuhai)!!.performClick() // back to the made one while the other is made
        // Waiting until the dialog closes lets the changfa reply land before the check.
        PhotoTestSupport.waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // assertSame demands the very same bitmap instance, so the late changfa result must not
        // have replaced the liuhai picture.
        assertSame(first, hairstyle.getFirstBitmap())
    }
}
