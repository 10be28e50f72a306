package com.ui.widget.span

import android.text.SpannableStringBuilder
import android.widget.TextView

/**
 * Builds a TextView's text from pieces appended in order; create() sets it on the view.
 */
class SpanBuilder private constructor(private val textView: TextView) {

    private val text = SpannableStringBuilder()

    /**
     * Pieces appear in call order; returns this for chaining.
     */
    fun append(piece: String): SpanBuilder {
        text.append(piece)
        return this
    }

    fun create(): SpannableStringBuilder {
        textView.text = text
        return text
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView): SpanBuilder = SpanBuilder(textView)
    }
}
