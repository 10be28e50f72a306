package com.alsarel.fkkdle.vbfnui.walppde

import android.app.WallpaperManager
import android.graphics.Bitmap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric 4.18.1's own WallpaperManager shadow cannot load on SDK 35 (it names an SDK 36
 * class); this one keeps the bitmap the app sets.
 */
@Implements(WallpaperManager::class)
class WallpaperManagerShadow {

    /**
     * A null bitmap throws instead of being recorded, so lastBitmap only ever holds a real image.
     * The returned 1 is a non-zero id.
     */
    @Implementation
    fun setBitmap(bitmap: Bitmap?): Int {
        if (bitmap == null) throw IllegalArgumentException("no bitmap")
        lastBitmap = bitmap
        return 1
    }

    companion object {
        /**
         * It lives in the companion so tests can read it without the shadow instance.
         */
        var lastBitmap: Bitmap? = null
    }
}
