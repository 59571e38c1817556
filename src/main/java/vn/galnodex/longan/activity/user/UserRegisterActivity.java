/*
 * Registers an account from a phone number and a password typed twice, sending the registration
 * type and, for the facebook type, the social id, email and full name of the session's guest user.
 * The confirm button is enabled only while the trimmed phone has at least ten characters and both
 * trimmed passwords have at least six and are equal. A status 100 answer hands off to
 * UserOTPConfirmActivity under request code 401; status 200 saves the login and either finishes
 * with type 100 or opens the new-password screen. A RESULT_OK from any 401 screen is passed
 * straight on to this screen's caller through finish, which sets the result only when hasResult is
 * raised.
 */
package vn.galnodex.longan.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.PrefsHelper;

import app.callback.VisibilityCallback;

public class UserRegisterActivity extends BaseActivity {

    private TextView backButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView confirmButton;
    private ApiClient registerRequest;

    /**
     * Extras returned in finish; they hold type 100 or are replaced by a 401 screen's extras.
     */
    private Bundle resultExtras;
    /**
     * When this is false, finish sets no result and the caller receives RESULT_CANCELED.
     */
    private boolean hasResult = false;
    /**
     * Without intent extras the registration is a form one, as readIntentExtras reads a missing
     * type.
     */
    private String registerType = "form";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);

        bindViews();
        readIntentExtras();
        setupListeners();
    }

    private void bindViews() {
        setupTransparentStatusBar();

        backButton = findViewById(R.id.buttonBack);
        phoneInput = findViewById(R.id.editPhone);
        passwordInput = findViewById(R.id.editPassword);
        confirmPasswordInput = findViewById(R.id.editConfirmPassword);
        confirmButton = findViewById(R.id.buttonConfirm);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // Without extras the phone field starts empty.
        if (extras == null) {
            return;
        }

        String phone = extras.getString("phone", "");
        registerType = extras.getString("type", "form");
        phoneInput.setText(phone);
        // The cursor is placed after the prefilled number.
        phoneInput.setSelection(phone.length());
    }

    private void setupListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three fields share one check, so editing any of them re-evaluates the whole
                // form.
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(passwordInput);
                // Back finishes this screen straight away, without the confirmation dialog that
                // the OTP screen shows.
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(passwordInput);
                onRegisterClicked();
            }
        });

        addKeyboardListener(new KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(boolean isShown) {
                // The subtitle is hidden while the keyboard is shown and is looked up again on
                // each change.
                TextView textScreenSubtitle = findViewById(R.id.textScreenUserDescription);
                textScreenSubtitle.setVisibility(isShown ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Example: phone "0123456789" (10 characters) with passwords "abc123" and "abc123" enables the
     * button; "abc123" against "abc124", or a nine-character phone, leaves it off.
     */
    private void updateConfirmButton() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.length() < 10) {
            confirmButton.setEnabled(false);
            return;
        }

        String password = passwordInput.getText().toString().trim();
        if (password.length() < 6) {
            confirmButton.setEnabled(false);
            return;
        }

        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        if (confirmPassword.length() < 6) {
            confirmButton.setEnabled(false);
            return;
        }

        confirmButton.setEnabled(password.equals(confirmPassword));
    }

    private void onRegisterClicked() {
        register();
    }

    private void register() {

        final MyApplication app = MyApplication.getInstance();
        if (!app.isNetworkAvailable()) {
            showYesDialog(getString(R.string.msg_network_error));
            return;
        }

        // Whenever this callback fires, it cancels any pending register request.
        showLoading(true, null, new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (registerRequest != null) {
                    registerRequest.cancel();
                }
            }
        });

        // The values are trimmed, just as updateConfirmButton trimmed them.
        final String phone = phoneInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        final String confirmPassword = confirmPasswordInput.getText().toString().trim();


        // One ApiClient is created on first use and reused; an existing one is cancelled before
        // the new request is sent.
        if (registerRequest == null) {
            registerRequest = new ApiClient(this);
        } else {
            registerRequest.cancel();
        }

        RequestParams params = new RequestParams();
        // For any type other than facebook, or when there is no guest user, these three values are
        // sent as empty strings.
        String socialId = "";
        String email = "";
        String fullName = "";
        if (registerType.equals("facebook")) {
            ItemUser user = app.getSession().getGuestUser();
            if (user != null) {
                socialId = user.getSocialId();
                email = user.getEmail();
                fullName = user.getFullname();
            }
        }
        params.put("type", registerType);
        params.put("phone", phone);
        params.put("password", password);
        params.put("confirm_password", confirmPassword);
        params.put("social_id", socialId);
        params.put("email", email);
        params.put("fullname", fullName);

        registerRequest.request(true, ApiHelper.buildApiUrl("v1/oauth/register"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode) {
                // Answers that arrive after the screen has started closing are dropped; the others
                // are handled on the UI thread.
                if (isFinishing() || isDestroyed())
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showYesDialog(getString(R.string.msg_network_error));
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (isFinishing() || isDestroyed())
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        handleRegisterResponse(content);
                    }
                });
            }
        });
    }

    private void handleRegisterResponse(String content) {
        if (MyApplication.getInstance().isBlank(content)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        JSONObject json = JsonParser.parseJsonObject(content.trim());
        if (json == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // The phone is read from the field again when the answer arrives and is passed on to the
        // OTP screen.
        final String phone = phoneInput.getText().toString().trim();
        final int status = JsonParser.optInt(json, "status");
        final String msg = JsonParser.optString(json, "msg");

        // Status 100: the phone number still has to be confirmed with an OTP
        if (status == 100) {
            // The "result" value becomes the OTP screen's countdown in seconds, and the type is
            // fixed to form, so after verification that screen opens
            // UserRegisterUpdateInfoActivity unless a new password is required.
            final int result = JsonParser.optInt(json, "result");
            Bundle bundle = new Bundle();
            bundle.putInt("result", result);
            bundle.putString("type", "form");
            bundle.putString("phone", phone);
            launchActivityWithBundleForResult(UserOTPConfirmActivity.class, bundle, 401);
            return;
        }

        // For other statuses, the server's msg text is shown.
        if (status != 200) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(msg);
                }
            });
            return;
        }

        ItemUser user = JsonParser.parseUser(JsonParser.optJsonObject(json, "result"));
        if (user == null) {
            showYesDialog(getString(R.string.msg_empty_data));
            return;
        }

        // Raised before branching, so the direct finish reports RESULT_OK; the new-password path
        // reports it through onActivityResult.
        hasResult = true;
        PrefsHelper.saveLogin(this, user.getPhone(), user.getAccessToken());
        if (user.isNewPasswordRequired()) {
            launchActivityForResult(UserEnterNewPasswordActivity.class, 401);
            return;
        }

        // The direct path reports type 100 to the caller.
        if (resultExtras == null) resultExtras = new Bundle();
        resultExtras.putInt("type", 100);
        finish();
    }

    @Override
    public void finish() {
        // The result is attached only when hasResult was raised; resultExtras may be null when a
        // 401 screen returned no data.
        if (hasResult) {
            Intent output = new Intent();
            if (resultExtras != null) {
                output.putExtras(resultExtras);
            }
            setResult(Activity.RESULT_OK, output);
        }

        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from the OTP or new-password screen is forwarded with its extras, and this
        // screen finishes too.
        if (resultCode == Activity.RESULT_OK && requestCode == 401) {
            hasResult = true;
            resultExtras = (data != null) ? data.getExtras() : null;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The register request is cancelled before the activity is torn down.
        if (registerRequest != null) {
            registerRequest.cancel();
        }
        super.onDestroy();
    }
}
