/*
 * Sends a feedback request through the repository on the IO dispatcher and publishes a successful
 * reply string through a LiveData that observers can watch.
 */
package com.talrifen.vbnge.qpose

import androidx.lifecycle.MutableLiveData
import app.repository.FeedbackRepository
import com.anfmd.cbvnd.pakdke.ApiResult
import com.net.api.request.FeedbackRequest
import com.common.base.arch.viewmodel.LaunchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : LaunchViewModel() {
    val feedbackMessage: MutableLiveData<String> = MutableLiveData()
    
    fun getFeedback(beanWm: FeedbackRequest) = launchUI {
        // Only a Success result is handled, so any other result leaves feedbackMessage unchanged
        // and observers receive nothing.
        when (val data = withContext(Dispatchers.IO) { feedbackRepository.feedback(beanWm) }) {
            is ApiResult.Success<String> -> {
                feedbackMessage.value = data.data
            }
        }
    }
    
}
