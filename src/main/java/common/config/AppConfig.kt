package common.config

import android.content.Context
import android.content.SharedPreferences

/**
 * Who hosts the utility modules: MainActivity sets the app's id once at start. The id names the
 * modules' own preferences file, so their saved data never mixes with the app's settings.
 */
object AppConfig {
    /**
     * Stays "app" until init, so preferences read earlier come from "app_utilities".
     */
    var appId: String = "app"
        private set
    private var appContext: Context? = null

    fun init(context: Context, appId: String) {
        // The application context is kept instead of the caller's, so no activity is held by this
        // object.
        this.appContext = context.applicationContext
        this.appId = appId
    }

    fun getPreferences(context: Context): SharedPreferences =
        (appContext ?: context.applicationContext).getSharedPreferences("${appId}_utilities", Context.MODE_PRIVATE)
}
