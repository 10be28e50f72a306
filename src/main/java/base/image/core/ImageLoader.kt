package base.image.core

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dh.camera.memorizing.R

/**
 * Loads an image URL or path into an ImageView; the work is Glide's.
 * `show()` shows a placeholder while loading and on failure.
 */
class ImageLoader private constructor() {

    private var url: String? = null
    private var placeholder = false

    fun load(url: String?): ImageLoader {
        this.url = url
        return this
    }

    fun show(): ImageLoader {
        placeholder = true
        return this
    }

    fun into(view: ImageView) {
        // Centre crop always applies; the placeholder only when show() was called before into().
        var options = RequestOptions().centerCrop()
        if (placeholder) {
            options = options.placeholder(R.color.wallpaper_placeholder).error(R.color.wallpaper_placeholder)
        }
        // Glide.with(view) ties the request to the view, so a detached view's load is dropped.
        Glide.with(view).load(url).apply(options).into(view)
    }

    companion object {
        /**
         * A new builder per call keeps one load's options out of the next.
         */
        fun get(): ImageLoader = ImageLoader()
    }
}
