package vn.go.fenvibex.network

import android.os.Handler
import android.os.Looper
import vn.galnodex.longan.service.ApiClient

/** One request of CovidRepository; after cancel() its callback never runs. */
class CovidSession internal constructor(internal val client: ApiClient) {
    @Volatile
    private var cancelled = false

    fun cancel() {
        cancelled = true
        client.cancel()
    }

    /** Runs block on the main thread unless the session was cancelled by then. */
    internal fun deliver(block: () -> Unit) {
        // The flag is read when the posted block runs, not when it is posted, so a cancel() in
        // between still suppresses the callback.
        Handler(Looper.getMainLooper()).post { if (!cancelled) block() }
    }
}
