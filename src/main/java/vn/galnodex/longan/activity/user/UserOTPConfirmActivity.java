/*
 * Confirms a phone number with a one-time code. The screen reads the phone and a countdown length
 * from its launch extras, lets the user send a code of at least four characters to the verify
 * endpoint, and offers to send a new code once the countdown reaches zero. A successful check
 * saves the login and then either finishes with result type 100 or first opens a follow-up screen
 * under request code 401, passing that screen's extras back when it returns RESULT_OK. Cancelling
 * through the back button or the Back key finishes with type 101. The hasResult and resultExtras
 * fields carry the outcome into finish, the only place that sets the activity result, which also
 * stops the countdown timer.
 */
package vn.galnodex.longan.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.callback.SwipeCallback;
import app.callback.VisibilityCallback;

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

public class UserOTPConfirmActivity extends BaseActivity {

    private TextView backButton;
    private EditText otpInput;
    private TextView confirmButton;
    private TextView noteText;
    private TextView resendButton;
    private ApiClient verifyOtpRequest;
    private ApiClient resendOtpRequest;

    /**
     * Extras handed to the caller in finish; they are either built here with a "type" key or
     * replaced by a follow-up screen's extras.
     */
    private Bundle resultExtras;
    /**
     * Raised on every path that should report RESULT_OK; while it is false, finish leaves the
     * default cancelled result.
     */
    private boolean hasResult = false;

    /**
     * Seconds left before resend is offered; it starts from the launch extra or a resend answer,
     * and the timer reads and decrements it only on the UI thread.
     */
    private int countdownSeconds;
    private String phone;
    /**
     * Non-null only while a countdown runs; stopCountdown cancels it and clears the field.
     */
    private Timer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_otp_confirm);

        bindViews();
        readIntentExtras();
        setupListeners();
    }

    private void bindViews() {
        setupTransparentStatusBar();

        backButton = findViewById(R.id.buttonBack);
        otpInput = findViewById(R.id.editText);
        confirmButton = findViewById(R.id.buttonConfirm);
        noteText = findViewById(R.id.textOTPNote);
        resendButton = findViewById(R.id.buttonResend);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // Without extras there is no phone to verify, so the screen closes; onCreate still goes on
        // to setupListeners, which only needs the bound views.
        if (extras == null) {
            finish();
            return;
        }

        // A missing "result" extra gives 0, so startCountdown hides the note and starts no timer.
        countdownSeconds = extras.getInt("result", 0);
        phone = extras.getString("phone", "");
        startCountdown();
    }

    private void setupListeners() {
        otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field is trimmed before counting, so "  12 " has length 2 and keeps the
                // button off.
                String otp = otpInput.getText().toString().trim();
                confirmButton.setEnabled(otp.length() >= 4);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(otpInput);
                // Back does not close the screen directly; the cancel dialog decides.
                showCancelDialog();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled until the resend request is answered, which stops double
                // taps from sending several codes.
                resendButton.setEnabled(false);
                resendOtp();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(otpInput);
                onConfirmClicked();
            }
        });
    }

    private void onConfirmClicked() {
        String otp = otpInput.getText().toString().trim();
        // These checks repeat the button rule for a confirm that arrives while the text is still
        // short; focus returns to the field and nothing is sent.
        if (otp.isEmpty()) {
            otpInput.requestFocus();
            return;
        }
        if (otp.length() < 4) {
            otpInput.requestFocus();
            return;
        }

        verifyOtp(otp);
    }

    private void verifyOtp(String otp) {
        final MyApplication app = MyApplication.getInstance();
        if (!app.isNetworkAvailable()) {
            showYesDialog(getString(R.string.msg_network_error));
            return;
        }

        // Whenever this callback fires, it cancels any pending verify request.
        showLoading(true, null, new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (verifyOtpRequest != null) {
                    verifyOtpRequest.cancel();
                }
            }
        });

        // One ApiClient is created on first use and reused; an existing one is cancelled before
        // the new request is sent.
        if (verifyOtpRequest == null) {
            verifyOtpRequest = new ApiClient(this);
        } else {
            verifyOtpRequest.cancel();
        }

        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("otp", otp);

        verifyOtpRequest.request(true, ApiHelper.buildApiUrl("v1/oauth/verifyotp"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode) {
                // Answers that arrive after the screen has started closing are dropped; the others
                // are moved to the UI thread before the views are touched.
                if (isFinishing() || isDestroyed()) return;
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
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        handleVerifyResponse(content);
                    }
                });
            }
        });
    }

    /**
     * The answer is JSON with "status", "msg" and "result"; only status 200 with a user that can
     * be parsed counts as success.
     */
    private void handleVerifyResponse(String content) {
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

        int status = JsonParser.optInt(json, "status");
        if (status != 200) {
            // For any status other than 200, the server's msg text is shown as it is.
            final String message = JsonParser.optString(json, "msg");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(message);
                }
            });
            return;
        }

        ItemUser user = JsonParser.parseUser(JsonParser.optJsonObject(json, "result"));
        if (user == null) {
            showYesDialog(getString(R.string.msg_empty_data));
            return;
        }

        // Raised before branching, so both the direct finish and a forwarded follow-up result
        // report RESULT_OK; the countdown stops because no new code will be needed.
        hasResult = true;
        PrefsHelper.saveLogin(this, user.getPhone(), user.getAccessToken());
        stopCountdown();
        if (user.isNewPasswordRequired()) {
            // A user who must choose a new password goes there first; that screen's RESULT_OK
            // under 401 is forwarded by onActivityResult.
            launchActivityForResult(UserEnterNewPasswordActivity.class, 401);
            return;
        }
        // A new form account goes on to enter its full name; that screen also reports type 100.
        if ("form".equals(getIntent().getStringExtra("type"))) {
            launchActivityForResult(UserRegisterUpdateInfoActivity.class, 401);
            return;
        }

        // The direct path reports type 100 to the caller.
        if (resultExtras == null) resultExtras = new Bundle();
        resultExtras.putInt("type", 100);
        finish();
    }

    private void resendOtp() {
        final MyApplication app = MyApplication.getInstance();
        if (!app.isNetworkAvailable()) {
            // The click handler disabled the button, so this early return, both answers and the
            // loading callback each enable it again.
            resendButton.setEnabled(true);
            showYesDialog(getString(R.string.msg_network_error));
            return;
        }

        // Unlike verification, this callback also enables the resend button after cancelling the
        // request.
        showLoading(true, getString(R.string.please_waiting), new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (resendOtpRequest != null) {
                    resendOtpRequest.cancel();
                }
                resendButton.setEnabled(true);
            }
        });

        if (resendOtpRequest == null) {
            resendOtpRequest = new ApiClient(this);
        } else {
            resendOtpRequest.cancel();
        }

        RequestParams params = new RequestParams();
        params.put("phone", phone);

        resendOtpRequest.request(true, ApiHelper.buildApiUrl("v1/oauth/sendotp"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        resendButton.setEnabled(true);
                        showYesDialog(getString(R.string.msg_network_error));
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        resendButton.setEnabled(true);
                        handleResendResponse(content);
                    }
                });
            }
        });
    }

    private void handleResendResponse(String content) {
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

        int status = JsonParser.optInt(json, "status");
        if (status != 200) {
            final String message = JsonParser.optString(json, "msg");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(message);
                }
            });
            return;
        }

        // The result holds the number of seconds until a new code may be requested
        countdownSeconds = JsonParser.optInt(json, "result");
        // A status 200 answer with a missing or zero result makes startCountdown return early and
        // leaves the resend button as it is.
        startCountdown();
    }

    private void startCountdown() {
        if (countdownSeconds <= 0) {
            noteText.setVisibility(View.GONE);
            return;
        }

        // During the countdown the resend button is hidden and the note shows the seconds left.
        resendButton.setVisibility(View.GONE);
        noteText.setVisibility(View.VISIBLE);

        countdownTimer = new Timer();
        // The task runs at once and then every 1000 ms on the Timer's own thread; it only posts
        // work to the UI thread, where countdownSeconds is read and changed.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    stopCountdown();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: starting at 3, the ticks at 0, 1 and 2 s show 3, 2 and 1; the
                        // tick at 3 s sees 0, stops the timer and shows an enabled resend button.
                        if (countdownSeconds <= 0) {
                            stopCountdown();
                            noteText.setVisibility(View.GONE);
                            resendButton.setVisibility(View.VISIBLE);
                            resendButton.setEnabled(true);
                        } else {
                            String original = getString(R.string.user_form_note);
                            // user_form_note is a format string that takes the seconds as an
                            // integer; Locale.ENGLISH fixes the digit style whatever the device
                            // locale is.
                            String text = String.format(Locale.ENGLISH, original, countdownSeconds);
                            noteText.setText(text);
                            --countdownSeconds;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * It can be called more than once, because the field is cleared after cancelling; it is called
     * from the timer task, after verification and from finish.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            try {
                countdownTimer.cancel();
                countdownTimer.purge();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            countdownTimer = null;
        }
    }

    private void showCancelDialog() {
        // A left swipe on the dialog ends the screen with type 101; a right swipe leaves it open.
        showCustomDialog(true, getString(R.string.notification), getString(R.string.msg_cancel_register), getString(R.string.cancel), getString(R.string.close), new SwipeCallback() {
            @Override
            public void onSwipeLeft() {
                hasResult = true;
                if (resultExtras == null) resultExtras = new Bundle();
                resultExtras.putInt("type", 101);
                finish();
            }

            @Override
            public void onSwipeRight() {
            }
        });
    }

    @Override
    public void finish() {
        // A result is attached only when hasResult was raised, so closing without an outcome gives
        // the caller RESULT_CANCELED.
        if (hasResult) {
            Intent output = new Intent();
            if (resultExtras != null) {
                output.putExtras(resultExtras);
            }
            setResult(Activity.RESULT_OK, output);
        }

        stopCountdown();
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The Back key opens the same cancel dialog as the back button, and returning true stops
        // the default close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A follow-up screen's RESULT_OK is forwarded: its extras, possibly null, replace
        // resultExtras and this screen finishes as well, so the caller receives the type that the
        // follow-up screen set.
        if (resultCode == Activity.RESULT_OK && requestCode == 401) {
            hasResult = true;
            resultExtras = (data != null) ? data.getExtras() : null;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Both requests are cancelled before the activity is torn down.
        if (verifyOtpRequest != null) {
            verifyOtpRequest.cancel();
        }
        if (resendOtpRequest != null) {
            resendOtpRequest.cancel();
        }
        super.onDestroy();
    }
}
