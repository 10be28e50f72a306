/*
 * Checks that AudioSplitter.split writes a video's audio to a separate file even when the track's
 * format has no max input size. The shadow MediaExtractor serves one AAC track of 4096 sample
 * bytes for the temp file's path. The callback must be called exactly once, with true, before
 * split returns.
 */
package app.ringtone

import android.media.MediaFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioSplitterTest {

    @Test
    fun audioWithoutMaxInputSize_isSplit() {
        val video = File.createTempFile("call", ".mp4")
        // an AAC track whose format carries no max-input-size, as some extractors give it
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.absolutePath),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), ByteArray(4096) { it.toByte() })
        // The output sits next to the input, with ring_ added in front of its name.
        val ring = File(video.parentFile, "ring_${video.name}")
        val results = mutableListOf<Boolean?>()
        AudioSplitter.split(video.absolutePath, ring.absolutePath, object : AudioSplitter.Callback {
            override fun onResult(success: Boolean?) { results.add(success) }
        })
        // Collecting results in a list also catches a second callback or a null one, which a
        // single flag would miss.
        assertEquals(listOf<Boolean?>(true), results)
    }
}
