/*
 * Fetches the whole car list in one request and parses the reply into ItemCar brands, each with
 * its ItemCarDetail versions. Each load makes a new CarSession around a new ApiClient and hands it
 * to the caller first. The caller can therefore close it before any result arrives. Both success
 * and failure replies go through session.deliver, which moves them to the main thread and drops
 * them once the session is closed.
 */
package app.car.main.data

import android.content.Context
import app.car.main.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import vn.galnodex.longan.service.ApiClient
import vn.galnodex.longan.service.RequestParams
import vn.galnodex.longan.util.ApiHelper
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCarDetail

/** Loads the car brands and their price lists from v1/utility/cars; results reach the callback on the main thread. */
object CarRepository {

    interface CarLoadCallback {
        fun onSession(session: CarSession)
        fun onCarsLoaded(success: Boolean, errorMessage: String?, page: Int?, carList: ArrayList<ItemCar>?)
    }

    /**
     * onSession is called before the request starts, so the caller holds the session in time to
     * close it.
     */
    fun load(context: Context, params: RequestParams? = null, callback: CarLoadCallback) {
        val session = CarSession(ApiClient(context))
        callback.onSession(session)
        session.client.request(false, ApiHelper.buildApiUrl("v1/utility/cars"), params, object : ApiClient.ApiCallback {
            override fun onSuccess(statusCode: Int, response: String?) {
                // A null or non-JSON body becomes a null reply instead of an exception.
                val reply = try {
                    JSONObject(response ?: "")
                } catch (e: JSONException) {
                    null
                }
                // With no parsable reply the status is ApiClient.NO_RESPONSE, so it cannot equal
                // 200 and the load counts as failed.
                val status = reply?.optInt("status") ?: ApiClient.NO_RESPONSE
                val cars = if (status == 200) parse(reply?.optJSONArray("result")) else null
                // On failure the server's "msg" is used. An empty or missing msg falls back to the
                // generic network error text.
                val message = if (status == 200) null
                else reply?.optString("msg")?.ifEmpty { null } ?: context.getString(R.string.msg_network_error)
                // The list comes whole, so there is no page to report.
                session.deliver { callback.onCarsLoaded(status == 200, message, null, cars) }
            }

            // Transport failures report no list and the network error text. statusCode is not
            // passed on.
            override fun onFailure(statusCode: Int) {
                session.deliver { callback.onCarsLoaded(false, context.getString(R.string.msg_network_error), null, null) }
            }
        })
    }

    /**
     * A null array gives an empty list. Entries that are not JSON objects are skipped, and missing
     * fields take optString's empty string or optInt's 0.
     */
    private fun parse(array: JSONArray?): ArrayList<ItemCar> {
        val cars = ArrayList<ItemCar>()
        for (i in 0 until (array?.length() ?: 0)) {
            // The loop bound is 0 when array is null, so inside the loop array is non-null.
            val o = array!!.optJSONObject(i) ?: continue
            val details = ArrayList<ItemCarDetail>()
            val d = o.optJSONArray("details")
            for (j in 0 until (d?.length() ?: 0)) {
                val m = d!!.optJSONObject(j) ?: continue
                details.add(
                    ItemCarDetail(
                        m.optString("code"), m.optString("type"), m.optString("name"), m.optString("version"),
                        m.optString("price_text"), m.optInt("seats"), m.optString("fuel"), m.optString("origin"), m.optString("image")
                    )
                )
            }
            // A brand with no "details" array still gets added, with an empty version list.
            cars.add(ItemCar(o.optString("brand"), details))
        }
        return cars
    }
}
