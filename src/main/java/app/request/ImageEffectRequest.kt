package app.request

import app.api.remote.ServiceFactory
import app.location.client.core.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The AI effect request of the photo screens (comic face, age, hairstyle and the other effects):
 * sends the Base64 image(s) with the effect type, style, age and option to the image service
 * (host 3) and hands back the Base64 result.
 */
class ImageEffectRequest {

    fun requestProcess(
        type: Int,
        image: String,
        image2: String,
        style: String,
        age: Int,
        option: String,
        callback: RequestCallback
    ) {
        val params = HashMap<String, Any>()
        params["type"] = type
        params["image"] = image
        params["image2"] = image2
        params["style"] = style
        params["age"] = age
        params["option"] = option
        params["access_token"] = PreferenceStore.getString("access_token") ?: ""
        GlobalScope.launch(Dispatchers.IO) {
            val result = try {
                ServiceFactory(3).api.aiEffect(params)
            } catch (e: Exception) {
                null
            }
            val picture = result?.image
            if (result == null || (result.error_code ?: 0) != 0 || picture.isNullOrEmpty()) {
                callback.error()
            } else {
                callback.onSuccess(picture)
            }
        }
    }
}
