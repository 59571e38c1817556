package vn.galnodex.longan.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push token in the "fcm" prefs, where the login screens read it as device_token.
 */
public class TokenRegistrar {
    private final Context context;

    public TokenRegistrar(Context context) {
        // The application context is kept so a stored registrar does not hold an activity; the
        // given context is used when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerToken(String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("fcm", Context.MODE_PRIVATE).edit();
        // A null token is stored as "". apply writes in the background.
        editor.putString("registration_id", token != null ? token : "");
        editor.apply();
    }
}
