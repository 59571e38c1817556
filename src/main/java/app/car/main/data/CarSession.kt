package app.car.main.data

import android.os.Handler
import android.os.Looper
import vn.galnodex.longan.service.ApiClient

/** One request of CarRepository; after close() its callback never runs. */
class CarSession internal constructor(internal val client: ApiClient) {
    /**
     * close() may run on any thread, while the check in deliver() runs on the main thread.
     */
    @Volatile
    private var closed = false

    fun close() {
        closed = true
        client.cancel()
    }

    /** Runs block on the main thread unless the session was closed by then. */
    internal fun deliver(block: () -> Unit) {
        // closed is read when the post runs, not when it is queued. A close() in between therefore
        // drops the result.
        Handler(Looper.getMainLooper()).post { if (!closed) block() }
    }
}
