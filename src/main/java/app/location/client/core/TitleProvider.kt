package app.location.client.core

/**
 * The city title the calendar watermark card shows: the city of the last location result
 * (written by the camera tab under "location_city_city"), or null before any result.
 */
object TitleProvider {
    fun getCityTitle(): CharSequence? = PreferenceStore.getString("location_city_city")
}
