/*
 * Robolectric tests of the path from a feature showcase into PhotoSelectActivity and on to the
 * screen each feature type opens. Before each test, storage access is granted and one JPEG is
 * written and served as the only MediaStore row, so the picker has exactly one photo to offer.
 * pickAndGo builds a new picker for a given type, taps that photo at adapter position 1 and then
 * the confirm button, and returns the started intent. It also stores the picker in a field, so a
 * test can read what the picker starts later, after a dialog closes.
 */
package com.app.photo

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alsarel.fkkdle.vbfnui.coprds.CropActivity
import com.app.editor.ui.crop.ImageEditActivity
import com.app.photo.PhotoTestSupport.context
import com.app.photo.ui.feature.picture.ComposeResultActivity
import com.app.photo.ui.feature.picture.FunctionalDisplayActivity
import com.app.photo.ui.feature.picture.PictureResultActivity
import com.app.photo.ui.feature.picture.PictureTemplateActivity
import com.bramerel.editor.ui.home.select.PhotoSelectActivity
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import app.ui.dialog.AgeSelectDialog
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShowcaseAndPickTest {

    /**
     * Path of the single gallery photo, compared with the "imageUri" extra each route passes on.
     */
    private lateinit var photo: String
    /**
     * Set by every pickAndGo call. ageEffectAsksTheAgeFirst reads this picker's next started
     * activity after confirming the dialog.
     */
    private lateinit var picker: PhotoSelectActivity

    @Before
    fun gallery() {
        // The picker needs all-files access on API 30+, so this must run before any picker is
        // built.
        PhotoTestSupport.grantStorage()
        photo = PhotoTestSupport.photo()
        PhotoTestSupport.gallery(photo)
    }

    @Test
    fun showcaseOpensThePickerForItsFeature() {
        // Type 8 selects the feature whose title is checked next.
        val showcase = Robolectric.buildActivity(FunctionalDisplayActivity::class.java,
            Intent(context, FunctionalDisplayActivity::class.java).putExtra("type", 8)).setup().get()
        assertEquals("百变发型", showcase.findViewById<TextView>(R.id.functional_display_title)!!.text)

        showcase.findViewById<View>(R.id.tv_functional_display_immediate_use)!!.performClick()

        // The showcase passes its own type on to the picker unchanged.
        val next = shadowOf(showcase).nextStartedActivity
        assertEquals(PhotoSelectActivity::class.java.name, next.component!!.className)
        assertEquals(8, next.getIntExtra("type", 0))
        // The showcase finishes itself once it has started the picker.
        assertTrue(showcase.isFinishing)
    }

    /** Picks the gallery photo in the picker opened for [type] and taps "下一步". */
    private fun pickAndGo(type: Int): Intent? {
        picker = Robolectric.buildActivity(PhotoSelectActivity::class.java,
            Intent(context, PhotoSelectActivity::class.java).putExtra("type", type)).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv)!!
        // The list fills asynchronously, so this waits until position 1 has a view holder.
        PhotoTestSupport.waitFor { list.findViewHolderForAdapterPosition(1) != null }
        // The click goes to iv_photo inside the row, not to the row view itself.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_photo)!!.performClick()
        picker.findViewById<View>(R.id.tv_sure)!!.performClick()
        // Null when confirming starts nothing, as happens for type 4.
        return shadowOf(picker).nextStartedActivity
    }

    @Test
    fun nextRoutesByType() {
        // Expected screen per type. Types 5 and 8 share PictureTemplateActivity.
        val routes = listOf(1 to ComposeResultActivity::class.java, 2 to PictureResultActivity::class.java,
            5 to PictureTemplateActivity::class.java, 8 to PictureTemplateActivity::class.java,
            12 to CropActivity::class.java, 14 to ImageEditActivity::class.java)
        for ((type, screen) in routes) {
            // Each call builds a new picker, so nextStartedActivity reflects only this iteration's
            // confirm.
            val next = pickAndGo(type)!!
            assertEquals("type $type", screen.name, next.component!!.className)
            assertEquals(photo, next.getStringExtra("imageUri"))
        }
        // The crop route adds crop_type 9 for type 12, and the edit route adds edit_type 2 for
        // type 14.
        assertEquals(9, pickAndGo(12)!!.getIntExtra("crop_type", 0))
        assertEquals(2, pickAndGo(14)!!.getIntExtra("edit_type", 0))
    }

    @Test
    fun ageEffectAsksTheAgeFirst() {
        // For type 4, confirming starts no screen and shows AgeSelectDialog instead.
        assertNull(pickAndGo(4))
        val ages = ShadowDialog.getLatestDialog() as AgeSelectDialog
        // Confirms without changing the selection.
        ages.findViewById<View>(R.id.tv_age_select_sure).performClick()
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(PictureResultActivity::class.java.name, next.component!!.className)
        // An untouched dialog sends target_age 5 to PictureResultActivity.
        assertEquals(5, next.getIntExtra("target_age", 0))
    }
}
