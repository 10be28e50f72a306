/*
 * Sends feedback and config requests to a remote api and turns each reply into an ApiResult. Each
 * public method runs its private worker inside safeApiCall, and each worker builds its api from
 * ServiceFactory(2) for that call.
 */
package app.feedback.repository

import app.api.remote.ServiceFactory
import app.util.safeApiCall
import com.anfmd.cbvnd.pakdke.ApiResult
import com.data.remote.model.ConfigRequest
import com.data.remote.model.ConfigResult
import com.net.api.request.FeedbackRequest
import java.io.IOException

class FeedbackRepository {

    suspend fun feedback(body: FeedbackRequest): ApiResult<String> {
        return safeApiCall {
            requestFeedback(body)
        }
    }

    private suspend fun requestFeedback(
        body: FeedbackRequest
    ): ApiResult<String> {
        val api = ServiceFactory(2).api
        val response = api.feedbackAdd(body)

        // Only code 200 counts as success; any other code, e.g. 404, becomes an Error whose
        // message is the fixed text followed directly by response.message, with no separator.
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(IOException("Failed to get feedback" + response.message))
        }
    }

    suspend fun getUpdateStatu(body: ConfigRequest): ApiResult<ConfigResult> {
        return safeApiCall {
            updateStatu(body)
        }
    }

    private suspend fun updateStatu(body: ConfigRequest): ApiResult<ConfigResult> {
        val api = ServiceFactory(2).api
        val response = api.configInfoList(body)

        // Uses the same 200 check as the feedback path, but wraps response.data as a ConfigResult.
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(IOException("Failed to get config" + response.message))
        }
    }
}
