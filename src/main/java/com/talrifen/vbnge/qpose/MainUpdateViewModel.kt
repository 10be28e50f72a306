/*
 * Fetches update configuration: a UI coroutine runs the repository call on the IO dispatcher, then
 * publishes a successful result or shows a toast.
 */
package com.talrifen.vbnge.qpose

import androidx.lifecycle.MutableLiveData
import app.repository.UpdateRepository
import app.location.client.core.ToastUtil
import com.anfmd.cbvnd.pakdke.ApiResult
import com.data.remote.model.ConfigRequest
import com.data.remote.model.ConfigResult
import com.common.base.arch.viewmodel.LaunchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainUpdateViewModel(private val maRepository: UpdateRepository) : LaunchViewModel() {
    /**
     * Set only on success, so a failed call leaves the earlier value in place.
     */
    val updateResult = MutableLiveData<ConfigResult?>()

    fun getMainUpdate(body: ConfigRequest) = launchUI {
        val result = withContext(Dispatchers.IO) {
            maRepository.getUpdate(body)
        }
        if (result is ApiResult.Success) {
            updateResult.value = result.data
        }else{
            // Every result other than Success reaches this branch and shows this same toast.
            ToastUtil.showToast("您已是最新版本")
        }
    }
}
