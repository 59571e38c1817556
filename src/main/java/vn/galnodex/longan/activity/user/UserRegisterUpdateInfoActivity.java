/*
 * Lets a signed-in user set a full name. The confirm button is enabled once the trimmed name has
 * at least two characters. Confirming checks the network and the session token, shows a loading
 * view and sends the name with the token through ApiClient. The reply is handled on the UI thread:
 * status 200 stores the returned user and closes the screen, and any other status shows the
 * server's msg. Every exit this class makes goes through finish(), which then returns RESULT_OK
 * with a type extra of 100.
 */
package vn.galnodex.longan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import app.callback.VisibilityCallback;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;

public class UserRegisterUpdateInfoActivity extends BaseActivity {

    /**
     * Extras returned to the caller. They are filled from a child's result for request 401;
     * otherwise finish() creates an empty bundle.
     */
    private Bundle resultExtras;
    /**
     * Each call to finish() in this class sets this first, so finish() attaches RESULT_OK and the
     * extras.
     */
    private boolean isResultOk = false;

    private TextView buttonBack;
    private EditText inputFullName;
    private TextView textDistrict;
    private TextView buttonConfirm;

    /**
     * Created on the first submit and then reused. It is cancelled on destroy and whenever the
     * loading view changes visibility.
     */
    private ApiClient apiService;

    private void initViews() {
        setupTransparentStatusBar();

        buttonBack = findViewById(R.id.buttonBack);
        inputFullName = findViewById(R.id.editText);
        textDistrict = findViewById(R.id.textDistrict);
        buttonConfirm = findViewById(R.id.buttonConfirm);
    }

    private void initData() {
    }

    /**
     * Example: " A " trims to "A" (length 1) and disables the button, while "An" enables it. This
     * runs only on text changes, so the button's state before the first edit is not set here.
     */
    private void updateConfirmEnabled() {
        String fullname = inputFullName.getText().toString().trim();
        if (fullname.length() < 2) {
            buttonConfirm.setEnabled(false);
            return;
        }
        buttonConfirm.setEnabled(true);
    }

    private void onConfirmClicked() {
        submitUpdate();
    }

    /**
     * Stops with a dialog before any request when the network is down, there is no session user,
     * or the user's token is blank, so a request always carries a token.
     */
    private void submitUpdate() {
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showYesDialog(getString(R.string.msg_network_error));
            return;
        }

        ItemUser user = MyApplication.getInstance().getSession().getUser();
        if (user == null) {
            showYesDialog(getString(R.string.msg_empty_data));
            return;
        }
        String token = user.getAccessToken();
        if (MyApplication.getInstance().isBlank(token)) {
            showYesDialog(getString(R.string.msg_empty_data));
            return;
        }


        // Any visibility change of the loading view cancels pending calls, so dismissing the view
        // aborts the update.
        showLoading(true, null, new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (apiService != null) apiService.cancelAll();
            }
        });

        String fullname = inputFullName.getText().toString().trim();

        // An update still pending from an earlier tap is cancelled before the new one is sent.
        if (apiService == null) {
            apiService = new ApiClient(this);
        } else {
            apiService.cancelAll();
        }

        // query & body
        RequestParams request = new RequestParams();
        request.put("fullname", fullname);
        request.put("access_token", token);

        String url = ApiHelper.buildApiUrl("v1/user/changePassword");
        // Results are ignored once the activity is finishing or destroyed. Otherwise the loading
        // view is closed on the UI thread before the failure dialog is shown or the reply is
        // handled.
        apiService.execute(true, url, request, new ApiClient.ApiCallback() {
            @Override
            public void onLoginFailure(int statusCode) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showYesDialog(getString(R.string.msg_network_error));
                    }
                });
            }

            @Override
            public void onLoginSuccess(int statusCode, String responseBody) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();

                        handleUpdateResponse(responseBody);
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread. A blank body or unparseable JSON shows the empty-data dialog, and a
     * status other than 200 shows the server's msg and leaves the screen open. Because this
     * already runs on the UI thread, runOnUiThread executes these dialogs at once.
     */
    private void handleUpdateResponse(String responseBody) {
        if (MyApplication.getInstance().isBlank(responseBody)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        JSONObject responseJson = JsonParser.parseJsonObject(responseBody.trim());
        if (responseJson == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(getString(R.string.msg_empty_data));
                }
            });
            return;
        }


        final int status = JsonParser.optInt(responseJson, "status");
        final String msg = JsonParser.optString(responseJson, "msg");


        if (status != 200) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(msg);
                }
            });
            return;
        }

        // On status 200 the same msg is shown as a toast instead of a dialog.
        showToastMessage(msg);
        // The reply's user (with the new name) becomes the session user, so the personal page shows it.
        JsonParser.parseUser(JsonParser.optJsonObject(responseJson, "result"));

        isResultOk = true;
        finish();
    }


    private void setupListeners() {
        inputFullName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(inputFullName);

                // Back also reports RESULT_OK, so the caller receives it even when no update was
                // sent.
                isResultOk = true;
                finish();
            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(inputFullName);

                onConfirmClicked();
            }
        });


        // Hide the screen description while the keyboard is open
        addKeyboardListener(new KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(boolean isOpen) {
                TextView textDescription = findViewById(R.id.textScreenUserDescription);
                textDescription.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_update_info);

        // Init
        initViews();
        initData();
        setupListeners();
    }


    @Override
    public void finish() {
        // The type 100 extra is added to any extras forwarded from request 401, so the child's
        // other keys are kept and only a "type" key is overwritten.
        if (isResultOk) {
            Intent intent = new Intent();

            if (resultExtras == null) {
                resultExtras = new Bundle();
            }
            resultExtras.putInt("type", 100);
            intent.putExtras(resultExtras);

            setResult(RESULT_OK, intent);
        }

        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful child results are handled. For request 401 the child's extras become
        // this screen's result; if the child sent none, finish() builds a fresh bundle holding
        // only type 100.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 401) {
            isResultOk = true;
            resultExtras = data != null ? data.getExtras() : null;
            finish();
        }
    }

    /**
     * Cancels pending calls; the request callbacks also check isFinishing and isDestroyed before
     * touching the UI.
     */
    @Override
    public void onDestroy() {
        // Cancel all Request
        if (apiService != null) apiService.cancelAll();

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles back on key release and returns true, so the default back handling does not also
        // run; it behaves like the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard(inputFullName);

            isResultOk = true;
            finish();

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
