/*
 * Drives the app's dialogs under Robolectric on a bare FragmentActivity. Each test shows a dialog,
 * reads its TextViews and clicks its buttons to check the title text for each mode, the callbacks
 * and the dismissal. The progress test idles the main looper because the fragment's dialog exists
 * only after pending fragment transactions run.
 */
package app.dialog

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.dialog.AgeSelectDialog
import com.alsarel.fkkdle.vbfnui.homdkr.ProgressDialogFragment
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * Built and set up once per test instance. JUnit makes a new instance for each test, so no
     * dialog state carries over between tests.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Looks the view up in the dialog's own layout, so it works only after show() has inflated
     * that layout.
     */
    private fun text(dialog: BaseFullDialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    @Test
    fun accountCancelShowsTheModeAndConfirms() {
        var confirmed = false
        // Mode 0 gives the first step, whose title is checked below. Mode 1 gives the confirming
        // step, checked further down.
        val first = AccountCancelDialog(activity, 0)
        first.setListener(object : AccountCancelDialog.Callback {
            override fun onConfirm() { confirmed = true }
        })
        first.show()
        assertEquals("注销提示", text(first, R.id.tv_title))
        // Clicking sure must both call onConfirm and dismiss the dialog, as the next two asserts
        // check.
        first.findViewById<TextView>(R.id.tv_sure).performClick()
        assertTrue(confirmed)
        assertFalse(first.isShowing)

        val second = AccountCancelDialog(activity, 1)
        second.show()
        assertEquals("确认注销", text(second, R.id.tv_title))
        assertEquals("确定", text(second, R.id.tv_sure))
    }

    @Test
    fun permissionTipTextFollowsTheMode() {
        var confirmed = false
        val tip = PermissionTipDialog(activity, PermissionTipDialog.CAMERA)
        tip.listener = object : PermissionTipDialog.Callback {
            override fun cancel() {}
            override fun onConfirm() { confirmed = true }
        }
        tip.show()
        assertEquals("无法使用相机", text(tip, R.id.permission_tip_wm_title))
        // updateTipText switches the dialog that is already showing to the storage wording without
        // showing it again.
        tip.updateTipText(PermissionTipDialog.STORAGE)
        assertEquals("无法使用存储权限", text(tip, R.id.permission_tip_wm_title))
        assertTrue(text(tip, R.id.permission_tip_wm_content).contains("【美颜相机】>【权限】>【存储】"))
        // The view named bt_cancle is the one wired to onConfirm here, so clicking it sets
        // confirmed.
        tip.findViewById<TextView>(R.id.bt_cancle).performClick()
        assertTrue(confirmed)

        val rationale = PermissionDialog(activity)
        rationale.show()
        // Argument 3 gives the photos and media wording and 1 gives the camera wording. The same
        // dialog is reused for both.
        rationale.showPermissionTip(3)
        assertTrue(text(rationale, R.id.tv_permission_content).startsWith("“美颜相机”请求访问您的照片与音视频"))
        rationale.showPermissionTip(1)
        assertTrue(text(rationale, R.id.tv_permission_content).contains("相机权限"))
        // Runs anything the rationale dialog posted so that it does not spill into the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun ageWheelReportsTheChosenAge() {
        var chosen = 0
        val dialog = AgeSelectDialog(activity)
        dialog.setOnAgeSelectListener(object : AgeSelectDialog.OnAgeSelectListener {
            override fun onAgeSelected(age: Int) { chosen = age }
        })
        dialog.show()
        // Position 1 on the wheel is expected to map to age 70, which the listener reports when
        // sure is clicked.
        dialog.selectPosition(1)
        dialog.findViewById<TextView>(R.id.tv_age_select_sure).performClick()
        assertEquals(70, chosen)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun progressStaysOnASecondCallAndShowsAgainAfterACancel() {
        val progress = ProgressDialogFragment.newInstance()
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        // Runs showProgress three times. Iterations 0 and 1 check that a repeated call keeps the
        // dialog showing. Iteration 2 first cancels the dialog, as a back press would, and checks
        // that the next call shows it again.
        repeat(3) {
            if (it == 2) { progress.dialog!!.cancel(); idle() } // back pressed
            progress.showProgress(activity.supportFragmentManager, R.string.dqruse, true)
            idle()
            assertTrue(progress.dialog!!.isShowing)
        }
    }
}
