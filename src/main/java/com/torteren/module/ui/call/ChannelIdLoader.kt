/*
 * Fetches a category tree from a remote service, picks three channel ids out of it by category
 * name, stores them on the given fragment and then asks the fragment to refresh its videos. The
 * returned list is split in two: categories outside one fixed group id, and that group's own
 * children. The latest and hot ids come from the first list and the cool id from the second. Any
 * exception is swallowed. Only timeouts and TLS handshake failures replace the video list with the
 * no-network layout.
 */
package com.torteren.module.ui.call

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dh.camera.memorizing.R
import com.video.call.ui.home.bean.ListResponse
import app.api.remote.ServiceFactory
import java.util.HashMap
import java.util.UUID
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Fills fragment's channel ids from the remote category tree, then refreshes its videos. Failures
 * are caught here and never reach the caller.
 */
suspend fun loadChannelIds(
    key:String,
    fragment:VideoCallFragment
) {
    try {
        val map = HashMap<String, Any>()

        map["a"] = key
        map["id"] = "318633"
        map["px"] = 0
        map["ps"] = 20
        // "tc" gets a fresh random UUID on every call, with its dashes removed, leaving 32 hex
        // characters.
        map["tc"] = UUID.randomUUID().toString().replace("-", "")

        val response = ServiceFactory(4)
            .api
            .colSub(map)


        // When data or cols is null the block is skipped, so no ids are set and refreshVideos is
        // not called.
        response.data?.cols?.run {
            // top-level categories, without the "318629" group
            val topCategories =
                filter { it.id != "318629" }

            // sub-categories of the "318629" group
            val subCategories =
                filter { it.id == "318629" }[0].cols as List<ListResponse.DataDTO.ColsDTO>

            // Both lists are built before any assignment. If the group is missing, the [0] index
            // throws first, the catch below ends the call, and all three ids keep their old
            // values.
            topCategories.forEach {
                if (it.name == "最新"){
                    fragment.latestChannelId = it.id

                }else if (it.name == "最热"){
                    fragment.hotChannelId = it.id
                }
            }

            subCategories.forEach {
                if (it.name == "炫酷") {
                    fragment.coolChannelId = it.id
               }
            }
            // Runs only after every matching name has been applied. If a name appears twice, the
            // last match wins.
            fragment.refreshVideos()
        }

    } catch (ex: Exception) {
        // Any other exception, including a failed cast or index above, leaves the screen
        // unchanged.
        if (ex is SocketTimeoutException || ex is SSLHandshakeException) {
            // The fragment's view can be null, and the ?. calls then skip the visibility change.
            fragment.view?.findViewById<RecyclerView>(R.id.rcv_video)?.visibility = View.GONE
            fragment.view?.findViewById<LinearLayout>(R.id.ll_no_network)?.visibility = View.VISIBLE
        }
    }

}
