package app.location.client.core

import android.content.Context
import android.content.SharedPreferences
import com.core.app.holder.AppContextHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The app's one preference store, kept in a single SharedPreferences file.
 */
object PreferenceStore {

    private val prefs: SharedPreferences
        get() = AppContextHolder.get().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun getInstance(): PreferenceStore = this

    fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun put(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun put(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getString(key: String): String? = prefs.getString(key, null)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun get(key: String): Boolean = getBoolean(key)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    // True once the key has been stored as shown
    fun hasShown(key: String): Boolean = getBoolean(key)

    fun remove(key: String) = prefs.edit().remove(key).apply()

    // A list kept as JSON under one key; an absent key gives an empty list
    fun <T> getDataList(key: String): MutableList<T> {
        val json = prefs.getString(key, null) ?: return mutableListOf()
        return Gson().fromJson<MutableList<T>>(json, object : TypeToken<MutableList<String>>() {}.type)
    }

    fun setDataList(key: String, list: List<*>) = put(key, Gson().toJson(list))
}
