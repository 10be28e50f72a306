/*
 * Exercises CallVideoListActivity against StandInServer: setting a video as the call show, taking
 * its sound as the ringtone, muting, saving a copy to the public Movies folder, and loading
 * further pages. openPreview opens the screen the way a list does, with a first page fetched
 * through ServiceFactory, so each test starts from catalogue data. Work the screen finishes on
 * background threads is awaited with waitUntil, and state the screen keeps privately is read by
 * reflection.
 */
package com.torteren.module.ui.call

import android.app.Activity
import android.media.MediaFormat
import android.media.RingtoneManager
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import app.api.remote.ServiceFactory
import app.api.remote.standin.StandInServer
import app.location.client.core.PreferenceStore
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import com.dh.camera.memorizing.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CallVideoListActivityTest {

    @After
    fun tearDown() = StandInServer.stop()

    /** The preview as a list opens it: the channel's first page, a position, the channel and the page. */
    private fun openPreview(channel: String, position: Int): CallVideoListActivity {
        // The catalogue must be running before the first page is fetched, because the screen keeps
        // talking to it for later pages.
        startCatalogue()
        // The first page is fetched with px 0 and ps 10; runBlocking waits for the suspending call
        // so the list exists before the screen opens.
        val list = runBlocking {
            ServiceFactory(4).api.colresVr(mapOf("a" to "k", "id" to channel, "px" to 0, "ps" to 10))
        }.data!!
        // A plain host activity starts the preview through CallVideoListActivity.start, and the
        // preview is then built from the intent the host recorded.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CallVideoListActivity.start(host, list, position, channel, 0)
        return Robolectric.buildActivity(CallVideoListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun setAsCallShow_needsThePermissions_thenStoresTheVideoAndItsSoundAsRingtone_muteAndDownloadWork() {
        // The video at position 1 of channel 318631's first page is the one that gets set.
        val screen = openPreview("318631", 1)
        val pager = screen.requireViewById<RecyclerView>(R.id.rcv_preview).layOut()
        // The pager is laid out and its row at position 1 is waited for, so the tap has a bound
        // item to act on; the same item is read back from the adapter for the checks.
        waitUntil { pager.findViewHolderForAdapterPosition(1) != null }
        val item = (pager.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data[1] as VideoListResponse.DataDTO

        // without the permissions the settings screen opens and nothing is set
        screen.requireViewById<TextView>(R.id.tv_set_call).performClick()
        // Without the call-show permissions the tap only opens PermissionSettingActivity and
        // leaves CallPhoneVideo unset.
        assertEquals(PermissionSettingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertNull(PreferenceStore.getString("CallPhoneVideo"))

        grantCallShowPermissions()
        // the sound track the device's extractor finds in the downloaded video
        val video = File(screen.getExternalFilesDir("call_video"), "${item.id}.mp4")
        // Registers 256 bytes of mono AAC sample data at 16 kHz as the video's sound track, for
        // the ringtone to be cut from.
        val sound = ByteArray(256) { it.toByte() }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.absolutePath),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1).apply { setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024) }, sound)
        Thread.sleep(2100) // the button ignores repeat taps for two seconds
        screen.requireViewById<TextView>(R.id.tv_set_call).performClick()
        // Both the stored path and the result dialog are awaited, since they appear only once the
        // download and the extraction have finished.
        waitUntil { PreferenceStore.getString("CallPhoneVideo") != null && ShadowDialog.getLatestDialog() != null }
        val stored = File(PreferenceStore.getString("CallPhoneVideo")!!)
        assertEquals(video, stored)
        assertTrue(stored.length() > 0)
        // The video id is stored as well, under VideoAdapter2.CALL_VIDEO_ID, apart from the path.
        assertEquals(item.id, PreferenceStore.getString(VideoAdapter2.CALL_VIDEO_ID))
        assertEquals("设置成功", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_result).text)
        // the ringtone is the sound taken from the video
        val ring = File(video.parentFile, "${item.id}_ring.mp4")
        assertTrue(ring.exists())
        // The default ringtone must point at a media entry whose display name starts with the ring
        // file's name, whose title is the video's title and which is flagged as a ringtone.
        val ringtone = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE)
        screen.contentResolver.query(ringtone!!, arrayOf(MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_RINGTONE), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertTrue(it.getString(0).startsWith(ring.name))
            assertEquals(item.title, it.getString(1))
            assertEquals(1, it.getInt(2))
        }

        val voice = screen.requireViewById<ImageView>(R.id.iv_voice)
        // The voice button turns the isNoVoice preference on and shows the off icon.
        voice.performClick()
        assertTrue(PreferenceStore.getBoolean("isNoVoice"))
        assertEquals(R.mipmap.call_voice_off, shadowOf(voice.drawable).createdFromResId)

        // Download copies the stored video into the public Movies folder under the same name, and
        // equal lengths show the whole file arrived.
        screen.requireViewById<TextView>(R.id.tv_download).performClick()
        @Suppress("DEPRECATION")
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), stored.name)
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals(stored.length(), saved.length())
    }

    @Test
    fun videoWithoutSound_isSetWithoutRingtone_andLeavesNoRingFile() {
        // Permissions are granted before the screen opens, so the first tap sets the video
        // directly and the repeat-tap guard never comes into play.
        grantCallShowPermissions()
        val screen = openPreview("318631", 0)
        // No sound track is registered for the position-0 video, so the extraction finds no sound.
        screen.requireViewById<TextView>(R.id.tv_set_call).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val video = File(PreferenceStore.getString("CallPhoneVideo")!!)
        assertTrue(video.length() > 0)
        // No _ring.mp4 file is left next to the video, and no default ringtone is set.
        assertFalse(File(video.parentFile, video.nameWithoutExtension + "_ring.mp4").exists())
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE))
    }

    @Test
    fun lastVideo_loadsTheNextPage_andAShortPageEndsPaging() {
        // Position 9 is the last item of the ten-item first page, so showing it must trigger the
        // request for page 1.
        val screen = openPreview("318630", 9)
        val pager = screen.requireViewById<RecyclerView>(R.id.rcv_preview)
        // StandInServer's request log shows the next page was asked for with px 1.
        waitUntil { StandInServer.requests.any { it.path == "p/q_colres_vr" && it.query["px"] == "1" } }
        // page 1 of 最新 holds one more: it is appended, and being short no further page is asked for
        waitUntil { pagingEnded(screen) }
        // Ten items from the first page plus one from page 1 give 11, and one is fewer than ten,
        // so scrollEnabled turns false.
        assertEquals(11, pager.adapter!!.itemCount)
        // The follow-up request keeps the channel id the preview was opened with.
        assertEquals("318630", StandInServer.requests.last().query["id"])
    }

    /**
     * Reads the private scrollEnabled flag by reflection; false means the screen will ask for no
     * further page.
     */
    private fun pagingEnded(screen: CallVideoListActivity): Boolean {
        val field = CallVideoListActivity::class.java.getDeclaredField("scrollEnabled")
        field.isAccessible = true
        return !field.getBoolean(screen)
    }
}
