package app.weather.forecast.listener

import vn.go.fenvibex.model.ItemWeatherLocation

/** What the weather sheets report about the followed locations. */
interface LocationSelectListener {
    /** A location was chosen to follow. */
    fun onLocationSelected(itemObj: ItemWeatherLocation)

    /** A followed location was removed. */
    fun onLocationRemoved(location: ItemWeatherLocation) {}

    /** A followed location was picked to be shown. */
    fun onLocationPicked(itemObj: ItemWeatherLocation) {}
}
