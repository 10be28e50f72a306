/*
 * Checks the promo card on PhotoEffectActivity. For each incoming type, clicking ll_next_bg must
 * start the mapped activity with the mapped type extra. For example, 8 leads to
 * PhotoSelectActivity with 14, and 14 leads to FunctionalDisplayActivity with 2.
 */
package com.app.photo

import android.content.Intent
import android.view.View
import com.app.photo.PhotoTestSupport.context
import com.app.photo.ui.feature.picture.FunctionalDisplayActivity
import com.app.photo.ui.feature.picture.PhotoEffectActivity
import com.bramerel.editor.ui.home.select.PhotoSelectActivity
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EffectRoutingTest {

    @Test
    fun promoCardSendsToTheNextFeature() {
        // Keys are incoming types, and values pair the expected activity with the outgoing type.
        // Followed through, the types form the loop 1, 4, 8, 14, 2 and back to 1.
        val routes = mapOf(1 to (FunctionalDisplayActivity::class.java to 4), 2 to (FunctionalDisplayActivity::class.java to 1),
            4 to (FunctionalDisplayActivity::class.java to 8), 8 to (PhotoSelectActivity::class.java to 14),
            14 to (FunctionalDisplayActivity::class.java to 2))
        for ((type, target) in routes) {
            val effect = Robolectric.buildActivity(PhotoEffectActivity::class.java,
                Intent(context, PhotoEffectActivity::class.java).putExtra("type", type).putExtra("imageUri", "x.jpg")).setup().get()
            effect.findViewById<View>(R.id.ll_next_bg)!!.performClick()
            val next = shadowOf(effect).nextStartedActivity
            // The incoming type goes into each message, so a failure names its route.
            assertEquals("type $type", target.first.name, next.component!!.className)
            assertEquals("type $type", target.second, next.getIntExtra("type", 0))
        }
    }
}
