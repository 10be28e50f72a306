package app.util.core.core

import android.content.res.Resources
import android.util.TypedValue

/**
 * Example: at density 3 and font scale 1, sp(14f) gives 42.
 */
object DensityUtil {

    /** Scaled pixels to pixels, by the system's display metrics and font scale. */
    @JvmStatic
    fun sp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Resources.getSystem().displayMetrics).toInt()
}
