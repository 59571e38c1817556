package vn.go.fenvibex.model

import org.json.JSONObject

/** A place with its current weather; the same JSON shape comes from the server and is kept in storage. */
class ItemWeatherLocation(
    val id: Int,
    val name: String?,
    val temperature: Int,
    val high: Int,
    val low: Int,
    val description: String?,
    val icon: String?
) {
    fun toJson(): JSONObject = JSONObject().put("id", id).put("name", name).put("temperature", temperature)
        .put("high", high).put("low", low).put("description", description).put("icon", icon)

    companion object {
        // Missing keys read as 0 or an empty string. A null name, description or icon is dropped
        // by put() in toJson, so after a save and reload it comes back as an empty string.
        fun fromJson(o: JSONObject) = ItemWeatherLocation(
            o.optInt("id"), o.optString("name"), o.optInt("temperature"), o.optInt("high"),
            o.optInt("low"), o.optString("description"), o.optString("icon")
        )
    }
}
