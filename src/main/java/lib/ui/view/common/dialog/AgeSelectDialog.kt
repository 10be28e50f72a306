/*
 * Shows a two-button consent dialog and reports the user's choice through a Callback.
 */
package lib.ui.view.common.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dh.camera.memorizing.R

/**
 * The privacy-consent dialog shown before the app starts its services.
 */
object AgeSelectDialog {

    abstract class Callback {
        abstract fun onReject()
        abstract fun onAgree()
    }

    @JvmStatic
    fun show(activity: Activity, callback: Callback) {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so it
        // ends only through a button and its callback.
        AlertDialog.Builder(activity)
            .setTitle(R.string.consent_title)
            .setMessage(R.string.consent_message)
            .setCancelable(false)
            .setNegativeButton(R.string.consent_reject) { _, _ -> callback.onReject() }
            .setPositiveButton(R.string.consent_agree) { _, _ -> callback.onAgree() }
            .show()
    }
}
