package vn.galnodex.longan.service;

import android.app.Activity;

import com.google.firebase.messaging.FirebaseMessaging;

import app.callback.ResultCallback;

import vn.galnodex.longan.util.ApiHelper;

/**
 * Starts the background work the main screen needs once it is up: the channel list for the live
 * button, and the push token the login screens send as device_token.
 */
public class ServiceManager {

    private final Activity activity;

    public ServiceManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The callback (may be null) hears when the channel list has loaded or failed.
     */
    public void start(ResultCallback callback) {
        // The callback is passed on as given, null included.
        ApiHelper.loadHomeChannels(activity, callback);

        // Fetched asynchronously; only success is listened to, so on failure no token is stored
        // and the prefs keep whatever they held.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
                new TokenRegistrar(activity).registerToken(token));
    }
}
