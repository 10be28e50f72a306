package com.anfmd.cbvnd.pakdke

/**
 * Outcome of a repository call: the server's data on success, the failure otherwise.
 */
abstract class ApiResult<out T> {
    /**
     * Success does not promise data: data may be null.
     */
    class Success<out T>(val data: T?) : ApiResult<T>()
    class Error(val exception: Exception) : ApiResult<Nothing>()
}
