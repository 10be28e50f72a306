// Stand-in for Anko's org.jetbrains.anko.sdk27.coroutines listener helpers (Anko is not served by Maven Central).
package org.jetbrains.anko.sdk27.coroutines

import android.widget.SeekBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun SeekBar.onSeekBarChangeListener(
    context: CoroutineContext = Dispatchers.Main,
    init: __SeekBar_OnSeekBarChangeListener.() -> Unit
) {
    val listener = __SeekBar_OnSeekBarChangeListener(context)
    listener.init()
    setOnSeekBarChangeListener(listener)
}

@Suppress("ClassName")
class __SeekBar_OnSeekBarChangeListener(private val context: CoroutineContext) : SeekBar.OnSeekBarChangeListener {
    private var _onProgressChanged: (suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit)? = null
    private var _onStartTrackingTouch: (suspend CoroutineScope.(SeekBar?) -> Unit)? = null
    private var _onStopTrackingTouch: (suspend CoroutineScope.(SeekBar?) -> Unit)? = null

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val handler = _onProgressChanged ?: return
        GlobalScope.launch(context) { handler(seekBar, progress, fromUser) }
    }

    fun onProgressChanged(listener: suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit) {
        _onProgressChanged = listener
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        val handler = _onStartTrackingTouch ?: return
        GlobalScope.launch(context) { handler(seekBar) }
    }

    fun onStartTrackingTouch(listener: suspend CoroutineScope.(SeekBar?) -> Unit) {
        _onStartTrackingTouch = listener
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val handler = _onStopTrackingTouch ?: return
        GlobalScope.launch(context) { handler(seekBar) }
    }

    fun onStopTrackingTouch(listener: suspend CoroutineScope.(SeekBar?) -> Unit) {
        _onStopTrackingTouch = listener
    }
}
