package app.location.client.core

import android.util.Log

object Logger {

    fun d(msg: String?) {
        Log.d("app", msg ?: "null")
    }
}
