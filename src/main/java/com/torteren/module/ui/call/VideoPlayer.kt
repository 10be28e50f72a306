package com.torteren.module.ui.call

import android.media.MediaPlayer
import android.widget.VideoView

/**
 * Plays one preview video at a time, looping, at the volume last set (1 full, 0 muted).
 */
object VideoPlayer {

    private var videoView: VideoView? = null
    private var player: MediaPlayer? = null
    private var volume = 1

    fun play(view: VideoView, path: String?) {
        // The previous video stops first, so an empty path leaves nothing playing.
        stop()
        if (path.isNullOrEmpty()) return
        videoView = view
        view.setOnPreparedListener { mp ->
            player = mp
            mp.isLooping = true
            // Applies the stored volume, so a mute survives switching videos.
            mp.setVolume(volume.toFloat(), volume.toFloat())
        }
        // A video that cannot be played stays on its cover
        view.setOnErrorListener { _, _, _ -> true }
        view.setVideoPath(path)
        view.start()
    }

    fun setVolume(value: Int) {
        volume = value
        try {
            player?.setVolume(value.toFloat(), value.toFloat())
        } catch (e: IllegalStateException) {
            // The player can no longer be used; the stored volume still applies when the next
            // video prepares.
            player = null
        }
    }

    fun stop() {
        videoView?.stopPlayback()
        videoView = null
        player = null
    }
}
