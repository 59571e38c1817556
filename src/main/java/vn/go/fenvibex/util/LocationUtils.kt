package vn.go.fenvibex.util

import android.content.Context
import common.config.AppConfig
import org.json.JSONArray
import org.json.JSONException
import vn.go.fenvibex.model.ItemWeatherLocation

/** The weather locations the user follows, kept on the device in the order they were added. */
object LocationUtils {
    private const val KEY_LOCATIONS = "KEY_WEATHER_LOCATIONS"

    fun getSavedLocations(context: Context): List<ItemWeatherLocation>? {
        // Both "nothing saved" and unreadable JSON return null. The add and remove paths treat
        // null as an empty list, so unreadable storage is overwritten on the next save.
        val raw = AppConfig.getPreferences(context).getString(KEY_LOCATIONS, null) ?: return null
        val array = try {
            JSONArray(raw)
        } catch (e: JSONException) {
            return null
        }
        return (0 until array.length()).mapNotNull { i -> array.optJSONObject(i)?.let { ItemWeatherLocation.fromJson(it) } }
    }

    /** Returns false, saving nothing, when a location with the same id is already followed. */
    fun addLocation(context: Context, item: ItemWeatherLocation): Boolean {
        val locations = getSavedLocations(context).orEmpty()
        // Duplicates are decided by id alone. An existing entry's other fields are left as they
        // were.
        if (locations.any { it.id == item.id }) return false
        save(context, locations + item)
        return true
    }

    fun removeLocation(context: Context, item: ItemWeatherLocation) {
        // Every entry with this id is removed. An unknown id rewrites the same list.
        save(context, getSavedLocations(context).orEmpty().filter { it.id != item.id })
    }

    private fun save(context: Context, locations: List<ItemWeatherLocation>) {
        val array = JSONArray()
        locations.forEach { array.put(it.toJson()) }
        // apply() updates the in-memory preferences at once, so a following getSavedLocations
        // already sees this list.
        AppConfig.getPreferences(context).edit().putString(KEY_LOCATIONS, array.toString()).apply()
    }
}
