package com.app.photo

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.standin.StandInServer
import app.location.client.core.PreferenceStore
import com.app.photo.PhotoTestSupport.context
import com.app.photo.ui.feature.picture.PhotoEffectActivity
import com.app.photo.ui.feature.picture.PictureTemplateActivity
import com.bramerel.editor.ui.home.select.PhotoSelectActivity
import com.dh.camera.memorizing.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AiEffectTest {

    @After
    fun stop() = StandInServer.stop()

    @Test
    fun hairstyleIsMadeByTheServiceThenSavedAndPromoted() {
        StandInServer.start()
        PhotoTestSupport.grantStorage()
        PhotoTestSupport.gallery(PhotoTestSupport.photo())
        val picker = Robolectric.buildActivity(PhotoSelectActivity::class.java,
            Intent(context, PhotoSelectActivity::class.java).putExtra("type", 5)).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv)!!
        PhotoTestSupport.waitFor { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<View>(R.id.tv_sure)!!.performClick()

        val hairstyle = Robolectric.buildActivity(PictureTemplateActivity::class.java,
            shadowOf(picker).nextStartedActivity).setup().get()
        hairstyle.findViewById<View>(R.id.rl_picture_bbfx_liuhai)!!.performClick()
        PhotoTestSupport.waitFor { hairstyle.getFirstBitmap() != null }
        assertEquals("0", StandInServer.requests.last().body.split("&").first { it.startsWith("option=") }.substringAfter("="))

        hairstyle.findViewById<View>(R.id.tv_picture_bbfx_save)!!.performClick()
        val next = shadowOf(hairstyle).nextStartedActivity
        assertEquals(PhotoEffectActivity::class.java.name, next.component!!.className)
        val saved = next.getStringExtra("imageUri")
        assertNotNull(saved)
        assertEquals(saved, PreferenceStore.getDataList<String>("templates").first())
    }
}
