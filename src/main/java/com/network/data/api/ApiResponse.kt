/*
 * Holds a server reply; apiData returns data for code 200, else throws ApiException.
 */
package com.network.data.api

import app.api.remote.ApiException

data class ApiResponse<T>(val code: Int, val message: String, var data: T?) {
    fun apiData(): T? {
        if (code != 200) {
            throw ApiException(code, message)
        }
        return data?.let { data }
    }
}
