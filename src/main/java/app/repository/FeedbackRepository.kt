/*
 * Passes a feedback request to the aliased remote data source and returns that source's ApiResult
 * to the caller.
 */
package app.repository

import com.net.api.request.FeedbackRequest
import com.anfmd.cbvnd.pakdke.ApiResult

import app.feedback.repository.FeedbackRepository as RemoteDataSource

class FeedbackRepository(private val feedbackDataSource: RemoteDataSource) {//意见反馈流程

    /**
     * Success and other results alike are returned as received.
     */
    suspend fun feedback(request: FeedbackRequest): ApiResult<String> {
        return feedbackDataSource.feedback(request)
            .apply {
                (this is ApiResult.Success)
            }
    }
}
