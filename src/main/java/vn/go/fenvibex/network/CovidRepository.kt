/*
 * Fetches the Covid figures through ApiClient and turns the JSON reply into an ItemCovid.
 * loadCovidData creates a CovidSession and passes it to onRequest before the request is sent. Both
 * the success path and the failure path report through session.deliver, so a cancelled session
 * gets no result. parse maps the result object field by field, and objects and the index ranges
 * turn missing arrays into empty lists.
 */
package vn.go.fenvibex.network

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import vn.galnodex.longan.service.ApiClient
import vn.galnodex.longan.service.RequestParams
import vn.galnodex.longan.util.ApiHelper
import vn.go.fenvibex.R
import vn.go.fenvibex.model.ItemCovid
import vn.go.fenvibex.model.ItemCovidProvince

/** Loads the Covid-19 figures from v1/utility/covid; results reach the callback on the main thread. */
object CovidRepository {

    interface CovidCallback {
        fun onRequest(session: CovidSession)
        fun onResult(success: Boolean, message: String?, code: Int?, data: ItemCovid?)
    }

    fun loadCovidData(context: Context, params: RequestParams, callback: CovidCallback) {
        val session = CovidSession(ApiClient(context))
        // The caller holds the session before the request is sent, so it can cancel at any point
        // after this.
        callback.onRequest(session)
        session.client.request(false, ApiHelper.buildApiUrl("v1/utility/covid"), params, object : ApiClient.ApiCallback {
            override fun onSuccess(statusCode: Int, response: String?) {
                // A null or unparseable body leaves reply null and the status
                // ApiClient.NO_RESPONSE, so it counts as a failure. Success is decided by the
                // status inside the JSON, not by the HTTP statusCode.
                val reply = try {
                    JSONObject(response ?: "")
                } catch (e: JSONException) {
                    null
                }
                val status = reply?.optInt("status") ?: ApiClient.NO_RESPONSE
                val data = if (status == 200) reply?.optJSONObject("result")?.let { parse(it) } else null
                // On failure the server's msg is shown. optString gives "" when msg is absent, and
                // the empty text is then replaced by the generic network-error string.
                val message = if (status == 200) null
                else reply?.optString("msg")?.ifEmpty { null } ?: context.getString(R.string.msg_network_error)
                // The code passed on here is the JSON status, while onFailure passes the HTTP
                // statusCode.
                session.deliver { callback.onResult(status == 200, message, status, data) }
            }

            override fun onFailure(statusCode: Int) {
                session.deliver { callback.onResult(false, context.getString(R.string.msg_network_error), statusCode, null) }
            }
        })
    }

    private fun parse(o: JSONObject): ItemCovid {
        val general = o.optJSONObject("general")?.let {
            ItemCovid.General(
                it.optBoolean("isToday"),
                it.optString("total1"), it.optString("total2"), it.optString("total3"), it.optString("total4"),
                it.optString("today1"), it.optString("today2"), it.optString("today3"), it.optString("today4"),
                it.optString("yesterday1"), it.optString("yesterday4")
            )
        }
        // An absent provinces array gives an empty list, and entries that are not objects are
        // skipped.
        val provinces = objects(o.optJSONArray("provinces")).map {
            ItemCovidProvince(it.optString("name"), it.optLong("cases"), it.optLong("treating"), it.optLong("recovered"), it.optLong("deaths"))
        }
        val chart = o.optJSONObject("chart")?.let { c ->
            val labels = c.optJSONArray("labels")
            // The labels!! is reached only when the range is non-empty, which needs labels to be
            // non-null, so absent labels give an empty list.
            ItemCovid.Chart(
                (0 until (labels?.length() ?: 0)).map { labels!!.optString(it) },
                objects(c.optJSONArray("data")).map { s ->
                    val values = s.optJSONArray("values")
                    // Entries that are not numbers, such as JSON nulls or strings, are dropped, so
                    // a series can hold fewer values than there are labels.
                    ItemCovid.Series(s.optString("name"), (0 until (values?.length() ?: 0)).mapNotNull { values!!.opt(it) as? Number })
                }
            )
        }
        return ItemCovid(o.optString("time"), general, provinces, chart)
    }

    /**
     * A null array gives an empty range, so the !! runs only on a non-null array. optJSONObject
     * returns null for entries that are not objects, and mapNotNull removes those.
     */
    private fun objects(array: JSONArray?): List<JSONObject> =
        (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it) }
}
