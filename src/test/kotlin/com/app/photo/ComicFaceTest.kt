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
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ComicFaceTest {

    @After
    fun clear() {
        System.clearProperty(BASE_URL_PROPERTY)
    }

    @Test
    fun unreachableServiceShowsTheFailureNotice() {
        val closed = StandInServer.start()
        StandInServer.stop()
        System.setProperty(BASE_URL_PROPERTY, closed) // the loopback port, now closed
        val comic = Robolectric.buildActivity(ComposeResultActivity::class.java,
            Intent(context, ComposeResultActivity::class.java).putExtra("type", 1)
                .putExtra("imageUri", PhotoTestSupport.photo())).setup().get()
        comic.findViewById<View>(R.id.rl_rmf)!!.performClick()
        PhotoTestSupport.waitFor { ShadowDialog.getLatestDialog() is CancelDialog }
    }
}
