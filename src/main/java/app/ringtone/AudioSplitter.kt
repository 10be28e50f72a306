/*
 * Copies the audio track of a media file into a new MPEG-4 file without decoding it. A
 * MediaExtractor reads the compressed samples and a MediaMuxer writes them unchanged, and the
 * outcome is reported through Callback. The extractor first reads a few samples to measure the
 * time gap between neighbouring samples. The track is then reselected, and the main loop writes
 * every sample with evenly spaced timestamps built from that gap. Everything runs synchronously on
 * the caller's thread.
 */
package app.ringtone

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer

object AudioSplitter {

    /**
     * Receives true once the muxer has been stopped and released. Receives false when the source
     * cannot be opened or an IOException occurs while writing. Any other exception reaches the
     * caller instead of this callback.
     */
    interface Callback {
        fun onResult(success: Boolean?)
    }


    /**
     * @param path：源文件路径
     * @param audioPath：音频目标路径
     */
    @SuppressLint("WrongConstant")
    fun split(
        path: String?,
        audioPath: String?,
        callback: Callback?
    ) {
        try {
            val sourceFile = File(path)
            val mediaExtractor = MediaExtractor()

            try {
                mediaExtractor.setDataSource(sourceFile.absolutePath)
            } catch (e: IOException) {
                e.printStackTrace()
                mediaExtractor.release()
                callback?.onResult(false)
                return
            }
            val trackCount = mediaExtractor.trackCount
            // 音频轨道索引
            var audioTrackIndex = 0
            var format: MediaFormat? = null
            // When several tracks have an audio MIME type, each later one overwrites the earlier,
            // so the last audio track is extracted. With no audio track, the index stays 0 and
            // format stays null.
            for (i in 0 until trackCount) {
                val trackFormat = mediaExtractor.getTrackFormat(i)
                val mimeType = trackFormat.getString(MediaFormat.KEY_MIME)

                if (mimeType?.isNullOrEmpty() == false && mimeType.contains("audio")) {
                    audioTrackIndex = i
                    format = trackFormat
                }
            }

            val audioFile = File(audioPath)
            // An existing output file is deleted here, and the existence check before the muxer is
            // built creates it again. Either way the muxer is handed a newly created empty file.
            if (audioFile.exists()) {
                audioFile.delete()
            } else {
                audioFile.parentFile.mkdirs()
                audioFile.createNewFile()
            }

            try {
                // ----------开始写数据-----------
                var byteBuffer: ByteBuffer? = null
                // Throws if no audio track was found (format stays null), which is not caught
                // below; a format without the max-input-size key gets an empty buffer.
                byteBuffer = ByteBuffer.allocate(if (format!!.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 0)
                //提取指定轨道数据
                mediaExtractor.selectTrack(audioTrackIndex)
                val audioTrackFormat = mediaExtractor.getTrackFormat(audioTrackIndex)
                //创建写入音频封装器对象
                if (!audioFile.exists()) {
                    if (!audioFile.parentFile.exists()) {
                        audioFile.parentFile.mkdirs()
                    }
                    val newFile = audioFile.createNewFile()
                    if (!newFile) {
                        Log.e("SPLAEZXQ", "音频文件创建失败")
                    }
                }
                val muxer = MediaMuxer(audioPath!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                //添加指定的格式化
                val muxerTrackIndex = muxer.addTrack(audioTrackFormat)
                //开始封装
                muxer.start()
                // 读取的缓冲区大小
                val readerBufSize = 1024*500

                // Every sample is read into this one 512000-byte buffer, which is reused on each
                // pass of the loop.
                val readerBuf = ByteBuffer.allocate( readerBufSize)
                val bufferInfo = MediaCodec.BufferInfo()

                // 用相邻两帧的时间差作为每帧的时间增量
                var previousSampleTime: Long = 0
                var sampleTimeStep: Long = 0
                // Measures the timestamp gap: a sync first sample is skipped, then the gap between
                // the next two samples is taken. For example, with samples at 0, 20000 and 40000
                // µs and a sync first sample, previousSampleTime is 20000 and sampleTimeStep is
                // 20000.
                mediaExtractor.readSampleData(readerBuf, 0)
                if (mediaExtractor.sampleFlags == MediaExtractor.SAMPLE_FLAG_SYNC) {
                    mediaExtractor.advance()
                }
                mediaExtractor.readSampleData(readerBuf, 0)
                previousSampleTime = mediaExtractor.sampleTime
                mediaExtractor.advance()
                mediaExtractor.readSampleData(readerBuf, 0)
                sampleTimeStep = Math.abs(mediaExtractor.sampleTime - previousSampleTime)
                // 重置读取出指针
                mediaExtractor.unselectTrack(audioTrackIndex)
                mediaExtractor.selectTrack(audioTrackIndex)

                while (true) {
                    // 从数据头开始读取
                    val readSampleCount = mediaExtractor.readSampleData(readerBuf, 0)
                    if (readSampleCount < 0) {
                        break // MediaExtractor#readSampleData返回值小于0表示已经读到末尾
                    }
                    // Flags are read before advance(), so they belong to the sample just read.
                    bufferInfo.flags = mediaExtractor.sampleFlags
                    // 移动游标
                    mediaExtractor.advance()
                    //构造MediaCodec需要的结构
                    bufferInfo.size = readSampleCount;
                    bufferInfo.offset = 0
                    // The source's own sample times are not copied. presentationTimeUs starts at 0
                    // and gains one step before each write, so with a 20000 µs step the samples
                    // land at 20000, 40000, 60000 µs and so on.
                    bufferInfo.presentationTimeUs += sampleTimeStep
                    // 写入数据
                    muxer.writeSampleData(muxerTrackIndex, readerBuf, bufferInfo)
                }

                // stop finishes the container and release frees the muxer; success is reported
                // only after both.
                muxer.stop()
                muxer.release()

                Log.e("SPLAEZXQ", "提取成功")

                callback?.onResult(true)
            } catch (e: FileNotFoundException) {
                Log.e("SPLAEZXQ", "separate: 错误原因=$e")
                e.printStackTrace()
                callback?.onResult(false)
            } catch (e: IOException) {
                Log.e("SPLAEZXQ", "separate: 222错误原因=$e")
                e.printStackTrace()
                callback?.onResult(false)
            }
            // The extractor is released here after success or after a caught IOException.
            mediaExtractor.release()
        } finally {
        }
    }
}
