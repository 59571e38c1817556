/*
 * Runs once at launch. It restores the stored theme index, then asks the server for start data and
 * sends the app's version code. A failure at any step shows a message plus a retry hint in a text
 * view, and tapping it runs the whole load again. A valid response either shows an update dialog
 * or goes straight to the main screen, and every dialog choice also leads there. finish cancels
 * any request still pending.
 */
package vn.galnodex.longan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import app.callback.SwipeCallback;
import app.theme.ThemeConfig;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.ItemAppConfig;
import vn.galnodex.longan.model.ItemWeather;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.PrefsHelper;

/**
 * The launcher. Loads the app info, update notice and weather from v1/app/start, then opens the
 * main screen with the weather and whatever a notification handed this screen.
 */
public class SplashActivity extends BaseActivity {

    private ApiClient apiClient;
    private ProgressBar progressBar;
    private TextView notifyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Both indexes start from the same stored value, so at launch the previous and selected
        // theme are equal.
        ThemeConfig.previousIndex = PrefsHelper.getTheme(this);
        ThemeConfig.selectedIndex = ThemeConfig.previousIndex;

        MyApplication.getInstance().loadResource(this, R.drawable.img_splash, (ImageView) findViewById(R.id.imageBackground));
        progressBar = findViewById(R.id.progressBar);
        notifyText = findViewById(R.id.textNotify);
        // The error text doubles as a retry button. loadStartData hides it again and brings back
        // the progress bar.
        notifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStartData();
            }
        });

        loadStartData();
    }

    private void loadStartData() {
        notifyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // When offline, the error is shown without creating a client or sending a request.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showLoadError(getString(R.string.msg_network_error));
            return;
        }

        // The client is created on the first attempt and reused for every retry, so finish has
        // only one client to cancel.
        if (apiClient == null) {
            apiClient = new ApiClient(this);
        }

        RequestParams params = new RequestParams();
        params.put("version", String.valueOf(MyApplication.getInstance().getVersionCode(this)));

        apiClient.request(false, ApiHelper.buildApiUrl("v1/app/start"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int statusCode) {
                showLoadError(getString(R.string.msg_network_error));
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                handleStartData(response);
            }
        });
    }

    private void handleStartData(String response) {
        // A blank body skips parsing and takes the same invalid-data path as a body that fails to
        // parse into an object.
        JSONObject json = MyApplication.getInstance().isBlank(response) ? null : JsonParser.parseJsonObject(response.trim());
        if (json == null) {
            showLoadError(getString(R.string.msg_data_invalid));
            return;
        }

        // Any status other than 200 shows the server's msg. If that msg is blank, showLoadError
        // falls back to the generic process error.
        if (JsonParser.optInt(json, "status") != 200) {
            showLoadError(JsonParser.optString(json, "msg"));
            return;
        }

        JSONObject result = JsonParser.optJsonObject(json, "result");
        // parseAppInfo also keeps the settings in the session.
        AppConfig settings = JsonParser.parseAppInfo(JsonParser.optJsonObject(result, "info"));
        // Only the settings are required. The update and the weather may be null, and a null
        // weather is still passed on to the main screen.
        if (settings == null) {
            showLoadError(getString(R.string.msg_data_invalid));
            return;
        }
        final ItemAppConfig update = JsonParser.parseAppConfig(result);
        final ItemWeather weather = JsonParser.parseWeather(result);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen may have finished while the response was being handled. Navigating
                // then would open the main screen a second time.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The dialog appears only when an update entry exists and is enabled. Otherwise
                // the main screen opens at once.
                if (update != null && update.isEnabled()) {
                    showUpdateDialog(update, weather);
                } else {
                    openMain(weather);
                }
            }
        });
    }

    private void showUpdateDialog(final ItemAppConfig update, final ItemWeather weather) {
        // The left callback opens the update page and still goes on to the main screen. The right
        // callback only goes on. Either way the splash is left behind.
        showDialog(false, update.getName(), getString(R.string.msg_update_app), getString(R.string.update_now), getString(R.string.later), new SwipeCallback() {
            @Override
            public void onSwipeLeft() {
                openUrl(update.getUrl());
                openMain(weather);
            }

            @Override
            public void onSwipeRight() {
                openMain(weather);
            }
        });
    }

    private void showLoadError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // For example, a blank server message shows msg_process_error, then a line break,
                // then tap_to_retry.
                notifyText.setText((MyApplication.getInstance().isBlank(message) ? getString(R.string.msg_process_error) : message)
                        + "\n" + getString(R.string.tap_to_retry));
                notifyText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Passes on the notification's extras (result, card_type, notify) along with the weather.
     */
    private void openMain(ItemWeather weather) {
        Intent intent = new Intent(this, MainActivity.class);
        // All notification extras are copied unchanged, so the main screen reads the same keys the
        // notification set. The weather is added under "WEATHER" and may be null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("WEATHER", weather);
        startActivity(intent);
        // Finishing removes the splash from the back stack and, through the override below,
        // cancels the client.
        finish();
    }

    @Override
    public void finish() {
        // apiClient is still null if the screen finishes before any request was made, for example
        // while offline.
        if (apiClient != null) {
            apiClient.cancel();
        }
        super.finish();
    }
}
