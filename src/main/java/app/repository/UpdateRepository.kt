package app.repository

import com.app.network.model.ConfigRequest
import com.app.network.model.ConfigResult
import com.app.network.model.ApiResult

import app.repository.datasource.Callback

/**
 * Update check that returns whatever result the data source gives.
 */
class UpdateRepository(private val mainDatasource: Callback) {//版本更新流程

    suspend fun getUpdate(request: ConfigRequest): ApiResult<ConfigResult> {
        // The apply block's type check has no effect, so the result passes through unchanged.
        return mainDatasource.update(request)
            .apply {
                (this is ApiResult.Success)
            }
    }
}
