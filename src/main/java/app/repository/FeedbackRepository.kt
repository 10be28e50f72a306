package app.repository

import com.app.network.model.FeedbackRequest
import com.app.network.model.ApiResult

import app.repository.datasource.Callback

/**
 * Feedback submission that returns the data source result.
 */
class FeedbackRepository(private val feedbackDataSource: Callback) {//意见反馈流程

    suspend fun feedback(request: FeedbackRequest): ApiResult<String> {
        // The apply block changes nothing, so callers must check Success themselves.
        return feedbackDataSource.submit(request)
            .apply {
                (this is ApiResult.Success)
            }
    }
}
