/*
 * Keeps a history of VideoListResponse.DataDTO entries as one JSON array in PreferenceStore under
 * "history_manager". add rereads the whole list, appends and writes it all back.
 */
package app.ringtone

import android.text.TextUtils
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.location.client.core.PreferenceStore

object CallHistoryManager {
    fun add(historyEntity: VideoListResponse.DataDTO) {
        val list = load()
        list.add(historyEntity)
        save(list)
    }

    fun load(): MutableList<VideoListResponse.DataDTO> {
        val data = PreferenceStore.getString("history_manager")
        if (TextUtils.isEmpty(data))
            return mutableListOf()

        return Gson().fromJson(data, object : TypeToken<List<VideoListResponse.DataDTO>>() {}.type)
    }

    fun save(list: MutableList<VideoListResponse.DataDTO>) {
        // An empty list is never written, so saving one leaves the previously stored entries in
        // place.
        if (list.isEmpty())
            return
        PreferenceStore.put("history_manager", Gson().toJson(list))
    }
}
