/*
 * Requests the location list and turns the reply into a success flag, an error message, a count
 * and parsed items. A LocationSession wraps the HTTP client and is handed to the caller before the
 * request starts. The session also posts the outcome to the main thread and drops it if the caller
 * released the session first. Network failures and error replies both end in a single
 * onLocationsLoaded call.
 */
package app.weather.forecast.data

import android.content.Context
import app.weather.forecast.R
import org.json.JSONException
import org.json.JSONObject
import vn.galnodex.longan.service.ApiClient
import vn.galnodex.longan.service.RequestParams
import vn.galnodex.longan.util.ApiHelper
import vn.go.fenvibex.model.ItemWeatherLocation

/** Loads the weather locations from v1/utility/locations (a "keyword" param filters by name); results reach the callback on the main thread. */
object LocationRepository {

    interface LocationLoadCallback {
        fun onSessionReady(loader: LocationSession?)
        fun onLocationsLoaded(success: Boolean, message: String?, total: Int?, items: ArrayList<ItemWeatherLocation>?)
    }

    fun fetchLocations(context: Context, params: RequestParams? = null, callback: LocationLoadCallback) {
        val session = LocationSession(ApiClient(context))
        // Handed over before the request is sent, so the caller can release it even while the
        // request is still running.
        callback.onSessionReady(session)
        session.client.request(false, ApiHelper.buildApiUrl("v1/utility/locations"), params, object : ApiClient.ApiCallback {
            override fun onSuccess(statusCode: Int, response: String?) {
                val reply = try {
                    JSONObject(response ?: "")
                } catch (e: JSONException) {
                    null
                }
                // An unparsable body gives a null reply and falls to NO_RESPONSE. optInt yields 0
                // when "status" is absent, so such a reply also counts as failed.
                val status = reply?.optInt("status") ?: ApiClient.NO_RESPONSE
                val array = reply?.optJSONArray("result")
                val items = if (status == 200) {
                    (0 until (array?.length() ?: 0)).mapNotNullTo(ArrayList()) { i -> array!!.optJSONObject(i)?.let { ItemWeatherLocation.fromJson(it) } }
                } else null
                // The message is null on success. Otherwise it is the server's "msg", or the
                // network-error text when "msg" is missing or empty.
                val message = if (status == 200) null
                else reply?.optString("msg")?.ifEmpty { null } ?: context.getString(R.string.msg_network_error)
                // total is the number of parsed items, not a count sent by the server.
                session.deliver { callback.onLocationsLoaded(status == 200, message, items?.size, items) }
            }

            override fun onFailure(statusCode: Int) {
                // A failed request delivers no count and no items.
                session.deliver { callback.onLocationsLoaded(false, context.getString(R.string.msg_network_error), null, null) }
            }
        })
    }
}
