/*
 * Keeps the loading indicator up for 1.2 seconds, hides it, then opens PuzzleSaveActivity for a
 * result, passing selectedUrls under "imageUriList".
 */
package com.bramerel.editor.ui.process

import android.content.Intent
import kotlinx.coroutines.delay

suspend fun startPuzzleTask(activity: PictureChooseActivity) {
    delay(1200L)
    activity.dismissLoading()

    val intent = Intent(
        activity,
        PuzzleSaveActivity::class.java
    )
    intent.putStringArrayListExtra(
        "imageUriList",
        activity.selectedUrls
    )
    activity.startActivityForResult(intent, activity.requestCode)
}
