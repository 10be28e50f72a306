package app.api.remote

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that adds the common parameters (brand, reqtime, appver, channel...) to the query of
 * every request; a parameter the request already carries is left as the caller set it.
 */
class LoadingDialog(private val params: Map<String, Any>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder()
        for ((key, value) in params) {
            if (request.url.queryParameter(key) == null) {
                url.addQueryParameter(key, value.toString())
            }
        }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
