package app.location.client.core

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

/**
 * Click helpers built on RxView; each bind subscribes without keeping the subscription, so it
 * lasts as long as the view emits.
 */
object ClickBinder {

    fun interface Callback {
        fun call()
    }

    // Ignores repeated clicks for two seconds after the first one
    fun bindClick(view: View, onEvent: Callback) {
        // throttleFirst passes the first click, then drops any more until two seconds have passed.
        RxView.clicks(view)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { onEvent.call() }
    }

    // Ignores repeated clicks for l milliseconds after the first one
    fun bindClickWithDelay(view: View, l: Long, onEvent: Callback) {
        RxView.clicks(view)
            .throttleFirst(l, TimeUnit.MILLISECONDS)
            .subscribe { onEvent.call() }
    }
}
