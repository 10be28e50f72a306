/*
 * Checks that PermissionSettingActivity shows each permission row's state, with a count of rows
 * still to enable, and refreshes both as permissions are given. One test becomes the default
 * dialer through the telecom shadow while the dialer request is out; the other grants the phone
 * permissions up front and goes through the row's explanatory dialog.
 */
package com.torteren.module.ui.call

import android.Manifest
import android.app.Activity
import android.content.Context
import android.telecom.TelecomManager
import android.widget.LinearLayout
import android.widget.TextView
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionSettingActivityTest {

    /**
     * Reads a view's text as a plain String so it can be compared.
     */
    private fun text(screen: Activity, id: Int) = screen.requireViewById<TextView>(id).text.toString()

    @Test
    fun replaceRow_asksToBeDialer_andRefreshesOnReturn() {
        val screen = Robolectric.buildActivity(PermissionSettingActivity::class.java).setup().get()
        // only writing settings (the ringtone) is allowed on the test device
        assertEquals("已开启", text(screen, R.id.tv_modify_incoming_call_ring))
        // The total counts the rows not yet enabled.
        assertEquals("3项", text(screen, R.id.set_permission_total))
        assertEquals("去开启", text(screen, R.id.tv_replace_incoming_call_interface))

        screen.requireViewById<LinearLayout>(R.id.replace_incoming_call_interface).performClick()
        // The replace row asks for the dialer role through an activity started for result, and
        // that request is kept so it can be answered.
        val asked = shadowOf(screen).nextStartedActivityForResult
        // the user makes the app the default dialer and comes back
        val telecom = screen.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        shadowOf(telecom).setDefaultDialerPackage(screen.packageName)
        // Returning the result makes the screen check again: the row turns on, becomes selected
        // and disabled, and the count falls from 3 to 2.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null)

        assertEquals("已开启", text(screen, R.id.tv_replace_incoming_call_interface))
        assertTrue(screen.requireViewById<TextView>(R.id.tv_replace_incoming_call_interface).isSelected)
        assertFalse(screen.requireViewById<LinearLayout>(R.id.replace_incoming_call_interface).isEnabled)
        assertEquals("2项", text(screen, R.id.set_permission_total))
    }

    @Test
    fun keepCallRow_explainsThenAsksForThePhonePermissions() {
        // All the phone permissions are granted before the screen opens, so the row reads enabled
        // straight after the dialog's button, with nothing granted in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS
        )
        val screen = Robolectric.buildActivity(PermissionSettingActivity::class.java).setup().get()
        screen.requireViewById<LinearLayout>(R.id.running_keep_call_normally).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bt_setting).performClick()
        assertEquals("已开启", text(screen, R.id.tv_running_keep_call_normally))
    }
}
