/*
 * Builds a Retrofit RemoteApi for one host type and hands it out lazily through api. The first
 * read of api calls createService, which resolves the base URL with baseUrlFor and gets a new
 * OkHttp client from buildClient. That client runs the common-parameter interceptor, BASIC logging
 * and timingInterceptor in that order, with fixed timeouts.
 */
package app.api.remote

import android.annotation.SuppressLint
import app.location.client.core.AppInfo
import app.location.client.core.DeviceInfo
import app.location.client.core.PreferenceStore
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 服务工厂
 */
class ServiceFactory(hostType: Int) {

    /**
     * This must stay lazy because buildClient reads timingInterceptor, which is declared further
     * down; creating the service eagerly would pass a null interceptor.
     */
    val apiLazy: Lazy<RemoteApi> = lazy {
        createService(
            RemoteApi::class.java,
            hostType
        )
    }
    val api: RemoteApi get() = apiLazy.value

    /**
     * 公共参数
     */
    fun commonParams(): Map<String, Any> {
        // The map is filled once per buildClient call, so reqtime holds the moment the client was
        // built.
        val map = HashMap<String, Any>()
        map["brand"] = DeviceInfo.getManufacturer().lowercase(Locale.getDefault())
        map["reqtime"] = System.currentTimeMillis()
        map["reqAppSource"] = "ykxj"
        // Dots are removed before parsing, so "1.2.3" becomes 123; a name with any other non-digit
        // character makes toInt throw.
        map["appver"] = AppInfo.getAppVersionName().replace(".", "").toInt()
        map["reqimei"] = ""
        map["channel"] = PreferenceStore.getString("cpt_chl") ?: ""
        return map
    }

    fun buildClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // 公共参数拦截器
        val commonIntercepter = LoadingDialog(commonParams())
        builder.addInterceptor(commonIntercepter)

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        builder.addInterceptor(loggingInterceptor)
        builder.addInterceptor(timingInterceptor)

        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(20, TimeUnit.SECONDS)
        builder.writeTimeout(20, TimeUnit.SECONDS)

        val client = builder.build();
        return client
    }

    @SuppressLint("BinaryOperationInTimber")
    val timingInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val t1 = System.nanoTime()
            val response = chain.proceed(request)
            val t2 = System.nanoTime()
            var contentType: MediaType? = null
            var content: String? = null

            if (response.body != null) {
                contentType = response.body?.contentType();
                // string() drains the body, which can be read only once, so the response is
                // rebuilt below with a new body holding the same text and content type; a null
                // body stays null.
                content = response.body?.string();
            }

            val newResponse = response.newBuilder();
            newResponse.body(content?.let { it.toResponseBody(contentType) })

            return newResponse.build()
        }
    }


    fun <S> createService(serviceClass: Class<S>, hostType: Int): S {
        val builder = Retrofit.Builder();
        builder.client(buildClient())
        // This throws for host types outside 2..5, so an unknown hostType fails only on the first
        // read of api.
        builder.baseUrl(baseUrlFor(hostType))
        builder.addConverterFactory(GsonConverterFactory.create())
        return builder.build().create(serviceClass)
    }

}
