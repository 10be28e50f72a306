/*
 * Declares a Retrofit service in which each suspend function sends one HTTP request and returns
 * the decoded body. Paths are relative, so they resolve against the base URL of whichever Retrofit
 * instance builds this interface. The config and feedback calls return an ApiResponse wrapper,
 * while the other calls return their result types directly.
 */
package app.api.remote

import com.data.remote.model.ConfigRequest
import com.data.remote.model.ConfigResult
import com.net.api.request.FeedbackRequest
import com.service.remote.bean.ImageProcessResult
import com.appbase.remote.bean.ProtocolInfo
import com.network.data.api.ApiResponse
import com.video.call.ui.home.bean.ListResponse
import com.toolkit.media.query.remote.bean.PhoneLocationResult
import com.alsarel.fkkdle.vbfnui.calsow.benad.VideoListResponse
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Keeps Map<String, Any> parameters free of Java wildcard types, which Retrofit rejects when it
 * parses method signatures.
 */
@JvmSuppressWildcards
interface RemoteApi {
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun configInfoList(@Body req: ConfigRequest): ApiResponse<ConfigResult>

    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getConfig(): ApiResponse<List<ProtocolInfo>>

    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun feedbackAdd(@Body req: FeedbackRequest): ApiResponse<String>

    /**
     * Retrofit throws on a null map value, so callers must leave out null entries even though the
     * type allows them.
     */
    @GET("phonearea.php")
    suspend fun phoneArea(@QueryMap params: Map<String, Any?>): PhoneLocationResult

    /**
     * Each map entry becomes a form field, encoded from its value's toString().
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/contrast_enhance")
    suspend fun contrastEnhance(@FieldMap params: Map<String, Any>): ImageProcessResult

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/dehaze")
    suspend fun dehaze(@FieldMap params: Map<String, Any>): ImageProcessResult

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/stretch_restore")
    suspend fun stretchRestore(@FieldMap params: Map<String, Any>): ImageProcessResult

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/selfie_anime")
    suspend fun selfieAnime(@FieldMap params: Map<String, Any>): ImageProcessResult

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/style_trans")
    suspend fun styleTrans(@FieldMap params: Map<String, Any>): ImageProcessResult

    @GET("p/q_col_sub")
    suspend fun colSub(@QueryMap params: Map<String, Any>): ListResponse

    /**
     * The same null-value rule as phoneArea applies here.
     */
    @GET("p/q_colres_vr")
    suspend fun colresVr(@QueryMap params: Map<String, Any?>): VideoListResponse

    /**
     * Uses the same form-field encoding as contrastEnhance.
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/ai_effect")
    suspend fun aiEffect(@FieldMap params: Map<String, Any>): ImageProcessResult
}
