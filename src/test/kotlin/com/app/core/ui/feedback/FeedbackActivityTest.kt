/*
 * Drives the feedback screen under Robolectric against StandInServer. setUp starts the server and
 * initialises the app context before each test. One test copies the contact value from the dialog,
 * picks the rb_gz type, fills in the text and phone, commits, and waits for the screen to finish.
 * It then checks the toast and the body that StandInServer recorded. The other test checks that a
 * bad phone or blank text is refused with a toast and that nothing is sent.
 */
package com.app.core.ui.feedback

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import app.api.remote.standin.StandInServer
import com.core.app.holder.AppContextHolder
import com.dh.camera.memorizing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @Before
    fun setUp() {
        StandInServer.start()
        (AppContextHolder.get() as AppContextHolder).initialize()
    }

    /**
     * Polls done every 20 ms for up to 10 seconds. Each round idles the main looper, so replies
     * posted from the background request reach the activity. On timeout it returns quietly and
     * leaves the failure to the caller's assertion.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun feedbackIsSentAndTheReplyClosesTheScreen() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.tv_lxkf).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("888888888", clipboard.primaryClip!!.getItemAt(0).text.toString())

        val fault = activity.findViewById<RadioButton>(R.id.rb_gz)
        fault.performClick()
        assertEquals(activity.getColor(R.color.about_type_selected), fault.currentTextColor)
        activity.findViewById<EditText>(R.id.et_idea).setText("拍照后保存失败")
        activity.findViewById<EditText>(R.id.et_phone).setText("13912345678")
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
        // Commit sends over the network, so the screen can only finish after the reply has been
        // posted back to the main looper.
        waitFor { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("反馈已提交"))
        val sent = StandInServer.feedbacks.last().body
        // Choosing rb_gz is expected to be sent as feedbackType 3.
        assertEquals(3, sent.get("feedbackType").asInt)
        assertEquals("拍照后保存失败", sent.get("content").asString)
    }

    @Test
    fun badPhoneOrEmptyTextIsRefusedBeforeSending() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // StandInServer keeps feedbacks from earlier tests, so this count is taken up front. Only
        // a change from it shows that this test sent something.
        val sentBefore = StandInServer.feedbacks.size
        activity.findViewById<EditText>(R.id.et_idea).setText("意见")
        activity.findViewById<EditText>(R.id.et_phone).setText("12912345678")
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())

        // Whitespace-only text counts as empty. The phone matches the one the first test sent
        // successfully, so this refusal comes from the text alone.
        activity.findViewById<EditText>(R.id.et_idea).setText("   ")
        activity.findViewById<EditText>(R.id.et_phone).setText("13912345678")
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())

        // Drains anything still queued, so a late send or finish would show in the checks below.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals(sentBefore, StandInServer.feedbacks.size)
    }
}
