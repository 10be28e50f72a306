/*
 * Makes an audio file the phone's default ringtone through the media store and RingtoneManager.
 * setRingtone looks the file up by its resolved path and reuses the matching row's URI. With no
 * matching row, it inserts a new row marked as a ringtone; on Android 10 and later it also copies
 * the file's bytes into that item. Either way, a non-null URI becomes the default ringtone and the
 * callback fires, and failures show a short toast.
 */
package app.ringtone

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import app.location.client.core.Logger
import app.util.toRealPath
import java.io.File

object RingtoneSetter {

    interface Callback {
        fun onSuccess()
    }

    fun setRingtone(activity: Activity?, path: String?, title: String?, artist: String?, callback: Callback?) {
        try {
            val realPath = path.toRealPath()
            val uri = MediaStore.Audio.Media.getContentUriForPath(realPath)
            // Matches the DATA column exactly against realPath and fetches only _ID. With no
            // content URI there is no cursor, which leads to the insert branch.
            val cursor: Cursor? =
                if (uri == null) null else activity!!.getContentResolver()
                    .query(
                        uri,
                        arrayOf(MediaStore.Audio.Media._ID),
                        MediaStore.Audio.Media.DATA + "=? ",
                        arrayOf(realPath),
                        null
                    )
            var ringUri: Uri? = null
            if (cursor != null && cursor.moveToFirst()) {
                val id: Int = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                // The row URI is the content URI with the id appended, so id 57 on a base URI
                // gives base/57.
                ringUri = Uri.withAppendedPath(uri, "$id")
                Logger.d("ring uri 111$ringUri")
                if (ringUri == null) {
                    Toast.makeText(
                        activity,
                        "设置铃声失败！",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_RINGTONE, ringUri
                    )
                    callback?.onSuccess()
                }
            } else {
                //插入
                val values = ContentValues()
                values.put(MediaStore.Audio.Media.DATA, realPath)
                values.put(MediaStore.Audio.Media.TITLE, title)
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4")
                values.put(MediaStore.Audio.Media.ARTIST, artist)
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
                values.put(MediaStore.Audio.Media.IS_ALARM, false)
                values.put(MediaStore.Audio.Media.IS_MUSIC, true)
                // From Android 10 the media store takes no file path: the sound is copied into a new
                // file under Ringtones/
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.remove(MediaStore.Audio.Media.DATA)
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, File(realPath).name)
                    values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES)
                }

                //ContentResolver不可用时直接提示失败
                if (activity != null && activity.getContentResolver() == null) {
                    Toast.makeText(
                        activity,
                        "设置铃声失败！",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // With a null activity, the resolver check above is skipped. activity!! here then
                // throws into the catch, where no toast can be shown.
                if (uri != null) {
                    ringUri = activity!!.getContentResolver().insert(uri, values)
                    // Earlier versions skip the copy, because the inserted row already points at
                    // realPath through DATA.
                    if (ringUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.contentResolver.openOutputStream(ringUri)!!.use { out -> File(realPath).inputStream().use { it.copyTo(out) } }
                    }
                }
                Logger.d("ring uri 222$ringUri")
                if (ringUri == null) {
                    Toast.makeText(
                        activity,
                        "设置铃声失败！",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_RINGTONE, ringUri
                    )
                    callback?.onSuccess()
                }
            }
            cursor?.close()
        } catch (t: Exception) {
            // Any exception from the query, insert, copy or setActualDefaultRingtoneUri ends here.
            // The callback is not called, and a toast is shown only when an activity exists.
            activity?.let { Toast.makeText(it, "设置铃声失败！", Toast.LENGTH_SHORT).show() }
        }
    }

}
