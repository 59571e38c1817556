package app.weather.forecast.data

import android.os.Handler
import android.os.Looper
import vn.galnodex.longan.service.ApiClient

/** One request of LocationRepository; after release() its callback never runs. */
class LocationSession internal constructor(internal val client: ApiClient) {
    /**
     * Written by release() and read inside the posted block. volatile keeps the flag visible
     * whichever thread releases.
     */
    @Volatile
    private var released = false

    fun release() {
        released = true
        client.cancel()
    }

    /** Runs block on the main thread unless the session was released by then. */
    internal fun deliver(block: () -> Unit) {
        // The flag is read when the block runs, not when it is posted. A release between the two
        // still stops the callback.
        Handler(Looper.getMainLooper()).post { if (!released) block() }
    }
}
