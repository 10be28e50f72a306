/*
 * Requests update configuration from the aliased remote data source and hands its ApiResult
 * straight back to the caller.
 */
package app.repository

import com.data.remote.model.ConfigRequest
import com.data.remote.model.ConfigResult
import com.anfmd.cbvnd.pakdke.ApiResult

import app.feedback.repository.FeedbackRepository as RemoteDataSource

class UpdateRepository(private val mainDatasource: RemoteDataSource) {//版本更新流程

    /**
     * Suspends until getUpdateStatu returns, and the result is not altered whatever its outcome.
     */
    suspend fun getUpdate(request: ConfigRequest): ApiResult<ConfigResult> {
        return mainDatasource.getUpdateStatu(request)
            .apply {
                (this is ApiResult.Success)
            }
    }
}
