/*
 * Checks the selection count when the start button is tapped: fewer than 2 or more than 6 paths
 * shows a toast, while 2 to 6 inclusive shows the loading indicator and runs startPuzzleTask on
 * the main thread in GlobalScope, which is not tied to the activity's lifecycle.
 */
package com.bramerel.editor.ui.process

import app.location.client.core.ToastUtil
import com.dh.camera.memorizing.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SelectionCheck(val activity: PictureChooseActivity) : () -> Unit {
        override fun invoke() {
            if (activity.selectedUrls.size < 2) {
                ToastUtil.show("请选择至少2张图片")
            } else if (activity.selectedUrls.size > 6) {
                ToastUtil.show("图片不能超过6张")
            } else {
                activity.showLoading(R.string.common_loading)
                GlobalScope.launch(Dispatchers.Main) {
                    startPuzzleTask(activity)
                }

            }
        }
    }
