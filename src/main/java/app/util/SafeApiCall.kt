package app.util

import com.anfmd.cbvnd.pakdke.ApiResult
import kotlinx.coroutines.CancellationException

/**
 * Runs a remote call and turns any failure it throws (no connection, an HTTP error status, a
 * malformed body) into ApiResult.Error; cancellation is passed on.
 */
suspend fun <T> safeApiCall(call: suspend () -> ApiResult<T>): ApiResult<T> {
    return try {
        call()
    } catch (e: CancellationException) {
        // Rethrown so a cancelled coroutine stops instead of reporting ApiResult.Error.
        throw e
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}
