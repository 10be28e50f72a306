package common.library.base.util.puzzle

import android.graphics.Bitmap

/** Receives the stitched picture of [Callback.compose] (null when nothing could be stitched). */
open class PermissionDialogBuilder {
    open fun onResult(bitmap: Bitmap?) {}
}
