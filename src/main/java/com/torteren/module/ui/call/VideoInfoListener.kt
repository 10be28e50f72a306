/*
 * Once the ringing video's first frame renders, clears the video view's background to transparent,
 * and returns true for every info event, marking each as handled.
 */
package com.torteren.module.ui.call

import android.graphics.Color
import android.media.MediaPlayer
import android.widget.VideoView
import com.dh.camera.memorizing.R

class VideoInfoListener(private val activity: CallScreenActivity) : MediaPlayer.OnInfoListener {
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            activity.findViewById<VideoView>(R.id.videoView).setBackgroundColor(Color.TRANSPARENT)
        }
        return true
    }
}
