/*
 * Signs the user in with phone and password, Facebook or Google, and sends every path through
 * callLoginApi. The social paths first store a token, id and email in shared fields and in the
 * user object, then call it with null credentials, so loginType and those fields must be set
 * before the call. The reply reaches handleLoginResponse on the UI thread through NetworkCallback.
 * That handler either completes the login, opens a phone, register or OTP screen under request
 * code 401, or shows a dialog. Results of those screens and of Google sign-in arrive in
 * onActivityResult, and finish turns the success flag into RESULT_OK.
 */
package vn.galnodex.longan.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.service.RequestParams;
import app.callback.VisibilityCallback;

public class UserLoginActivity extends BaseActivity {

    /**
     * Set from the "result" extra when the activity is started.
     */
    private ItemNews item;

    private TextView buttonBack, buttonForgotPassword, buttonLogin;
    private EditText editPhone, editPassword;
    private LinearLayout buttonRegisterAccount, buttonLoginFacebook, buttonLoginGoogle;
    private AppCompatCheckBox checkRememberLogin;

    /**
     * Set only when the server accepts a login or a 401 screen returns type 100; finish reads it
     * to mark the session logged in.
     */
    private boolean loginSuccess = false;

    // Facebook
    private CallbackManager callbackManager;

    // Service
    private ApiClient loginService;

    /**
     * Social login state shared by the Facebook and Google callbacks and callLoginApi; the form
     * branch of callLoginApi does not read these fields.
     */
    private String accessToken = "";
    private String socialId = "";
    /**
     * One of "form", "facebook" or "google". It picks the endpoint and parameters in callLoginApi,
     * is sent as the "type" parameter, and is passed to the follow-up screens.
     */
    private String loginType = "form";
    private String userEmail = "";

    /**
     * Profile built from the social account and stored as the session's guest user before the
     * social login call; the Facebook branch also sends its full name.
     */
    private ItemUser user = new ItemUser();

    /**
     * Request code 103 is the Google sign-in intent. Every other code is first forwarded to the
     * Facebook callback manager, which handles its own login result, and then checked for 401, the
     * code used by every follow-up screen this class opens.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103) {
            // getResult throws ApiException when sign-in did not succeed; the trace is printed and
            // the screen stays as it is.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleGoogleSignIn(account);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else {
            if(callbackManager!=null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            if (resultCode == RESULT_OK) {
                if (requestCode == 401) {
                    // Any successful 401 result clears the guest user, even when the returned type
                    // does not complete the login.
                    MyApplication.getInstance().getSession().setGuestUser(null);

                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Only type 100 counts as a finished login; a missing type falls back
                            // to 101, so the screen stays open.
                            int type = bundle.getInt("type", 101);
                            if (type == 100) {
                                loginSuccess = true;
                                finish();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every exit passes through here, including the back button. Only with loginSuccess set does
     * it mark the session logged in and return RESULT_OK; otherwise the caller gets the default
     * result.
     */
    @Override
    public void finish() {
        if (loginSuccess) {
            MyApplication.getInstance().getSession().setLoggedIn(true);
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }

    /**
     * Views must be bound before readIntentExtras, because opening the register screen from there
     * reads the phone field, which is still empty at that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        // Starts with no guest user; the social paths set one just before calling the login
        // endpoint.
        MyApplication.getInstance().getSession().setGuestUser(null);

        initViews();

        readIntentExtras();

        setupListeners();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending login request before the activity goes away; NetworkCallback
        // separately drops results for a finishing or destroyed activity.
        if (loginService != null) {
            loginService.cancel();
        }
        super.onDestroy();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        item = extras.getParcelable("result");

        // With IS_REGISTER true the register screen opens at once instead of waiting on the login
        // form.
        boolean isRegister = extras.getBoolean("IS_REGISTER", false);
        if (isRegister) {
            openRegister();
        }
    }

    private void initViews() {
        setupTransparentStatusBar();

        buttonBack = findViewById(R.id.buttonBack);
        editPhone = findViewById(R.id.editPhone);
        editPassword = findViewById(R.id.editPassword);
        buttonLogin = findViewById(R.id.buttonConfirm);
        buttonRegisterAccount = findViewById(R.id.buttonRegisterAccount);
        buttonForgotPassword = findViewById(R.id.buttonForgotPassword);
        buttonLoginFacebook = findViewById(R.id.buttonLoginFacebook);
        buttonLoginGoogle = findViewById(R.id.buttonLoginGoogle);
        checkRememberLogin = findViewById(R.id.checkRememberLogin);
    }

    private void setupListeners() {
        // Both text fields re-run the enable check on every change, so the login button follows
        // the current input.
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(editPhone);
                finish();
            }
        });
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(editPhone);
                attemptFormLogin();
            }
        });
        buttonRegisterAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister();
            }
        });
        buttonLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(editPhone);
                loginWithFacebook();
            }
        });
        buttonLoginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(editPhone);
                loginWithGoogle();
            }
        });
        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(editPhone);
                Bundle bundle = new Bundle();
                bundle.putString("type", "forgot_password");
                // The trimmed phone is passed to the next screen, whose result comes back under
                // code 401.
                String phone = editPhone.getText().toString().trim();
                bundle.putString("phone", phone);
                launchActivityWithBundleForResult(UserEnterPhoneActivity.class, bundle, 401);

            }
        });
    }

    /**
     * Stores the remember checkbox as the auto-login preference; handleLoginResponse calls this on
     * every reply, whatever the outcome.
     */
    private void saveRememberLogin() {
        boolean remember = checkRememberLogin.isChecked();
        PrefsHelper.setAutoLogin(this, remember);
    }

    private void openRegister() {
        hideKeyboard(editPhone);
        Bundle bundle = new Bundle();
        String phone = editPhone.getText().toString().trim();
        bundle.putString("phone", phone);
        launchActivityWithBundleForResult(UserRegisterActivity.class, bundle, 401);
    }

    /**
     * Enables login only when the trimmed phone has at least 10 characters and the trimmed
     * password at least 6. For example, "0912345678" with "abc12" stays disabled until a sixth
     * password character is typed.
     */
    private void updateLoginButtonState() {
        String phone = editPhone.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        if (phone.length() < 10) {
            buttonLogin.setEnabled(false);
            return;
        }
        if (password.length() < 6) {
            buttonLogin.setEnabled(false);
            return;
        }
        buttonLogin.setEnabled(true);
    }

    /**
     * Checks only for empty fields, since the length rules already gate the button. The phone
     * value is sent as the "email" parameter.
     */
    private void attemptFormLogin() {
        // Store values at the time of the login attempt.
        String phone = editPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            editPhone.requestFocus();
            showToast(R.string.msg_username_empty);
            return;
        }

        String password = editPassword.getText().toString().trim();
        if (password.isEmpty()) {
            editPassword.requestFocus();
            showToast(R.string.msg_password_empty);
            return;
        }

        // Resets the type, because an earlier social attempt may have left loginType as "facebook"
        // or "google".
        loginType = "form";
        callLoginApi(phone, password);
    }

    /**
     * With no network a dialog opens and nothing is sent. Otherwise it shows a loading view and
     * reuses one ApiClient, cancelling its previous request so only the latest attempt reports
     * back. email and password are read only for "form"; the social types send socialId, userEmail
     * and accessToken instead.
     */
    private void callLoginApi(final String email, final String password) {
        // Check network
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showYesDialog(getString(R.string.msg_network_error));
            return;
        }

        // Cancels the current request on any change the loading view reports, whichever way
        // visibility goes.
        showLoading(true, null, new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (loginService != null) {
                    loginService.cancel();
                }
            }
        });

        if (loginService == null) {
            loginService = new ApiClient(this);
        } else {
            loginService.cancel();
        }

        RequestParams params = new RequestParams();
        // Kept if loginType matches none of the three types; the parameters then carry only the
        // device token and the type.
        String endPoint = "v1/user/login";
        if (loginType.equals("form")) {
            endPoint = "v1/user/login";
            params.put("email", email);
            params.put("password", password);
        } else if (loginType.equals("facebook")) {
            endPoint = "v1/oauth/social";
            params.put("social_id", socialId);
            params.put("email", userEmail);
            params.put("access_token", accessToken);
            if (user != null) {
                params.put("fullname", user.getFullname());
            }
        } else if (loginType.equals("google")) {
            endPoint = "v1/oauth/social";
            params.put("social_id", socialId);
            params.put("email", userEmail);
            params.put("access_token", accessToken);
        }

        // Read from the "fcm" preferences and sent with every login, as an empty string when none
        // is stored.
        SharedPreferences pref = getSharedPreferences("fcm", MODE_PRIVATE);
        String deviceToken = pref.getString("registration_id", "");
        params.put("device_token", deviceToken);
        params.put("type", loginType);

        loginService.request(true, ApiHelper.buildApiUrl(endPoint), params, new NetworkCallback(this, email, password));
    }

    /**
     * Runs on the UI thread through LoginResponseRunnable. It saves the remember choice first,
     * then rejects blank or non-JSON replies, and routes on the integer "status": 203, 204 and 100
     * open a follow-up screen with the current loginType under code 401, 200 completes the login,
     * and any other value shows the server's "msg".
     */
    final void handleLoginResponse(final String result, final String email, final String password) {
        saveRememberLogin();
        if (MyApplication.getInstance().isBlank(result)) {
            showYesDialog(getString(R.string.msg_empty_data));
            return;
        }
        JSONObject jObj = JsonParser.parseJsonObject(result.trim());
        if (jObj == null) {
            showYesDialog(getString(R.string.msg_empty_data));
            return;
        }

        int status = JsonParser.optInt(jObj, "status");
        if (status == 203) { // Nhap so dien thoai
            Bundle bundle = new Bundle();
            bundle.putString("type", loginType);
            launchActivityWithBundleForResult(UserEnterPhoneActivity.class, bundle, 401);
            return;
        }
        if (status == 204) { // User chua ton tai (Qua trinh dang ky)
            Bundle bundle = new Bundle();
            bundle.putString("type", loginType);
            launchActivityWithBundleForResult(UserRegisterActivity.class, bundle, 401);
            return;
        }

        if (status == 100) { // User chua active
            JSONObject jsonResult = JsonParser.optJsonObject(jObj, "result");
            // The OTP screen gets "expire" in an int extra named "result", plus the phone from the
            // reply's result object.
            int expire = JsonParser.optInt(jsonResult, "expire");
            String phone = JsonParser.optString(jsonResult, "phone");
            Bundle bundle = new Bundle();
            bundle.putString("type", loginType);
            bundle.putInt("result", expire);
            bundle.putString("phone", phone);
            launchActivityWithBundleForResult(UserOTPConfirmActivity.class, bundle, 401);
            return;
        }

        String msg = JsonParser.optString(jObj, "msg");
        if (status == 200) {
            // Login result
            JSONObject jsonResult = JsonParser.optJsonObject(jObj, "result");
            ItemUser loggedInUser = JsonParser.parseUser(jsonResult);
            // A null parse result counts as empty data, so nothing is saved and the screen stays
            // open.
            if (loggedInUser == null) {
                showYesDialog(getString(R.string.msg_empty_data));
                return;
            }
            loginSuccess = true;

            // Stores the returned phone and access token; finish then marks the session logged in
            // because loginSuccess is set.
            PrefsHelper.saveLogin(UserLoginActivity.this, loggedInUser.getPhone(), loggedInUser.getAccessToken());
            finish();
        } else {
            showYesDialog(msg);
        }
    }

    // Facebook login
    private void loginWithFacebook() {
        // The callback manager is created once and reused; onActivityResult forwards results to
        // it, and that is how the Facebook result reaches the callback registered below.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        loginType = "facebook";
        // Clears the previous social id and email so a new attempt does not reuse them.
        socialId = "";
        userEmail = "";
        // Registered on each click with the shared LoginManager. A cancelled login does nothing,
        // and an error shows a toast tagged (100).
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleFacebookToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        exception.printStackTrace();
                        showToastMessage(getString(R.string.msg_login_error) + ": " + exception.getMessage() + " (100)");
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void handleFacebookToken(AccessToken facebookToken) {
        // A null token gives toast (101) and a blank one (102). Otherwise the token and user id
        // are kept, and a Graph "me" request fetches the profile asynchronously before the login
        // call.
        if (facebookToken == null) {
            showToastMessage(getString(R.string.msg_login_error) + " (101)");
            return;
        }

        accessToken = facebookToken.getToken();
        socialId = facebookToken.getUserId();
        if (MyApplication.getInstance().isBlank(accessToken)) {
            showToastMessage(getString(R.string.msg_login_error) + " (102)");
            return;
        }
        Logger.log("MY_CHECK_LOGIN Facebook", "access token received");
        // Sign in with Thirdparty network

        GraphRequest request = GraphRequest.newMeRequest(
                facebookToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Logger.log("MY_CHECK_LOGIN Facebook_object", object.toString());

                        // The id from the Graph reply replaces the id taken from the token.
                        socialId = JsonParser.optString(object, "id");
                        userEmail = JsonParser.optString(object, "email");
                        String name = JsonParser.optString(object, "name");
                        String image = "https://graph.facebook.com/" + socialId + "/picture?type=large";

                        if(MyApplication.getInstance().isBlank(userEmail)) {
                            userEmail = socialId + "@social.example";
                        }

                        user.setSocialId(socialId);
                        user.setAvatar(image);
                        user.setFullname(name);
                        user.setEmail(userEmail);
                        // Becomes the session's guest user before the login call; a successful 401
                        // result or a new onCreate clears it again.
                        MyApplication.getInstance().getSession().setGuestUser(user);

                        // Call api login social
                        callLoginApi(null, null);
                    }
                }
        );

        Bundle parameters = new Bundle();
        // Only id, email and name are read from the reply in the callback above.
        parameters.putString("fields", "id,email,name,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    // Google login: the account comes back in onActivityResult with request code 103
    private void loginWithGoogle() {
        // The ID token requested for the configured web client ID is what handleGoogleSignIn sends
        // as access_token.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_web_client_id))
                .requestEmail()
                .build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), 103);
    }

    private void handleGoogleSignIn(GoogleSignInAccount account) {
        Logger.log("MY_CHECK_LOGIN", "firebaseAuthWithGoogle id:"+account.getId());
        Logger.log("MY_CHECK_LOGIN", "firebaseAuthWithGoogle token present:"+(account.getIdToken() != null));

        // A blank ID token gives toast (102) and returns before loginType changes, so the previous
        // type stays.
        accessToken = account.getIdToken();
        if (MyApplication.getInstance().isBlank(accessToken)) {
            showToastMessage(getString(R.string.msg_login_error) + " (102)");
            return;
        }
        Logger.log("MY_CHECK_LOGIN accessTokenGoogle", "id token received");
        loginType = "google";
        socialId = account.getId();
        userEmail = account.getEmail();
        user.setSocialId(socialId);
        user.setEmail(userEmail);
        user.setFullname(account.getDisplayName());
        // The avatar becomes an empty string when the account has no photo. The Google branch of
        // callLoginApi does not send the full name set here.
        user.setAvatar(account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
        MyApplication.getInstance().getSession().setGuestUser(user);

        // Call api login thirdparty
        callLoginApi(null, null);
    }
}
