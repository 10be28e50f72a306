package app.ringtone.core.common.util

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Centre-crops a cover and rounds its corners by the given radius in pixels.
 */
class RoundedCornersTransform(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Cropped first, so the corners are rounded at the final output size rather than the
        // source's.
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(pool, cropped, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The radius is part of the key, so a cover cached at one radius is never reused for
        // another.
        messageDigest.update("RoundedCornersTransform$radius".toByteArray())
    }

    /**
     * equals and hashCode match the cache key: two transforms with the same radius are
     * interchangeable.
     */
    override fun equals(other: Any?): Boolean = other is RoundedCornersTransform && other.radius == radius

    override fun hashCode(): Int = ("RoundedCornersTransform".hashCode() * 31) + radius
}
